import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// 皮肤资源：字体、各界面的布局数组、图片（/max 为 240x320，/mid 为 176x220）与文字表
public final class Resources {

    // 字体：序号 = 字形*9 + 风格*3 + 大小，[26] 为系统中号常规字，[25] 系统小号，[23] 系统中号粗体，[22] 系统小号粗体
    public static Font[] fonts;
    public static int[] fontHeights;
    public static int[] lineHeights;

    // 软键图标位置 {x 边距, y}
    public static int[] softKeyPos;
    public static int[] iconPos;
    // 时钟/提示文字位置（底部居中）
    public static int[] clockPos;
    // 底部软键栏位置
    public static int[] bottomBarPos;
    // 播放界面底板与进度条位置
    public static int[] backdropPos;
    public static int[] progressPos;
    // 音量弹窗背景位置
    public static int[] volumeSpritePos;
    // 音量 -/+ 按钮位置 {x1, y1, x2, y2}
    public static int[] volumeButtonPos;
    // 定时关机的时间框 {x, y, w, h}
    public static int[] pickerLayout;
    // 音量条 {格数, 间距, 空格 x, y, 满格 x, y, 方向 0 横向}
    public static int[] volumeBarLayout;
    // 播放界面两行滚动歌名 {字体, 颜色, x, y, 宽}
    public static int[] songLayout;
    // 播放界面右侧信息 {字体, 颜色, 右边距, y}
    public static int[] lyricLayout;
    // 对话框 {字体, 标题色, 文字色, 框 x, y, 标题 x, y, 对齐, 正文 x, y, w, h}
    public static int[] colorLayout;
    public static int[] statusLayout;
    public static int[] dialogLayout;
    public static int[] dialogDefaults;
    // 带列表的框 {字体, 文字色, 列表色, -, 框 x, y, 标题 x, y, 对齐, 列表 x, y, w, h, -}
    public static int[] alertLayout;
    // 列表 {选中行字体, 普通行字体, 普通色, 选中色, 副文字色, x, y, w, h, 选中行多占高度, 行距}
    public static int[] layout;
    public static int[] listLayout;
    public static int[] styleIndices;
    // 着色格子区域 {-, -, x, y, w, h}
    public static int[] tileLayout;
    public static int[] frameLayout;
    // 弹出菜单 {字体, 普通色, 选中色, 行高增量}
    public static int[] menuLayout;
    public static int[] colors;
    // 歌词 {字体, 行高字体, 折行宽度}
    public static int[] fontIndex;

    public static Image[] buttonIcons;
    public static Image[] icons;
    public static Image[] aboutImages;
    public static Image[] tabIcons;
    public static Image headerIcon;
    public static Image[] busyFramesA;
    public static Image[] busyFramesB;
    public static Image[] busyFramesC;
    public static Image defaultBackground;
    public static Image fallbackBackground;
    public static Image[] progressImages;
    public static Image[] colorSwatches;
    public static Image[] volumeSegments;
    public static Image[] volumeButtons;
    public static Image arrowImage;
    public static Image[] arrowImages;
    public static Image backImage;

    public static ImageBuffer applyingSprite;
    public static ImageBuffer bannerSprite;
    public static ImageBuffer bottomBar;
    public static ImageBuffer panel;
    public static ImageBuffer frame;
    public static ImageBuffer lyricBackdrop;
    public static ImageBuffer volumeSprite;
    public static ImageBuffer listBar;
    public static ImageBuffer popupFrame;
    public static ImageBuffer pointerImage;
    public static ImageBuffer[] markImages;
    public static ImageBuffer slideMetrics;

    private static final int[] FACES = {Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL, Font.FACE_SYSTEM};
    private static final int[] STYLES = {Font.STYLE_ITALIC, Font.STYLE_BOLD, Font.STYLE_PLAIN};
    private static final int[] SIZES = {Font.SIZE_LARGE, Font.SIZE_SMALL, Font.SIZE_MEDIUM};

    // 启动画面在 initialize 之前就要用 fonts[26]
    static {
        fonts = new Font[27];
        fontHeights = new int[27];
        for (int i = 0; i < 27; i++) {
            fonts[i] = Font.getFont(FACES[i / 9], STYLES[i / 3 % 3], SIZES[i % 3]);
            fontHeights[i] = fonts[i].getHeight();
        }
        lineHeights = fontHeights;
        Skin.fonts = fonts;
        Skin.fontHeights = fontHeights;
    }

    // 读取 jar 内的文本（UTF-8），按 sep 分行，去掉行尾的 '\n' 与末尾空行
    public static String[] readLines(String path, char sep) {
        String text;
        try {
            InputStream in = Resources.class.getResourceAsStream("/" + path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            text = new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        String[] lines = split(text, sep);
        int count = lines.length;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("\n")) {
                line = line.substring(1);
            }
            if (line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
            lines[i] = line;
        }
        while (count > 0 && lines[count - 1].length() == 0) {
            count--;
        }
        String[] ret = new String[count];
        System.arraycopy(lines, 0, ret, 0, count);
        return ret;
    }

    private static String[] split(String text, char sep) {
        int count = 1;
        for (int i = text.indexOf(sep); i != -1; i = text.indexOf(sep, i + 1)) {
            count++;
        }
        String[] parts = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf(sep, start);
            if (end == -1) {
                end = text.length();
            }
            parts[i] = text.substring(start, end);
            start = end + 1;
        }
        return parts;
    }

    // 按屏幕（"max" 240x320 或 "mid" 176x220）建立各界面的布局
    public static void initialize() {
        boolean max = "max".equals(GlobalState.resourceDir);
        if (max) {
            softKeyPos = new int[] {5, 295};
            clockPos = new int[] {120, 316};
            bottomBarPos = new int[] {0, 290};
            backdropPos = new int[] {0, 190};
            progressPos = new int[] {20, 196};
            volumeSpritePos = new int[] {30, 130};
            volumeButtonPos = new int[] {34, 152, 190, 152};
            pickerLayout = new int[] {70, 150, 100, 30};
            volumeBarLayout = new int[] {10, 14, 52, 152, 52, 152, 0};
            songLayout = new int[] {26, 0xFFFFFF, 10, 40, 220};
            lyricLayout = new int[] {25, 0xC0C0C0, 10, 62};
            colorLayout = new int[] {26, 0xFFFFFF, 0xFFFFFF, 20, 80, 120, 84, 17, 26, 106, 188, 128};
            alertLayout = new int[] {26, 0xFFFFFF, 0xFFFFFF, 0, 20, 80, 120, 84, 17, 26, 106, 188, 128, 0};
            layout = new int[] {23, 26, 0xFFFFFF, 0xFFFFFF, 0xC0C0C0, 0, 32, 240, 256, 22, 2};
            tileLayout = new int[] {0, 0, 0, 30, 240, 260};
            menuLayout = new int[] {26, 0xFFFFFF, 0xFFCC00, 4};
            fontIndex = new int[] {26, 23, 220};
            Skin.buttonPos = new int[] {50, 235, 100, 230, 160, 235};
            Skin.timePos = new int[] {20, 208, 7};
            Skin.remainPos = new int[] {180, 208, 7};
            Skin.volumePos = new int[] {200, 250};
            Skin.barPos = new int[] {0xFFFFFF, 0xFFFF00, 10, 165};
            Skin.contentLayout = new int[] {0xFFFFFF, 0xFFFF00, 10, 40, 240, 12};
        } else {
            softKeyPos = new int[] {3, 200};
            clockPos = new int[] {88, 218};
            bottomBarPos = new int[] {0, 196};
            backdropPos = new int[] {0, 120};
            progressPos = new int[] {13, 125};
            volumeSpritePos = new int[] {13, 85};
            volumeButtonPos = new int[] {16, 101, 146, 101};
            pickerLayout = new int[] {38, 95, 100, 30};
            volumeBarLayout = new int[] {10, 11, 33, 102, 33, 102, 0};
            songLayout = new int[] {25, 0xFFFFFF, 8, 28, 160};
            lyricLayout = new int[] {25, 0xC0C0C0, 8, 46};
            colorLayout = new int[] {25, 0xFFFFFF, 0xFFFFFF, 13, 50, 88, 53, 17, 17, 70, 142, 86};
            alertLayout = new int[] {25, 0xFFFFFF, 0xFFFFFF, 0, 13, 50, 88, 53, 17, 17, 70, 142, 86, 0};
            layout = new int[] {22, 25, 0xFFFFFF, 0xFFFFFF, 0xC0C0C0, 0, 26, 176, 168, 18, 2};
            tileLayout = new int[] {0, 0, 0, 24, 176, 172};
            menuLayout = new int[] {25, 0xFFFFFF, 0xFFCC00, 2};
            fontIndex = new int[] {25, 22, 160};
            Skin.buttonPos = new int[] {35, 155, 72, 150, 117, 155};
            Skin.timePos = new int[] {13, 134, 6};
            Skin.remainPos = new int[] {128, 134, 6};
            Skin.volumePos = new int[] {146, 165};
            Skin.barPos = new int[] {0xFFFFFF, 0xFFFF00, 8, 100};
            Skin.contentLayout = new int[] {0xFFFFFF, 0xFFFF00, 8, 28, 160, 8};
        }
        iconPos = softKeyPos;
        statusLayout = colorLayout;
        dialogLayout = colorLayout;
        dialogDefaults = colorLayout;
        listLayout = layout;
        styleIndices = layout;
        frameLayout = tileLayout;
        colors = menuLayout;
        Skin.listLayout = layout;
        Skin.backgroundLayout = tileLayout;
        Skin.metrics = tileLayout;
        Skin.listStyle = alertLayout;
        Skin.dialogLayout = colorLayout;
        Skin.contentStyle = fontIndex;
        Skin.barSize = fontIndex;
        Skin.progressPos = progressPos;
        Skin.bgPos = backdropPos;
    }

    // 文字表：界面文字、提示、菜单项、对话框 {标题, 内容, 左键, 右键}
    public static void loadStrings(String dir) {
        GlobalState.uiStrings = readLines("lang/ui.txt", '\r');
        GlobalState.tipTexts = readLines("lang/tips.txt", '\r');
        GlobalState.menuTexts = readLines("lang/menu.txt", '\r');
        GlobalState.unknownSinger = "未知歌手"; // the singer row of songs without an artist
        String[] rows = readLines("lang/dialogs.txt", '\r');
        GlobalState.menuItems = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            GlobalState.menuItems[i] = split(rows[i], '|');
        }
    }

    private static Image[] loadPngs(String name, int count) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = ThemeUtil.loadPng(name + i);
        }
        return images;
    }

    // 常驻图片与播放时间的点阵字
    public static void loadImages(String dir) {
        String p = dir + "/";
        buttonIcons = loadPngs(p + "softkey", 8);
        icons = buttonIcons;
        tabIcons = loadPngs(p + "tab", 3);
        headerIcon = ThemeUtil.loadPng(p + "header");
        busyFramesA = loadPngs(p + "busya", 2);
        busyFramesB = loadPngs(p + "busyb", 2);
        busyFramesC = loadPngs(p + "busyc", 2);
        progressImages = loadPngs(p + "progress", 3);
        Skin.progressImages = progressImages;
        arrowImage = ThemeUtil.loadPng(p + "arrow");
        arrowImages = loadPngs(p + "state", 2);
        backImage = ThemeUtil.loadPng(p + "back");
        Skin.buttonImages = loadPngs(p + "media", 5);
        Skin.volumeImages = loadPngs(p + "volume", 5);
        Skin.reloadThemedImages(dir);
        Image digits = ThemeUtil.loadPng(p + "digits");
        char[] chars = "0123456789:-".toCharArray();
        GlobalState.digitFont = new BitmapFont(digits, digits.getWidth() / chars.length, digits.getHeight(), chars);
    }

    // 换肤面板的色块
    public static void loadSwatches() {
        colorSwatches = loadPngs(GlobalState.resourceDir + "/swatch", 8);
    }

    // 关闭换肤面板：放掉色块，取消时回到已应用的主题号
    public static void releaseSwatches() {
        colorSwatches = null;
        GlobalState.themeIndex = GlobalState.appliedThemeIndex;
        System.gc();
    }

    // 打开音量弹窗
    public static void loadVolumeImages() {
        String p = GlobalState.resourceDir + "/";
        volumeSprite = ThemeUtil.loadRgb(p + "volumebg");
        volumeSegments = loadPngs(p + "volseg", 2);
        volumeButtons = loadPngs(p + "volbtn", 4);
    }

    // 关闭音量弹窗
    public static void releaseVolumeImages() {
        volumeSprite = null;
        volumeSegments = null;
        volumeButtons = null;
        System.gc();
    }

    // 打开关于/帮助页
    public static void loadAboutImages() {
        aboutImages = loadPngs(GlobalState.resourceDir + "/about", 11);
    }

    // 离开关于/帮助页
    public static void releaseAboutImages() {
        aboutImages = null;
        System.gc();
    }

    // 没有歌手图时恢复背景：内置背景，以及存储卡 KuGou/bgimages/ 下载的背景（rescan 时重新查找）
    public static void restoreBackgrounds(boolean rescan) {
        if (defaultBackground == null) {
            defaultBackground = ThemeUtil.loadPng(GlobalState.resourceDir + "/background");
        }
        if (fallbackBackground == null || rescan) {
            fallbackBackground = null;
            try {
                String[] files = new FileControl().listFiles(GlobalState.defaultRoot + GlobalState.backgroundDir,
                        new String[] {".jpg", ".kpg"}, 1);
                if (files.length > 0) {
                    int[] size = new int[1];
                    InputStream in = FileControl.readFile(files[0], size);
                    byte[] data = new byte[size[0]];
                    int read = 0;
                    try {
                        while (read < data.length) {
                            int n = in.read(data, read, data.length - read);
                            if (n <= 0) {
                                break;
                            }
                            read += n;
                        }
                    } finally {
                        in.close();
                    }
                    if (files[0].endsWith(".kpg")) {
                        data = new EncryptedFileReader().decrypt(data);
                    }
                    fallbackBackground = Image.createImage(data, 0, data.length);
                }
            } catch (Exception e) {
                fallbackBackground = null;
            }
        }
        Skin.defaultBackground = defaultBackground;
        Skin.fallbackBackground = fallbackBackground;
    }
}
