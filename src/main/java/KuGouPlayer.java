/*
 * Sets up the MIDlet. The constructor checks what the device can do, reads the
 * "microedition.platform" property and picks per-platform tuning values. Those values go into
 * GlobalState, and the platform label goes to StatsReporter. It then builds the single MainCanvas.
 * startApp and pauseApp pass the lifecycle to that canvas, resuming or pausing its engine and
 * making it current. Static fields give other classes the display, the canvas and the running
 * instance.
 */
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
        GlobalState.hasFileConnection = AppUtils.isFileConnectionSupported();
        GlobalState.hasGb2312 = AppUtils.isEncodingSupported("GB2312");
        GlobalState.hasUnicodeFileNames = AppUtils.isStorageAccessible();

        // The property may be null; the outer else branch below then applies the default platform
        // settings.
        String model = System.getProperty("microedition.platform");
        StatsReporter.setModel(model);

        if (model != null) {
            // Matching uses the lower-case form, so vendor prefixes match whatever their case in
            // the property.
            String m = model.toLowerCase();
            // Sony Ericsson gets platformType 1, 15 frames per second, a 5-tick long press and a
            // slide divisor of 4. Only the choice of file URL player and the reported label depend
            // on AppUtils.isKnownModel.
            if (m.startsWith("sonyericsson")) {
                // Sony Ericsson 设备，根据型号区分平台
                if (AppUtils.isKnownModel(m)) {
                    StatsReporter.setPlatform("SE_JP5");
                    GlobalState.useFileUrlPlayer = false;
                } else {
                    StatsReporter.setPlatform("SE_JP6");
                    GlobalState.useFileUrlPlayer = true;
                }
                GlobalState.platformType = 1;
                GlobalState.slideDivisor = 4;
                GlobalState.framesPerSecond = 15;
                GlobalState.longPressTicks = 5;
            } else {
                // Nokia 设备，使用 S40MAX 平台
                if (m.startsWith("nokia")) {
                    StatsReporter.setPlatform("S40MAX");
                    GlobalState.platformType = 2;
                    GlobalState.useFileUrlPlayer = true;
                    GlobalState.framesPerSecond = 8;
                    GlobalState.longPressTicks = 3;
                    GlobalState.slideDivisor = 3;
                } else {
                    // 其他设备，使用默认平台
                    StatsReporter.setPlatform("SE_JP6");
                    // Unrecognised vendors set only platformType and the player choice, leaving
                    // frame rate, long-press ticks and slide divisor at their existing GlobalState
                    // values.
                    GlobalState.platformType = 3;
                    GlobalState.useFileUrlPlayer = false;
                }
            }
        } else {
            // 无法获取平台信息，使用默认平台
            StatsReporter.setPlatform("SE_JP6");
            GlobalState.platformType = 3;
            GlobalState.useFileUrlPlayer = false;
        }

        // 初始化主界面
        mainScreen = new MainCanvas();
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    protected void pauseApp() {
        System.out.println("PauseApp");
        // Passed to the canvas so its engine is paused while the MIDlet is in the background.
        mainScreen.pauseEngine();
    }

    protected void startApp() {
        System.out.println("StartApp");
        // The engine is resumed before the canvas becomes current. startApp runs on first launch
        // and again after each pause.
        mainScreen.resumeEngine();
        display.setCurrent(mainScreen);
    }

    public final void exit() {
        // destroyApp ignores its flag and calls notifyDestroyed, so exit ends the MIDlet
        // immediately.
        destroyApp(true);
    }
}
