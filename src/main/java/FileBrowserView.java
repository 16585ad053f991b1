/*
 * Drives a folder browser on top of a ChoiceMenu whose items are full paths. It starts at depth 0
 * with the storage roots. enterDirectory lists the selected item's children and goes one level
 * deeper, while goUp lists the parent of the current folder, rebuilt from the selected item's
 * path, or the roots at depth 0. draw paints the panel image, the title and then the clipped list.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FileBrowserView {
	
	private ChoiceMenu scroller;
	private String[] itemPaths; // 每一项的路径
	private int depth; // 结构树深度
	private Font font;
	private ImageBuffer frame;
	private int width,height;
	
	public FileBrowserView(String title) {
		// 构造滚动组件的新实例
		scroller = new ChoiceMenu(title,3);
		// 默认显示存储驱动列表
		itemPaths = AppUtils.listStorageRoots();
		// listStorageRoots can return null, and getCurrentPath then returns null.
		scroller.setItems(itemPaths,null);
		scroller.enableScrollbar(true);
		depth = 0;
		font = Resources.fonts[Resources.alertLayout[0]];
		frame = Resources.panel;
		width = frame.getWidth();
		height = frame.getHeight();
	}
	
	// 设置文件路径（多级）
	private void listDirectory(String path) {
		// 列出当前目录的子目录和文件
		FileControl fileControl = new FileControl();
		// The FileControl listing replaces itemPaths; the menu is updated by the caller.
		itemPaths = fileControl.listFiles(path,new String[] {"/"},1);
	}
	
	// 画出文件浏览器
	public final void draw(Graphics g,int x,int y,int anchor) {
		g.setFont(font);
		AppUtils.drawImage(frame, x, y, g);
		g.setColor(Resources.alertLayout[1]); // 文字颜色
		g.drawString(scroller.getTitle(),Resources.alertLayout[6],Resources.alertLayout[7],Resources.alertLayout[8]);
		
		// The list is clipped to the panel's size, and the clip is left set after drawing.
		g.setClip(x,y,width,height);
		g.setColor(Resources.alertLayout[1]); // 文字颜色
		scroller.paint(Resources.alertLayout[9],Resources.alertLayout[10],Resources.alertLayout[11],Resources.alertLayout[12],g);
	}
	
	// 上移
	public final void moveUp() {
		scroller.moveUp();
	}
	
	// 下移
	public final void moveDown() {
		scroller.moveDown();
	}
	
	// 转到选中的子目录
	public final boolean enterDirectory() {
		String[] previousPaths = itemPaths;
		
		// The selected item's path is used as the folder to open.
		listDirectory(scroller.getItem(scroller.getSelectedIndex()));
		
		// 没有子项：恢复原列表
		if(itemPaths == null || itemPaths.length == 0) {
			// An empty or null listing restores the previous list and leaves depth unchanged, so
			// the browser stays where it was.
			itemPaths = previousPaths;
			scroller.setItems(itemPaths,null); // 保持原样
			
			return false;
		}
		
		// 用子项更新选择器
		scroller.setItems(itemPaths,null);
		++depth;
		return true;
	}
	
	// 去到上级目录
	public final boolean goUp() {
		// depth is decremented first; at depth 0 it clamps back to 0 and reports false.
		depth--;
		if(depth < 0) {
			depth = 0;
			return false;
		}
		
		if(depth == 0) { // 存储驱动列表
			itemPaths = AppUtils.listStorageRoots();
		} else {
			// The selected item lives inside the current folder. Two parent steps reach the folder
			// above, so "e:/music/song.mp3" lists "e:/".
			listDirectory(AppUtils.getParentPath(AppUtils.getParentPath(scroller.getItem(scroller.getSelectedIndex()))));
		}
		
		// 用父项更新选择器
		scroller.setItems(itemPaths,null);
		return true;
	}
	
	// 恢复列表
	public final void resetToRoot() {
		itemPaths = AppUtils.listStorageRoots();
		scroller.setItems(itemPaths,null);
		depth = 0;
	}
	
	// 当前标题
	public final String getCurrentTitle() {
		return scroller.getTitle();
	}
	
	// 当前选中项的路径
	public final String getCurrentPath() {
		if(itemPaths == null) {
			return null;
		}
		
		return scroller.getItem(scroller.getSelectedIndex());
	}
	
}
