import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// 播放界面与列表用到的皮肤：与 Resources 同一批数组和图片，由 Resources 的加载步骤赋值
public final class Skin {

    public static Font[] fonts;
    public static int[] fontHeights;

    // 列表布局（同 Resources.layout）
    public static int[] listLayout;
    // 着色格子区域（同 Resources.tileLayout）
    public static int[] backgroundLayout;
    public static int[] metrics;
    // 全屏歌词 {普通色, 高亮色, x, y, 高, 行数}
    public static int[] contentLayout;
    // 歌词字体与宽度（同 Resources.fontIndex）
    public static int[] contentStyle;
    public static int[] barSize;
    // 播放界面单行歌词 {普通色, 高亮色, x, y}
    public static int[] barPos;
    // 上一首、播放/暂停、下一首的位置
    public static int[] buttonPos;
    public static int[] progressPos;
    public static int[] bgPos;
    // 已播放/剩余时间 {x, y, 字距}
    public static int[] timePos;
    public static int[] remainPos;
    // 播放界面音量图标位置
    public static int[] volumePos;
    // 选择列表 {字体, 滚动块颜色, 文字颜色}
    public static int[] listStyle;
    public static int[] dialogLayout;

    // {上一首, 下一首, 播放中, 暂停中, 按下}
    public static Image[] buttonImages;
    // {空进度条, 满进度条, 滑块}
    public static Image[] progressImages;
    public static Image[] volumeImages;
    public static ImageBuffer backdrop;
    public static ImageBuffer[] rowIcons;
    public static ImageBuffer listArea;
    public static Image defaultBackground;
    public static Image fallbackBackground;

    // 主题着色的图片
    public static ImageBuffer titleBar;
    public static ImageBuffer versionBar;
    public static ImageBuffer statusBar;
    public static ImageBuffer sideBar;
    public static ImageBuffer[] mediaButtons;
    public static ImageBuffer beatImage;
    public static ImageBuffer systemImage;
    public static ImageBuffer infoImage;
    public static ImageBuffer baseImage;

    // 重新读入未着色的皮肤图片，随后由 ThemeUtil.applyTheme 按新主题着色
    public static void reloadThemedImages(String dir) {
        String p = dir + "/";
        Resources.bannerSprite = ThemeUtil.loadRgb(p + "banner");
        Resources.bottomBar = ThemeUtil.loadRgb(p + "bottombar");
        Resources.panel = ThemeUtil.loadRgb(p + "panel");
        Resources.listBar = ThemeUtil.loadRgb(p + "listbar");
        Resources.popupFrame = ThemeUtil.loadRgb(p + "popup");
        Resources.pointerImage = ThemeUtil.loadRgb(p + "pointer");
        Resources.markImages = new ImageBuffer[] {ThemeUtil.loadRgb(p + "mark0"), ThemeUtil.loadRgb(p + "mark1")};
        Resources.lyricBackdrop = ThemeUtil.loadRgb(p + "backdrop");
        Resources.applyingSprite = ThemeUtil.loadRgb(p + "applying");
        Resources.frame = Resources.panel;
        Resources.slideMetrics = Resources.bannerSprite;
        listArea = Resources.bannerSprite;
        backdrop = Resources.lyricBackdrop;
        titleBar = Resources.bannerSprite;
        versionBar = Resources.bottomBar;
        statusBar = Resources.panel;
        sideBar = Resources.popupFrame;
        mediaButtons = Resources.markImages;
        beatImage = Resources.pointerImage;
        systemImage = Resources.listBar;
        infoImage = Resources.lyricBackdrop;
        baseImage = Resources.applyingSprite;
    }
}
