/*
 * Runs the startup splash as a small state machine driven by tick and paint calls. State 1 shows
 * the logo and plays a startup sound; state 2 performs one loading step per tick while paintText
 * shows the logo.txt line with the same index. The move from 1 to 2 comes either when the sound
 * ends or on the 32nd tick in state 1, in both cases only while GlobalState.isSoundOn is set.
 * setState releases whatever the previous state held before entering the next. start must run
 * first so logoLines is loaded before state 2 indexes it.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SplashScreen implements PlayerListener {
    /**
     * Ticks spent in state 1 before it may move on.
     */
    private static final int LOGO_DURATION_TICKS = 30;
    private PlaylistManager playlistManager;
    private int screenWidth;
    private int screenHeight;
    private int state;
    private Image logoImage;
    private Player player;
    private int tickCount;
    /**
     * Step counter shared by tick, which runs that step's work, and paintText, which shows the
     * matching line.
     */
    int step;
    /**
     * Static, so the lines are read once and kept for any later instance.
     */
    private static String[] logoLines;

    public SplashScreen(PlaylistManager playlistManager) {
        this.playlistManager = playlistManager;
        this.screenWidth = GlobalState.screenWidth;
        this.screenHeight = GlobalState.screenHeight;
    }

    public final void start() {
        if (logoLines == null) {
            // Lines are split on carriage returns and are read only on the first start.
            logoLines = Resources.readLines("lang/logo.txt", '\r');
        }
        setState(1);
    }

    public final void dispose() {
        releaseState(this.state);
    }

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The whole screen is cleared to white on each paint; only state 1 adds the logo, anchored
        // top-left (anchor 20 is TOP | LEFT).
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        switch (this.state) {
            case 1:
                g.drawImage(this.logoImage, 0, 0, 20);
                break;
        }
    }

    public final void paintText(Graphics g) {
        switch (this.state) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                if (logoLines != null && this.step < logoLines.length) {
                    g.setColor(0xFFFFFF);
                    g.setFont(Resources.fonts[26]);
                    // Anchor 33 is HCENTER | BOTTOM, so the line sits centred on the bottom edge
                    // of the screen.
                    g.drawString(logoLines[this.step], this.screenWidth >> 1, this.screenHeight, 33);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void tick() {
        switch (this.state) {
            case 0:
                return;
            case 1:
                // The counter is compared before it is incremented, so the 32nd tick in this state
                // is the first to pass. The counter keeps rising while isSoundOn is false.
                if (this.tickCount++ > LOGO_DURATION_TICKS && GlobalState.isSoundOn) {
                    setState(2);
                    return;
                }
                return;
            case 2:
                // Each tick performs one loading step while the matching logo line is shown
                switch (this.step) {
                    case 0:
                        // Step 0 restores saved settings, list state and the sign check from
                        // RecordPrefs.
                        RecordPrefs.loadPlayerSettings();
                        RecordPrefs.loadListState();
                        RecordPrefs.loadSignCheck();
                        break;
                    case 1:
                        AppUtils.detectMemoryCard();
                        this.playlistManager.ensureDirectories();
                        // Card detection and directory setup always run in step 1; the version
                        // check and OEM loading run only when isSoundOn is set.
                        if (GlobalState.isSoundOn) {
                            RecordPrefs.checkVersion();
                            StatsReporter.loadOem("oem");
                            break;
                        }
                        break;
                    case 2:
                        Resources.initialize();
                        break;
                    case 3:
                        Resources.loadStrings(GlobalState.resourceDir);
                        // lastTickTime briefly holds free memory, so after the subtraction below
                        // it holds the bytes taken by loading images and applying the theme. For
                        // example, 900000 free before and 600000 after leaves 300000.
                        GlobalState.lastTickTime = Runtime.getRuntime().freeMemory();
                        Resources.loadImages(GlobalState.resourceDir);
                        ThemeUtil.applyTheme(GlobalState.themeIndex);
                        GlobalState.lastTickTime -= Runtime.getRuntime().freeMemory();
                        Resources.restoreBackgrounds(true);
                        break;
                    case 4:
                        // Step 4 takes one of two paths. When not visible, the lists are
                        // initialised and dialog 8 is queued; otherwise the library is loaded and
                        // the last session restored.
                        if (!GlobalState.isVisible) {
                            this.playlistManager.initLists();
                            KuGouPlayer.mainScreen.setScreen(GlobalState.currentScreen);
                            GlobalState.dialogQueue.addEntry(8);
                            KuGouPlayer.mainScreen.refreshActiveView();
                            break;
                        } else {
                            GlobalState.taskState = 2;
                            KuGouPlayer.mainScreen.repaint();
                            KuGouPlayer.mainScreen.serviceRepaints();
                            // The repaint and serviceRepaints calls make each taskState visible
                            // before the blocking work that follows. If the saved library cannot
                            // be loaded, taskState 1 is painted and the media is rescanned.
                            if (!this.playlistManager.loadLibrary()) {
                                KuGouPlayer.mainScreen.setScreen(GlobalState.currentScreen);
                                GlobalState.taskState = 1;
                                KuGouPlayer.mainScreen.repaint();
                                KuGouPlayer.mainScreen.serviceRepaints();
                                this.playlistManager.rescan();
                                GlobalState.isScanDone = true;
                            } else {
                                KuGouPlayer.mainScreen.setScreen(GlobalState.currentScreen);
                                this.playlistManager.selectList(GlobalState.currentListName, GlobalState.currentListType);
                                // The saved track is restored only when its index lies within the
                                // selected list. A failed load queues dialog 0; a successful one
                                // seeks to the saved position, plays if auto-play is on and looks
                                // up the singer image.
                                if (GlobalState.currentTrackIndex >= 0 && GlobalState.currentTrackIndex < this.playlistManager.getCurrentList().size()) {
                                    if (!this.playlistManager.loadTrack(GlobalState.currentTrackIndex)) {
                                        GlobalState.dialogQueue.addEntry(0);
                                    } else {
                                        this.playlistManager.seekTo(GlobalState.savedPosition);
                                        if (GlobalState.isAutoPlayOn) {
                                            this.playlistManager.play();
                                        }
                                        GlobalState.isSingerImageFound = GlobalState.singerImageLoader.loadSingerImage(this.playlistManager.getCurrentSong());
                                    }
                                }
                                GlobalState.taskState = 0;
                                GlobalState.needsContentRepaint = true;
                            }
                            KuGouPlayer.mainScreen.refreshActiveView();
                            // The statistics update and background image loading start only on
                            // this path, after the library work.
                            StatsReporter.startUpdate(204, false);
                            GlobalState.bgImageLoader.load();
                            break;
                        }
                    default:
                        break;
                }
                // The step advances but never past the last line index, so paintText always has a
                // line to show. With six lines, step stops at 5, which matches no case and does
                // nothing on each tick.
                this.step = Math.min(logoLines.length - 1, this.step + 1);
                return;
            default:
                return;
        }
    }

    public final void setState(int newState) {
        // Setting the current state again does nothing, so the logo and sound are not reloaded.
        if (newState == this.state) {
            return;
        }
        // The old state's resources are freed before the new state's are created.
        releaseState(this.state);
        switch (newState) {
            case 1:
                InputStream is = null;
                try {
                    // A missing logo only prints the error, and logoImage then stays null.
                    this.logoImage = Image.createImage("/" + GlobalState.resourceDir + "/kugou_logo.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    is = getClass().getResourceAsStream("login.mp3");
                    // The player is realized, prefetched and started in that order, with this
                    // instance as listener, so the end of the sound can move on to state 2.
                    this.player = Manager.createPlayer(is, "audio/mpeg");
                    this.player.addPlayerListener(this);
                    this.player.realize();
                    this.player.prefetch();
                    this.player.start();
                } catch (IOException e2) {
                    e2.printStackTrace();
                } catch (MediaException e3) {
                    e3.printStackTrace();
                } finally {
                    // The stream is closed once the player has been started or creation has
                    // failed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                // State 1 counts ticks from zero each time it is entered.
                this.tickCount = 0;
                break;
        }
        this.state = newState;
    }

    private void releaseState(int oldState) {
        // Only state 1 holds resources, the logo and the player; a garbage collection is requested
        // whatever the state.
        switch (oldState) {
            case 1:
                this.logoImage = null;
                if (this.player != null) {
                    this.player.close();
                    this.player = null;
                    break;
                }
                break;
        }
        System.gc();
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // The event is compared by reference with the END_OF_MEDIA constant. The finished player
        // is closed, and state 2 follows only while isSoundOn is set.
        if (event == PlayerListener.END_OF_MEDIA) {
            player.close();
            if (GlobalState.isSoundOn) {
                setState(2);
            }
        }
    }
}
