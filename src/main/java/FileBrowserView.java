import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FileBrowserView {
	
	private ChoiceMenu scroller;
	private String[] pathSegments; // 每一项的路径
	private int depth; // 结构树深度
	private Font font;
	private ImageBuffer icon;
	private int width,height;
	
	public FileBrowserView(String title) {
		// 构造滚动组件的新实例
		scroller = new ChoiceMenu(title,3);
		// 默认显示存储驱动列表
		pathSegments = AppUtils.listStorageRoots();
		scroller.setItems(pathSegments,null);
		scroller.enableScrollbar(true);
		depth = 0;
		font = Resources.fonts[Resources.alertLayout[0]];
		icon = Resources.panel;
		width = icon.getWidth();
		height = icon.getHeight();
	}
	
	// 设置文件路径（多级）
	private void parsePath(String path) {
		// 列出当前目录的子目录和文件
		FileControl fileControl = new FileControl();
		pathSegments = fileControl.listFiles(path,new String[] {"/"},1);
	}
	
	// 画出文件浏览器
	public final void draw(Graphics g,int x,int y,int anchor) {
		g.setFont(font);
		AppUtils.drawImage(icon, x, y, g);
		g.setColor(Resources.alertLayout[1]); // 文字颜色
		g.drawString(scroller.getTitle(),Resources.alertLayout[6],Resources.alertLayout[7],Resources.alertLayout[8]);
		
		g.setClip(x,y,width,height);
		g.setColor(Resources.alertLayout[1]); // 文字颜色
		scroller.paint(Resources.alertLayout[9],Resources.alertLayout[10],Resources.alertLayout[11],Resources.alertLayout[12],g);
	}
	
	// 开始滚动
	public final void startScroll() {
		scroller.moveUp();
	}
	
	// 停止滚动
	public final void stopScroll() {
		scroller.moveDown();
	}
	
	// 转到选中的子目录
	public final boolean enterDirectory() {
		String[] lastPath = pathSegments;
		
		parsePath(scroller.getItem(scroller.getSelectedIndex()));
		
		// 没有子项：恢复原列表
		if(pathSegments == null || pathSegments.length == 0) {
			pathSegments = lastPath;
			scroller.setItems(pathSegments,null); // 保持原样
			
			return false;
		}
		
		// 用子项更新选择器
		scroller.setItems(pathSegments,null);
		++depth;
		return true;
	}
	
	// 去到上级目录
	public final boolean goUp() {
		depth--;
		if(depth < 0) {
			depth = 0;
			return false;
		}
		
		if(depth == 0) { // 存储驱动列表
			pathSegments = AppUtils.listStorageRoots();
		} else {
			parsePath(AppUtils.getParentPath(AppUtils.getParentPath(scroller.getItem(scroller.getSelectedIndex()))));
		}
		
		// 用父项更新选择器
		scroller.setItems(pathSegments,null);
		return true;
	}
	
	// 恢复列表
	public final void resetToRoot() {
		pathSegments = AppUtils.listStorageRoots();
		scroller.setItems(pathSegments,null);
		depth = 0;
	}
	
	// 当前标题
	public final String getCurrentTitle() {
		return scroller.getTitle();
	}
	
	// 当前选中项的路径
	public final String getCurrentPath() {
		if(pathSegments == null) {
			return null;
		}
		
		return scroller.getItem(scroller.getSelectedIndex());
	}
	
}
