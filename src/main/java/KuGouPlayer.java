import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KuGouPlayer extends MIDlet {
    public static Display display;  // 显示管理器
    public static MainCanvas mainScreen;  // 主界面画布
    public static KuGouPlayer instance;  // 应用实例
    public static boolean wasPlaying;

    public KuGouPlayer() {
        instance = this;
        display = Display.getDisplay(this);

        // 检测设备能力
        GlobalState.isPaused = AppUtils.isFileConnectionSupported();
        GlobalState.isSearching = AppUtils.isEncodingSupported("GB2312");
        GlobalState.isRepeat = AppUtils.isStorageAccessible();

        String model = System.getProperty("microedition.platform");
        StatsReporter.setModel(model);

        if (model != null) {
            String m = model.toLowerCase();
            if (m.startsWith("sonyericsson")) {
                // Sony Ericsson 设备，根据型号区分平台
                if (AppUtils.isKnownModel(m)) {
                    StatsReporter.setPlatform("SE_JP5");
                    GlobalState.isLoading = false;
                } else {
                    StatsReporter.setPlatform("SE_JP6");
                    GlobalState.isLoading = true;
                }
                GlobalState.dragState = 1;
                GlobalState.sortMode = 4;
                GlobalState.listStyle = 15;
                GlobalState.listMode = 5;
            } else {
                // Nokia 设备，使用 S40MAX 平台
                if (m.startsWith("nokia")) {
                    StatsReporter.setPlatform("S40MAX");
                    GlobalState.dragState = 2;
                    GlobalState.isLoading = true;
                    GlobalState.listStyle = 8;
                    GlobalState.listMode = 3;
                    GlobalState.sortMode = 3;
                } else {
                    // 其他设备，使用默认平台
                    StatsReporter.setPlatform("SE_JP6");
                    GlobalState.dragState = 3;
                    GlobalState.isLoading = false;
                }
            }
        } else {
            // 无法获取平台信息，使用默认平台
            StatsReporter.setPlatform("SE_JP6");
            GlobalState.dragState = 3;
            GlobalState.isLoading = false;
        }

        // 初始化主界面
        mainScreen = new MainCanvas();
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    protected void pauseApp() {
        System.out.println("PauseApp");
        mainScreen.pauseEngine();
    }

    protected void startApp() {
        System.out.println("StartApp");
        mainScreen.resumeEngine();
        display.setCurrent(mainScreen);
    }

    public final void exit() {
        destroyApp(true);
    }
}
