/*
 * Drives the whole player UI from one full-screen canvas: a thread started by the constructor runs
 * a fixed-rate loop that turns raw key events into clicks, long-press repeats and seeks. The same
 * loop performs deferred work that other code flags in GlobalState, animates slides between
 * screens, ticks the active view and requests a repaint. Key callbacks mostly record state or set
 * flags for the loop, except for dialogs and pickers, which they drive at once. Painting puts the
 * view's foreground over a back buffer holding the screen's background, then overlays header, soft
 * keys, clock or tip, menu and any open modal panel. Screens are numbered 1 to 5 and change only
 * through setScreen; when the loop ends, settings are saved, loaders released and the midlet
 * exits.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MainCanvas extends Canvas implements Runnable, DialogKeyListener {
  private KuGouPlayer midlet;
  
  String messageText;
  
  String recipientNumber;
  
  /**
   * Frames a wide title row waits at each end before it scrolls; twice this value is the wait
   * before the rows roll to the next one. The constructor sets it to 20.
   */
  private int scrollDelay;
  
  /**
   * Pixels a wide title row moves per scrolling frame.
   */
  private int scrollStep;
  
  /**
   * True while the wide row moves left toward its end position, false while it moves back to
   * offset zero.
   */
  private boolean scrollForward;
  
  /**
   * Counts frames toward scrollDelay; it is reset whenever the scroll direction turns.
   */
  private int scrollTick;
  
  /**
   * Horizontal shift of the row being scrolled, kept between zero and minus (text width - clip
   * width + 10).
   */
  private int scrollOffset;
  
  /**
   * Pixels the title rows have rolled upward during a change of row, from 0 up to one line height.
   */
  private int lineOffset;
  
  /**
   * Which title row is currently on top; it cycles through 0 and 1.
   */
  private int lineIndex;
  
  /**
   * Frames since the last row change; a new roll may start after twice scrollDelay frames.
   */
  private int lineTimer;
  
  /**
   * Last text returned by engine.getTrackInfo, kept so it is still drawn on frames where no song
   * is current.
   */
  private String trackInfo;
  
  /**
   * Sleep-timer digits in the order hour tens, hour units, minute tens, minute units; the array is
   * created by showSleepTimerPicker and is null until then.
   */
  private int[] timeDigits;
  
  /**
   * Index 0 to 3 of the sleep-timer digit the cursor edits.
   */
  private int digitCursor;
  
  private int screenWidth;
  
  private int screenHeight;
  
  /**
   * Current screen id as the switches map it: 1 splashView, 2 lyricsView, 3 playerView, 4
   * libraryView, 5 portalView. It starts at 0, so the first setScreen call always acts.
   */
  private int screenState;
  
  /**
   * Set by keyPressed for left or right navigation; the loop performs the screen switch and slide,
   * then clears it.
   */
  private boolean navPending;
  
  /**
   * 0 after the -3 key, 1 after the -4 key; the loop uses it to pick the next screen and slide
   * direction.
   */
  private int navDirection;
  
  /**
   * Graphics captured on the first paint call and reused on every later call.
   */
  private Graphics paintGraphics;
  
  /**
   * Off-screen image the size of the screen; renderBuffer fills it with the current screen's
   * background, and paint copies it under the live content.
   */
  private Image backBuffer;
  
  private Graphics bufferGraphics;
  
  private PlaylistManager engine;
  
  private SplashScreen splashView;
  
  private ListView lyricsView;
  
  private PlayerView playerView;
  
  private MusicBrowser libraryView;
  
  private MenuController portalView;
  
  private Form form;
  
  private TextField inputField;
  
  private TextBox textBox;
  
  private Alert alert;
  
  private Command okCommand;
  
  private Command continueCommand;
  
  private Command backCommand;
  
  private Command sendCommand;
  
  private Command exitCommand;
  
  /**
   * While true, keyPressed ignores keys and the loop keeps stepping and painting the slide.
   */
  private boolean slideActive;
  
  private boolean slideLeft;
  
  /**
   * Horizontal progress of the slide; startSlide sets it to half the width, negative for a left
   * slide.
   */
  private int slideX;
  
  private int slideY;
  
  /**
   * Key held down that has not yet become a repeat; the loop moves it to repeatKey once holdTicks
   * passes longPressTicks.
   */
  private int pressedKey;
  
  /**
   * Set by keyPressed and cleared on the next loop frame.
   */
  private int justPressedKey;
  
  /**
   * Key released before it turned into a repeat; the loop handles it once and clears it.
   */
  private int clickedKey;
  
  /**
   * Key held past the long-press threshold; the loop acts on it on every frame until the key is
   * released.
   */
  private int repeatKey;
  
  /**
   * Repeat key that was just released, or 0 after a short press; it lets the loop apply a pending
   * seek.
   */
  private int releasedRepeatKey;
  
  /**
   * Frames the current key has been held; keyPressed and keyReleased reset it.
   */
  private int holdTicks;
  
  /**
   * True once a held 4 or 6 has moved the seek target and the seek is not yet applied; lyric time
   * updates pause meanwhile.
   */
  private boolean seekPending;
  
  public MainCanvas() {
    this.scrollDelay = 20;
    this.scrollStep = 1;
    this.midlet = KuGouPlayer.instance;
    setFullScreenMode(true);
    GlobalState.screenWidth = this.screenWidth = getWidth();
    GlobalState.screenHeight = this.screenHeight = getHeight();
    // Picks the larger resource set for screens of at least 240 by 320; a 176 by 208 screen, for
    // example, uses mid.
    if (GlobalState.screenWidth >= 240 && GlobalState.screenHeight >= 320) {
      GlobalState.resourceDir = "max";
    } else {
      GlobalState.resourceDir = "mid";
    } 
    // The back buffer is sized once, from the full-screen dimensions read just above.
    this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
    this.bufferGraphics = this.backBuffer.getGraphics();
    this.engine = new PlaylistManager();
    GlobalState.lyricRenderer = new LyricRenderer();
    GlobalState.singerImageLoader = new SingerImageLoader();
    GlobalState.bgImageLoader = new BgImageLoader();
    this.splashView = new SplashScreen(this.engine);
    this.lyricsView = new ListView(this.engine);
    this.playerView = new PlayerView(this.engine);
    this.libraryView = new MusicBrowser(this.engine);
    this.portalView = new MenuController();
    GlobalState.dialogQueue = new MessageQueue(this);
    GlobalState.menuRenderer = new MenuRenderer("主菜单");
    // Starts on the splash screen; setScreen calls splashView.start because screenState is still 0
    // here.
    setScreen(1);
    // The volume overlay starts hidden, and the loop thread is started only after this and every
    // object above exist.
    GlobalState.isVolumeShown = false;
    GlobalState.volumeShownTicks = 0;
    (new Thread(this)).start();
  }
  
  /**
   * Runs until GlobalState.isPlaying is cleared or the sleep time arrives. Each frame handles
   * released, clicked and repeated keys in that order. Off the splash screen it then does deferred
   * jobs, tips, backlight, volume timeout, navigation and slides. Finally it ticks the active
   * view, repaints and sleeps to hold framesPerSecond.
   */
  public final void run() {
    GlobalState.isPlaying = true;
    while (GlobalState.isPlaying) {
      long startMillis = System.currentTimeMillis();
      // Sleep timer: leave the loop once the configured time of day is reached
      if (GlobalState.isSleepTimerOn)
        if (!GlobalState.isSleepTimeTomorrow) {
          // isSleepTimeTomorrow holds off the stop while the chosen time is earlier than now. Once
          // seconds-of-day falls below sleepTime after midnight, the flag clears and the plain
          // comparison applies. Example: set at 23:00 for 00:30, 1800 <= 82800 marks it for
          // tomorrow; at 00:00 the flag clears, and at 00:30 the loop breaks.
          if (GlobalState.sleepTime <= AppUtils.getSecondsOfDay())
            break; 
        } else if (GlobalState.sleepTime > AppUtils.getSecondsOfDay()) {
          GlobalState.isSleepTimeTomorrow = false;
        }  
      // A held 4 or 6 key was released: apply the accumulated seek position
      if (this.releasedRepeatKey != 0) {
        // A seek is applied only if a repeat actually moved lastSeekTime; when seekPending is
        // false the switch gets 0 and matches no case.
        switch (this.seekPending ? this.releasedRepeatKey : 0) {
          case KEY_NUM4:
            // With the non-file-URL player the engine is started before seeking and paused again
            // if it had been paused before the hold (seekPlayState 2). The file-URL player seeks
            // first and resumes only if it had been playing (state 1).
            if (!GlobalState.useFileUrlPlayer)
              this.engine.play(); 
            this.engine.seekTo(GlobalState.lastSeekTime);
            if (!GlobalState.useFileUrlPlayer) {
              if (GlobalState.seekPlayState == 2)
                this.engine.pause(); 
            } else if (GlobalState.seekPlayState == 1) {
              this.engine.play();
            } 
            // Reset to -1 so the next hold starts again from the live position rather than from
            // this target.
            GlobalState.lastSeekTime = -1L;
            this.seekPending = false;
            // The lyric renderer is reset so the current line is found again at the new time.
            GlobalState.lyricRenderer.reset();
            GlobalState.seekPlayState = 0;
            break;
          case KEY_NUM6:
            if (!GlobalState.useFileUrlPlayer)
              this.engine.play(); 
            this.engine.seekTo(GlobalState.lastSeekTime);
            if (!GlobalState.useFileUrlPlayer) {
              if (GlobalState.seekPlayState == 2)
                this.engine.pause(); 
            } else if (GlobalState.seekPlayState == 1) {
              this.engine.play();
            } 
            GlobalState.lastSeekTime = -1L;
            this.seekPending = false;
            GlobalState.seekPlayState = 0;
            break;
        } 
        this.releasedRepeatKey = 0;
      } 
      // justPressedKey lasts exactly one frame after a press.
      if (this.justPressedKey != 0)
        this.justPressedKey = 0; 
      if (this.pressedKey != 0) {
        // A key held long enough turns into a repeating key
        if (this.holdTicks++ > GlobalState.longPressTicks) {
          // Holds the same monitor as the synchronized keyReleased, so a release cannot fall
          // between copying pressedKey and clearing it.
          synchronized (this) {
            this.repeatKey = this.pressedKey;
            this.pressedKey = 0;
          }
        } 
      } else if (this.clickedKey != 0) {
        // Short presses of 4 and 6 skip to the previous or next track unless the song info, a
        // folder picker, the playlist chooser, the sleep timer or the menu is open.
        switch (this.clickedKey) {
          case KEY_NUM4:
            if (GlobalState.isSongInfoOpen || GlobalState.isFolderPickerOpen || GlobalState.isPlaylistChoiceOpen || GlobalState.isSleepTimerDialogOpen || GlobalState.menuRenderer.isActive())
              break; 
            // The previous-track click is ignored while the next button is still lit, and the 6
            // key below is ignored the other way round. On screen 3 the button is lit and
            // repainted before the skip.
            if (!GlobalState.isNextButtonLit) {
              if (this.screenState == 3) {
                GlobalState.isPrevButtonLit = true;
                GlobalState.isButtonLightPainted = false;
                repaint();
              } 
              this.engine.playPrevious();
            } 
            break;
          case KEY_NUM6:
            if (GlobalState.isSongInfoOpen || GlobalState.isFolderPickerOpen || GlobalState.isPlaylistChoiceOpen || GlobalState.isSleepTimerDialogOpen || GlobalState.menuRenderer.isActive())
              break; 
            if (!GlobalState.isPrevButtonLit) {
              if (this.screenState == 3) {
                GlobalState.isNextButtonLit = true;
                GlobalState.isButtonLightPainted = false;
                repaint();
              } 
              this.engine.playNext();
            } 
            break;
        } 
        this.clickedKey = 0;
      } else if (this.repeatKey != 0) {
        // Repeats are ignored during slides and while a task panel runs. The first open item among
        // dialog queue, lyric folder picker, sleep-timer editor and volume overlay gets the
        // repeat, and 4 and 6 seek only when none of them and no menu is open.
        if (!this.slideActive && GlobalState.taskState == 0) {
          if (GlobalState.dialogQueue.hasEntries()) {
            GlobalState.dialogQueue.dispatchKey(this.repeatKey);
          } else if (GlobalState.isLyricFolderPickerOpen) {
            if (this.repeatKey == -1) {
              GlobalState.lyricFolderPicker.moveUp();
            } else if (this.repeatKey == -2) {
              GlobalState.lyricFolderPicker.moveDown();
            } 
          } else if (GlobalState.isSleepTimerDialogOpen) {
            if (this.repeatKey == -3) {
              this.digitCursor = Math.max(0, this.digitCursor - 1);
            } else if (this.repeatKey == -4) {
              this.digitCursor = Math.min(this.timeDigits.length - 1, this.digitCursor + 1);
            } else if (this.repeatKey == -1) {
              // Upper bound per digit: 2 for hour tens; 3 for hour units when the tens digit is 2,
              // otherwise 9 by falling through to case 3; 5 for minute tens; 9 for minute units.
              // Example: raising 1 9 to 2 9 clamps the second digit to 3, giving 23.
              int maxValue = 0;
              switch (this.digitCursor) {
                case 0:
                  maxValue = 2;
                  break;
                case 1:
                  if (this.timeDigits[0] == 2) {
                    maxValue = 3;
                    break;
                  } 
                case 3:
                  maxValue = 9;
                  break;
                case 2:
                  maxValue = 5;
                  break;
              } 
              this.timeDigits[this.digitCursor] = Math.min(maxValue, this.timeDigits[this.digitCursor] + 1);
              if (this.timeDigits[0] == 2)
                this.timeDigits[1] = Math.min(3, this.timeDigits[1]); 
            } else if (this.repeatKey == -2) {
              this.timeDigits[this.digitCursor] = Math.max(0, this.timeDigits[this.digitCursor] - 1);
            } 
          } else if (GlobalState.isVolumeShown) {
            // On screen 4 only the keys -37 and 8 lower the volume, while elsewhere -2 also does.
            // Each step changes volume by 10 within 0 to 100, and pressedVolumeButton selects the
            // pressed button image.
            if ((this.screenState == 4) ? (!(this.repeatKey != -37 && this.repeatKey != KEY_NUM8)) : (!(this.repeatKey != -2 && this.repeatKey != -37 && this.repeatKey != KEY_NUM8))) {
              GlobalState.volume = Math.max(0, GlobalState.volume - 10);
              this.engine.setVolume(GlobalState.volume);
              GlobalState.pressedVolumeButton = 1;
            } else if ((this.screenState == 4) ? ((this.repeatKey == -36 || this.repeatKey == KEY_NUM2)) : ((this.repeatKey == -1 || this.repeatKey == -36 || this.repeatKey == KEY_NUM2))) {
              GlobalState.volume = Math.min(100, GlobalState.volume + 10);
              this.engine.setVolume(GlobalState.volume);
              GlobalState.pressedVolumeButton = 2;
            } 
          } else if (!GlobalState.menuRenderer.isActive()) {
            // Holding 4 or 6 moves the seek position by four seconds per tick
            if (this.repeatKey == KEY_NUM4) {
              // The first repeat of a hold records whether the engine was playing (1) or not (2),
              // and pauses it so the position stays still while the target moves.
              if (GlobalState.seekPlayState == 0) {
                GlobalState.seekPlayState = 2;
                if (this.engine.isPlaying()) {
                  GlobalState.seekPlayState = 1;
                  this.engine.pause();
                } 
              } 
              if (this.screenState == 3) {
                GlobalState.isPrevButtonLit = true;
                GlobalState.isButtonLightPainted = false;
              } 
              this.seekPending = true;
              // The target starts from the live position and then moves by 4,000,000 per frame.
              // Example: from 10,000,000 it takes three frames to reach 0, the last after
              // clamping.
              if (GlobalState.lastSeekTime == -1L)
                GlobalState.lastSeekTime = this.engine.getPosition(); 
              GlobalState.lastSeekTime -= 4000000L;
              if (GlobalState.lastSeekTime < 0L)
                GlobalState.lastSeekTime = 0L; 
              GlobalState.resumePosition = this.engine.getPosition();
            } else if (this.repeatKey == KEY_NUM6) {
              if (GlobalState.seekPlayState == 0) {
                GlobalState.seekPlayState = 2;
                if (this.engine.isPlaying()) {
                  GlobalState.seekPlayState = 1;
                  this.engine.pause();
                } 
              } 
              if (this.screenState == 3) {
                GlobalState.isNextButtonLit = true;
                GlobalState.isButtonLightPainted = false;
              } 
              this.seekPending = true;
              if (GlobalState.lastSeekTime == -1L)
                GlobalState.lastSeekTime = this.engine.getPosition(); 
              // Forward seeking is clamped to the engine's duration.
              GlobalState.lastSeekTime += 4000000L;
              if (GlobalState.lastSeekTime > this.engine.getDuration())
                GlobalState.lastSeekTime = this.engine.getDuration(); 
            } 
          } 
        } 
      } 
      
      if (GlobalState.isPlaying) {
        if (this.screenState != 1) {
          // Fires for a pending request once the counter passes 3, which is the fifth frame it is
          // checked. Lyrics are fetched only for songs of at least 60 seconds, and a singer image
          // only in background mode 0 when none has been found yet.
          if (GlobalState.isAutoFetchPending && 
            GlobalState.autoFetchDelayTicks++ > 3L) {
            // Turns lastTickTime from the stamp it holds into the milliseconds elapsed since that
            // stamp.
            GlobalState.lastTickTime = System.currentTimeMillis() - GlobalState.lastTickTime;
            Song song = this.engine.getCurrentSong();
            if (song != null && AppUtils.microsToSeconds(song.getDuration()) >= 60L) {
              GlobalState.isAutoFetching = true;
              GlobalState.lyricRenderer.fetchLyric(song, this.engine.getDuration(), GlobalState.lyricFormat, 0);
              if (GlobalState.backgroundMode == 0 && !GlobalState.isSingerImageFound)
                GlobalState.singerImageLoader.startLoad(this.engine, song, false); 
            } 
            GlobalState.isAutoFetchPending = false;
          } 
          // Applying a theme blocks this thread while it repaints and rebuilds resources.
          if (GlobalState.needsThemeApply)
            applyTheme(); 
          // Builds the share text box, the recipient form and the alert on demand. Each gets a
          // listener holding this canvas, which reaches the commands and fields through the static
          // accessors at the end of this class; the text box is shown first.
          if (GlobalState.needsShareForm) {
            GlobalState.needsShareForm = false;
            this.continueCommand = new Command("继续", Command.SCREEN, 0);
            this.backCommand = new Command("返回", Command.BACK, 0);
            this.sendCommand = new Command("发送", Command.OK, 0);
            this.exitCommand = new Command("退出", Command.EXIT, 0);
            this.okCommand = new Command("确定", Command.OK, 0);
            this.alert = new Alert(null);
            this.alert.addCommand(this.okCommand);
            this.alert.setCommandListener(new BackCommandListener(this));
            this.textBox = new TextBox("内容:", "手机酷狗2千色版盛大发布,有空试试http://download.example/down", 100, TextField.ANY);
            this.textBox.addCommand(this.continueCommand);
            this.textBox.addCommand(this.exitCommand);
            this.textBox.setCommandListener(new MenuCommandListener(this));
            this.inputField = new TextField("请输入手机号:", null, 15, TextField.PHONENUMBER);
            this.form = new Form("收件人");
            this.form.addCommand(this.sendCommand);
            this.form.addCommand(this.backCommand);
            this.form.setCommandListener(new SmsFormListener(this));
            this.form.append(this.inputField);
            KuGouPlayer.display.setCurrent(this.textBox);
          } 
          // Volume images are loaded and released here on the loop thread, in answer to flags that
          // key handling sets.
          if (GlobalState.needsVolumeImages) {
            GlobalState.needsVolumeImages = false;
            Resources.loadVolumeImages();
          } 
          if (GlobalState.needsVolumeImageRelease) {
            GlobalState.needsVolumeImageRelease = false;
            Resources.releaseVolumeImages();
          } 
          // Entering the about page drops both background images and the singer image state before
          // loading its own images. Leaving the page releases those images, reloads the singer
          // image and falls back to the stored backgrounds when no singer image loads.
          if (GlobalState.isAboutPageOpen && GlobalState.needsAboutImages) {
            GlobalState.needsAboutImages = false;
            Resources.defaultBackground = null;
            Resources.fallbackBackground = null;
            GlobalState.singerImageLoader.resetState(false);
            Resources.loadAboutImages();
            GlobalState.needsFullRepaint = true;
          } 
          if (!GlobalState.isAboutPageOpen && Resources.aboutImages != null) {
            Resources.releaseAboutImages();
            GlobalState.singerImageLoader.loadSingerImage(this.engine.getCurrentSong());
            if (!GlobalState.singerImageLoader.isImageLoaded())
              Resources.restoreBackgrounds(false); 
          } 
          // When both loaders become idle after an automatic fetch, a tip is queued for each
          // loader that produced nothing and has non-empty tip text; maxPages then serves as the
          // gap counter between tips.
          if (GlobalState.isAutoFetching) {
            if (GlobalState.lyricRenderer.isIdle() && GlobalState.singerImageLoader.isIdle()) {
              GlobalState.isAutoFetching = false;
              boolean needToShowLoadingStatus = false;
              GlobalState.queuedTips = new Vector();
              if (!GlobalState.lyricRenderer.isEnabled() && GlobalState.lyricFetchTip != "") {
                GlobalState.queuedTips.addElement(GlobalState.lyricFetchTip);
                needToShowLoadingStatus = true;
              } 
              if (!GlobalState.singerImageLoader.isImageLoaded() && GlobalState.singerFetchTip != "") {
                GlobalState.queuedTips.addElement(GlobalState.singerFetchTip);
                needToShowLoadingStatus = true;
              } 
              if (needToShowLoadingStatus) {
                GlobalState.nextQueuedTip = 0;
                GlobalState.maxPages = 0;
              } 
            } 
          } else if (GlobalState.queuedTips != null && GlobalState.nextQueuedTip < GlobalState.queuedTips.size()) {
            if (GlobalState.nextQueuedTip == 0 || GlobalState.maxPages++ >= 30) {
              AppUtils.startTipTimer((String)GlobalState.queuedTips.elementAt(GlobalState.nextQueuedTip++), 30);
              GlobalState.maxPages = 0;
            } 
          } 
          // resumePosition only grows here, so it keeps the furthest position reached.
          GlobalState.resumePosition = Math.max(GlobalState.resumePosition, this.engine.getPosition());
          // The backlight is turned on through DeviceControl.setLights at level 80 on every frame
          // in backlight mode 1, and in mode 0 only on screen 2.
          if (this.screenState == 2 && GlobalState.backlightMode == 0 || GlobalState.backlightMode == 1)
            DeviceControl.setLights(0, 80); 
          if (GlobalState.isTipShown)
            AppUtils.tickTip(); 
          // The volume overlay hides itself after more than 30 frames without a key press, since
          // keyPressed zeroes the counter; the volume is read back from the engine while it plays.
          if (GlobalState.isVolumeShown && 
            GlobalState.volumeShownTicks++ > 30) {
            if (this.engine.isPlaying())
              GlobalState.volume = this.engine.getVolume(); 
            GlobalState.volumeShownTicks = 0;
            GlobalState.needsVolumeImageRelease = true;
            GlobalState.isVolumeShown = false;
          } 
          // The outgoing view is drawn into the back buffer before the switch. Left (0) goes from
          // 2 to 4, or to 5 when the portal is open, from 3 to 2, and from 4 or 5 to 3. Right goes
          // the other way round, so the screens form a ring.
          if (this.navPending) {
            renderScreen(this.bufferGraphics);
            switch (this.screenState) {
              case 2:
                if (this.navDirection == 0) {
                  if (GlobalState.isPortalOpen) {
                    setScreen(5);
                  } else {
                    setScreen(4);
                  } 
                  startSlide(false);
                  break;
                } 
                setScreen(3);
                startSlide(true);
                break;
              case 3:
                if (this.navDirection == 0) {
                  setScreen(2);
                  startSlide(false);
                  break;
                } 
                if (GlobalState.isPortalOpen) {
                  setScreen(5);
                } else {
                  setScreen(4);
                } 
                startSlide(true);
                break;
              case 4:
                if (this.navDirection == 0) {
                  setScreen(3);
                  startSlide(false);
                  break;
                } 
                setScreen(2);
                startSlide(true);
                break;
              case 5:
                if (this.navDirection == 0) {
                  setScreen(3);
                  startSlide(false);
                  break;
                } 
                setScreen(2);
                startSlide(true);
                break;
            } 
            this.navPending = false;
          } 
          // Slide animation between screens, painted synchronously until it leaves the screen
          while (this.slideActive) {
            // The step is half the width divided by slideDivisor. Example: width 240 with divisor
            // 4 moves 30 pixels per frame, so a left slide from -120 ends after five frames, when
            // slideX reaches -270.
            int stepX = (GlobalState.screenWidth >> 1) / GlobalState.slideDivisor;
            int stepY = 0;
            if (this.slideActive)
              if (this.slideLeft) {
                this.slideX -= stepX;
                this.slideY -= stepY;
                if (this.slideX < -this.screenWidth || this.slideY < -this.screenHeight) {
                  // Ending a slide asks for a full rebuild of the buffer and a fresh content
                  // repaint.
                  this.slideActive = false;
                  GlobalState.needsContentRepaint = true;
                  GlobalState.needsFullRepaint = true;
                } 
              } else {
                this.slideX += stepX;
                this.slideY += stepY;
                if (this.slideX > this.screenWidth || this.slideY > this.screenHeight) {
                  this.slideActive = false;
                  GlobalState.needsContentRepaint = true;
                  GlobalState.needsFullRepaint = true;
                } 
              }  
            // serviceRepaints makes each step paint before the next, so this thread stays in the
            // loop until the slide finishes.
            repaint();
            serviceRepaints();
          } 
          // Lyric time follows the engine position except while a seek target is pending.
          if (this.screenState != 1 && !this.seekPending)
            GlobalState.lyricRenderer.updateTime(this.engine.getPosition()); 
        } 
        // The active view ticks even on the splash screen, which skips the block above.
        switch (this.screenState) {
          case 1:
            this.splashView.tick();
            break;
          case 2:
            this.lyricsView.update();
            break;
          case 3:
            this.playerView.update();
            break;
          case 4:
            this.libraryView.tick();
            break;
          case 5:
            this.portalView.update();
            break;
        } 
      } 
      // Frame pacing: with framesPerSecond at 20 the budget is 50 ms, so a 30 ms frame sleeps 20
      // ms. A frame that runs over budget still sleeps 5 ms.
      repaint();
      long elapsed = System.currentTimeMillis() - startMillis;
      try {
        if (elapsed < (1000 / GlobalState.framesPerSecond)) {
          Thread.sleep((1000 / GlobalState.framesPerSecond) - elapsed);
          continue;
        } 
        Thread.sleep(5L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      } 
    } 
    // State is saved and the loaders and engine released only when isSoundOn is set; the midlet
    // exits in either case.
    if (GlobalState.isSoundOn) {
      RecordPrefs.savePlayerSettings();
      RecordPrefs.saveListState(this.engine.getPosition());
      GlobalState.lyricRenderer.release();
      GlobalState.lyricRenderer.onTimeout();
      GlobalState.singerImageLoader.cancel();
      GlobalState.singerImageLoader.closeConnection();
      GlobalState.bgImageLoader.cancel();
      this.engine.stop();
    } 
    this.midlet.exit();
  }
  
  /**
   * Draws one frame: the theme splash alone, the about page, a slide, or the buffer plus the view.
   * Then come the header icon, soft keys, clock or tip and menu, and at most one modal panel, the
   * first found in a fixed order. Every panel sets needsContentRepaint, which turns off the
   * partial repaint path on the next frame.
   */
  public final void paint(Graphics graphics) {
    if (!GlobalState.isPlaying)
      return; 
    if (this.paintGraphics == null)
      this.paintGraphics = graphics; 
    if (this.paintGraphics == null)
      return; 
    GlobalState.isButtonLightPainted = true;
    this.paintGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    // While a theme is applied only the applying sprite with the chosen colour swatch is drawn,
    // centred, and the flag lasts one paint.
    if (GlobalState.needsThemeSplash) {
      GlobalState.needsThemeSplash = false;
      // Centring uses (screen - sprite) >> 1, which works because - binds tighter than >>.
      int x = this.screenWidth - Resources.applyingSprite.getWidth() >> 1;
      int y = this.screenHeight - Resources.applyingSprite.getHeight() >> 1;
      this.paintGraphics.drawRGB(Resources.applyingSprite.getPixels(), 0, Resources.applyingSprite.getWidth(), x, y, Resources.applyingSprite.getWidth(), Resources.applyingSprite.getHeight(), true);
      y += Resources.applyingSprite.getHeight() - Resources.colorSwatches[GlobalState.themeIndex].getHeight() >> 1;
      this.paintGraphics.drawImage(Resources.colorSwatches[GlobalState.themeIndex], x + 10, y, 20);
      return;
    } 
    if (GlobalState.isAboutPageOpen) {
      Graphics g = this.paintGraphics;
      if (Resources.aboutImages != null) {
        // The about page is redrawn in full only when flagged; on other frames just the bottom bar
        // is refreshed.
        if (GlobalState.needsFullRepaint) {
          GlobalState.needsFullRepaint = false;
          g.setColor(16777215);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);
          g.drawImage(Resources.aboutImages[8], 0, 0, 20);
          switch (GlobalState.aboutPageIndex) {
            case 0:
              g.drawImage(Resources.aboutImages[0], this.screenWidth >> 1, 3, 17);
              // Page 0 shows image 4 on the right, page 2 shows image 3 on the left, and page 1
              // shows both. The side margin is 5 on screens narrower than 200 and 20 otherwise.
              g.drawImage(Resources.aboutImages[4], this.screenWidth - Resources.aboutImages[4].getWidth() - ((this.screenWidth < 200) ? 5 : 20), 10, 20);
              break;
            case 1:
              g.drawImage(Resources.aboutImages[1], this.screenWidth >> 1, 3, 17);
              g.drawImage(Resources.aboutImages[3], (this.screenWidth < 200) ? 5 : 20, 10, 20);
              g.drawImage(Resources.aboutImages[4], this.screenWidth - Resources.aboutImages[4].getWidth() - ((this.screenWidth < 200) ? 5 : 20), 10, 20);
              break;
            case 2:
              g.drawImage(Resources.aboutImages[2], this.screenWidth >> 1, 3, 17);
              g.drawImage(Resources.aboutImages[3], (this.screenWidth < 200) ? 5 : 20, 10, 20);
              break;
          } 
          // Three page dots: image 6 marks the current page and image 5 the others, spaced 22 or
          // 35 pixels apart depending on screen width.
          int dotX = 72;
          int dotY = 35;
          if (this.screenWidth < 200) {
            dotX = 58;
            dotY = 25;
          } 
          for (int i = 0; i < 3; i++) {
            if (i == GlobalState.aboutPageIndex) {
              g.drawImage(Resources.aboutImages[6], dotX, dotY, 20);
            } else {
              g.drawImage(Resources.aboutImages[5], dotX, dotY, 20);
            } 
            if (this.screenWidth < 200) {
              dotX += 22;
            } else {
              dotX += 35;
            } 
          } 
          int lineY = 90;
          if (this.screenWidth < 200)
            lineY = 40; 
          g.setFont(Resources.fonts[26]);
          switch (GlobalState.aboutPageIndex) {
            case 0:
              g.drawImage(Resources.aboutImages[7], this.screenWidth >> 1, (this.screenWidth < 200) ? 50 : 60, 17);
              break;
            case 1: {
              int maxWidth = 0;
              // Credit lines share one left x that centres the widest line. Each line is split
              // after the full-width colon into a black key and a blue value drawn right after it.
              for (int i = 0; i < GlobalState.creditLines.length; i++) {
                int stringWidth;
                if ((stringWidth = Resources.fonts[26].stringWidth(GlobalState.creditLines[i])) > maxWidth)
                  maxWidth = stringWidth; 
              } 
              int textX = this.screenWidth - maxWidth >> 1;
              for (int i = 0; i < GlobalState.creditLines.length; i++) {
                int j = GlobalState.creditLines[i].indexOf('：');
                String key = GlobalState.creditLines[i].substring(0, j + 1);
                g.setColor(0);
                g.drawString(key, textX, lineY, 20);
                String value = GlobalState.creditLines[i].substring(j + 1);
                g.setColor(255);
                g.drawString(value, textX + Resources.fonts[26].stringWidth(key), lineY, 20);
                lineY += 20;
              } 
              g.drawImage(Resources.aboutImages[9], this.screenWidth >> 1, this.screenHeight - this.screenHeight / 3, 17);
              break;
            }
            case 2: {
              // The version line gets the same key and value split, with the value in red.
              String versionText = "你当前的版本为：2.04";
              int textX = this.screenWidth - Resources.fonts[26].stringWidth(versionText) >> 1;
              int j = versionText.indexOf('：');
              String key = versionText.substring(0, j + 1);
              g.setColor(0);
              g.drawString(key, textX, lineY, 20);
              String value = versionText.substring(j + 1);
              g.setColor(16711680);
              g.drawString(value, textX + Resources.fonts[26].stringWidth(key), lineY, 20);
              g.drawImage(Resources.aboutImages[10], this.screenWidth >> 1, this.screenHeight - this.screenHeight / 3, 17);
              break;
            }
          } 
        } 
        g.setColor(16777215);
        g.fillRect(Resources.bottomBarPos[0], Resources.bottomBarPos[1], Resources.bottomBar.getWidth(), Resources.bottomBar.getHeight());
        AppUtils.drawImage(Resources.bottomBar, Resources.bottomBarPos[0], Resources.bottomBarPos[1], g);
      } 
    } else if (this.slideActive) {
      if (GlobalState.needsFullRepaint) {
        GlobalState.needsFullRepaint = false;
        renderBuffer(this.bufferGraphics);
      } 
      this.paintGraphics.drawImage(this.backBuffer, 0, 0, 20);
      if (this.slideLeft) {
        this.paintGraphics.translate(this.slideX + this.screenWidth, 0);
        renderScreen(this.paintGraphics);
        this.paintGraphics.translate(-this.paintGraphics.getTranslateX(), 0);
      } else {
        this.paintGraphics.translate(this.slideX - this.screenWidth, 0);
        renderScreen(this.paintGraphics);
        this.paintGraphics.translate(-this.paintGraphics.getTranslateX(), 0);
      } 
    } else {
      // needsFullRepaint rebuilds the buffer. With the browser menu open the view is also drawn
      // into the buffer, since it is not drawn live below.
      if (GlobalState.needsFullRepaint) {
        GlobalState.needsFullRepaint = false;
        renderBuffer(this.bufferGraphics);
        if (GlobalState.isBrowserMenuOpen)
          redrawCurrent(); 
      } 
      // On screens 4 and 5, with no pending content repaint, only the selected row's rectangle is
      // restored from the buffer. The clip is then narrowed to the bottom bar, so the buffer copy
      // and view drawing below touch only that bar unless the view resets the clip.
      if (!GlobalState.isBrowserMenuOpen && !GlobalState.needsContentRepaint && (this.screenState == 4 || this.screenState == 5)) {
        int[] clipRect = null;
        switch (this.screenState) {
          case 4:
            clipRect = this.libraryView.getList().getItemBounds(this.libraryView.getList().getSelectedIndex(), Resources.listLayout[5], Resources.listLayout[6]);
            break;
          case 5:
            clipRect = this.portalView.getMenu().getItemBounds(this.portalView.getMenu().getSelectedIndex(), Resources.listLayout[5], Resources.listLayout[6]);
            break;
        } 
        if (clipRect != null)
          this.paintGraphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]); 
        this.paintGraphics.drawImage(this.backBuffer, 0, 0, 20);
        this.paintGraphics.setClip(Resources.bottomBarPos[0], Resources.bottomBarPos[1], Resources.bottomBar.getWidth(), Resources.bottomBar.getHeight());
      } 
      this.paintGraphics.drawImage(this.backBuffer, 0, 0, 20);
      if (!GlobalState.isBrowserMenuOpen)
        renderScreen(this.paintGraphics); 
      GlobalState.needsContentRepaint = false;
    } 
    this.paintGraphics.setColor(65280);
    this.paintGraphics.drawString("耗时:" + GlobalState.lastTickTime, 5, 40, 20);
    // The splash screen shows a dialog panel at y 90 when one is queued, and nothing else.
    if (this.screenState == 1) {
      if (GlobalState.dialogQueue.hasEntries()) {
        GlobalState.needsContentRepaint = true;
        GlobalState.dialogQueue.paint(this.paintGraphics, 0, 90, Resources.panel.getWidth(), Resources.panel.getHeight());
      } 
      return;
    } 
    this.paintGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    Graphics g = this.paintGraphics;
    if (!GlobalState.isAboutPageOpen) {
      // While the network is active, an animated icon replaces the header icon. Its frame changes
      // every two paints, counted by maxPages, and its position depends on platformType and screen
      // width.
      if (GlobalState.isNetworkActive) {
        GlobalState.needsContentRepaint = true;
        int x;
        int y;
        if (GlobalState.platformType == 2) {
          x = 15;
          y = 5;
          if (this.screenWidth < 200) {
            x = 10;
            y = 1;
          } 
        } else {
          x = 10;
          y = 5;
          if (this.screenWidth < 200) {
            x = 5;
            y = 1;
          } 
        } 
        GlobalState.maxPages++;
        switch (GlobalState.networkIconStage) {
          case 0:
            g.drawImage(Resources.busyFramesA[GlobalState.maxPages / 2 % Resources.busyFramesA.length], x, y, 20);
            break;
          case 1:
            g.drawImage(Resources.busyFramesB[GlobalState.maxPages / 2 % Resources.busyFramesB.length], x, y, 20);
            break;
          case 2:
            g.drawImage(Resources.busyFramesC[GlobalState.maxPages / 2 % Resources.busyFramesC.length], x, y, 20);
            break;
        } 
      } else {
        int x = 10;
        int y = 5;
        if (this.screenWidth < 200) {
          x = 5;
          y = 1;
        } 
        g.drawImage(Resources.headerIcon, x, y, 20);
      } 
    } 
    // Soft-key icons follow the first matching state: folder pickers, then modal panels that draw
    // their own keys, colour picker, about page, active menu, screen 5, then the idle screens.
    if (!GlobalState.isFolderPickerOpen && !GlobalState.isLyricFolderPickerOpen) {
      if (!GlobalState.isSleepTimerDialogOpen && !GlobalState.isPlaylistChoiceOpen && !GlobalState.isSongInfoOpen && !GlobalState.dialogQueue.hasEntries()) {
        if (GlobalState.isColorPickerOpen) {
          g.drawImage(Resources.buttonIcons[4], Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
          g.drawImage(Resources.buttonIcons[2], this.screenWidth - Resources.buttonIcons[2].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
        } else if (GlobalState.isAboutPageOpen) {
          g.drawImage(Resources.buttonIcons[3], this.screenWidth - Resources.buttonIcons[3].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
        } else if (!GlobalState.menuRenderer.isActive()) {
          if (this.screenState == 5) {
            g.drawImage(Resources.buttonIcons[1], Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
            g.drawImage(Resources.buttonIcons[3], this.screenWidth - Resources.buttonIcons[4].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
          } else if (GlobalState.taskState == 0) {
            g.drawImage(Resources.buttonIcons[0], Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
            switch (this.screenState) {
              case 2:
              case 3:
                g.drawImage(Resources.buttonIcons[6], this.screenWidth - Resources.buttonIcons[6].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
                break;
              case 4:
                if (this.libraryView.getLevel() != 1) {
                  g.drawImage(Resources.buttonIcons[3], this.screenWidth - Resources.buttonIcons[4].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
                } else {
                  g.drawImage(Resources.buttonIcons[6], this.screenWidth - Resources.buttonIcons[6].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
                } 
                break;
            } 
          } 
        } else {
          g.drawImage(Resources.buttonIcons[1], Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
          g.drawImage(Resources.buttonIcons[2], this.screenWidth - Resources.buttonIcons[2].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
        } 
      } 
    } else {
      g.drawImage(Resources.buttonIcons[7], Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
      g.drawImage(Resources.buttonIcons[3], this.screenWidth - Resources.buttonIcons[3].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
    } 
    g.setFont(Resources.fonts[26]);
    // A visible tip replaces the clock. After 300 paints without a tip while a list is loaded, tip
    // text 10 is started instead; otherwise the clock is drawn.
    if (GlobalState.isTipShown) {
      GlobalState.tipIdleTicks = 0;
      g.setColor(Resources.colorLayout[2]);
      g.drawString(GlobalState.tipText, Resources.clockPos[0], Resources.clockPos[1], 33);
    } else if (this.engine.getCurrentList() != null && 
      GlobalState.tipIdleTicks++ == 300) {
      GlobalState.tipIdleTicks = 0;
      AppUtils.startTipTimer(GlobalState.tipTexts[10], 50);
    } else {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(16777215);
      g.drawString(AppUtils.getCurrentTimeString(), Resources.clockPos[0], Resources.clockPos[1], 33);
    } 
    GlobalState.menuRenderer.paint(this.paintGraphics, 0, this.screenHeight - Resources.bottomBar.getHeight(), Resources.menuLayout[3], 1);
    // Modal panels are tested in a fixed order, and only the first one found is drawn.
    if (GlobalState.dialogQueue.hasEntries()) {
      GlobalState.needsContentRepaint = true;
      GlobalState.dialogQueue.paint(this.paintGraphics, Resources.colorLayout[3], Resources.colorLayout[4], Resources.panel.getWidth(), Resources.panel.getHeight());
      return;
    } 
    if (GlobalState.isSongInfoOpen) {
      GlobalState.needsContentRepaint = true;
      this.libraryView.paintAlert(this.paintGraphics);
      return;
    } 
    if (GlobalState.isPlaylistChoiceOpen) {
      GlobalState.needsContentRepaint = true;
      this.libraryView.paintChooser(this.paintGraphics);
      return;
    } 
    if (GlobalState.isLyricFolderPickerOpen) {
      GlobalState.needsContentRepaint = true;
      if (GlobalState.lyricFolderPicker != null)
        GlobalState.lyricFolderPicker.draw(this.paintGraphics, Resources.alertLayout[4], Resources.alertLayout[5], 25); 
      return;
    } 
    if (GlobalState.isSleepTimerDialogOpen) {
      GlobalState.needsContentRepaint = true;
      Font font = Resources.fonts[Resources.colorLayout[0]];
      g.setFont(font);
      AppUtils.drawImage(Resources.panel, Resources.alertLayout[4], Resources.alertLayout[5], g);
      g.setColor(16777215);
      // (30 - font height) >> 1 centres the text in a 30-pixel row.
      g.drawString(GlobalState.uiStrings[56], this.screenWidth >> 1, Resources.alertLayout[5] + font.getHeight() + (30 - font.getHeight() >> 1), 33);
      g.drawImage(Resources.buttonIcons[4], Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
      g.drawImage(Resources.buttonIcons[2], GlobalState.screenWidth - Resources.buttonIcons[4].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
      g.setColor(16777215);
      g.fillRect(Resources.pickerLayout[0], Resources.pickerLayout[1], Resources.pickerLayout[2], Resources.pickerLayout[3]);
      // The digits are drawn as "H H : M M". The highlight's x adds the width of the text before
      // the cursor digit; for cursor 2, for example, it adds the width of "0 0 : ".
      String timeText = (new StringBuffer(String.valueOf(this.timeDigits[0]))).append(" ").append(this.timeDigits[1]).append(" : ").append(this.timeDigits[2]).append(" ").append(this.timeDigits[3]).toString();
      int cursorX = Resources.pickerLayout[0] + (Resources.pickerLayout[2] - font.stringWidth(timeText) >> 1) - 2;
      switch (this.digitCursor) {
        case 1:
          cursorX += font.stringWidth("0 ");
          break;
        case 2:
          cursorX += font.stringWidth("0 0 : ");
          break;
        case 3:
          cursorX += font.stringWidth("0 0 : 0 ");
          break;
      } 
      int cursorY = Resources.pickerLayout[1] + (30 - font.getHeight() >> 1);
      g.setColor(13421772);
      g.fillRect(cursorX, cursorY - 1, font.charWidth('0') + 4, font.getHeight() + 2);
      g.setColor(0);
      g.drawString(timeText, this.screenWidth >> 1, cursorY + font.getHeight(), 33);
      return;
    } 
    // The task panel covers task states 1 to 5 and a finished scan. State 1 also shows the folder
    // count and the song and ringtone counts added since the scan began.
    if (GlobalState.taskState != 0 || GlobalState.isScanDone) {
      GlobalState.needsContentRepaint = true;
      int panelWidth = Resources.panel.getWidth();
      int panelHeight = Resources.panel.getHeight();
      int panelX = Resources.statusLayout[3];
      int panelY = Resources.statusLayout[4];
      AppUtils.drawImage(Resources.panel, panelX, panelY, g);
      Font font = Resources.fonts[Resources.statusLayout[0]];
      int fontHeight = font.getHeight();
      g.setFont(font);
      int centerX = panelX + (panelWidth >> 1);
      g.setColor(Resources.statusLayout[1]);
      String tag = "";
      switch (GlobalState.taskState) {
        case 1:
          tag = GlobalState.uiStrings[36];
          break;
        case 2:
          tag = GlobalState.uiStrings[37];
          break;
        case 3:
          tag = GlobalState.uiStrings[38];
          break;
        case 4:
          tag = GlobalState.uiStrings[39];
          break;
        case 5:
          tag = GlobalState.uiStrings[40];
          break;
      } 
      g.drawString(tag, Resources.statusLayout[5], Resources.statusLayout[6], Resources.statusLayout[7]);
      int textY = panelY + (panelHeight - fontHeight >> 1);
      g.setColor(Resources.statusLayout[2]);
      g.setClip(Resources.statusLayout[8], Resources.statusLayout[9], Resources.statusLayout[10], Resources.statusLayout[11]);
      String statusString = "";
      switch (GlobalState.taskState) {
        case 1:
          if (GlobalState.isScanDone) {
            if (GlobalState.isScanCancelled) {
              statusString = GlobalState.uiStrings[41];
            } else {
              statusString = GlobalState.uiStrings[42];
            } 
          } else {
            statusString = GlobalState.uiStrings[43];
          } 
          break;
        case 2:
          statusString = GlobalState.uiStrings[44];
          break;
        case 3:
          statusString = GlobalState.uiStrings[45];
          break;
        case 4:
          statusString = GlobalState.uiStrings[46];
          break;
        case 5:
          statusString = GlobalState.uiStrings[47];
          break;
      } 
      g.drawString(statusString, centerX, textY, 33);
      int lineY = textY + fontHeight;
      switch (GlobalState.taskState) {
        case 1: {
          int countY = lineY + (Resources.statusLayout[4] + panelHeight - lineY - (fontHeight << 1) >> 1);
          g.drawString(GlobalState.uiStrings[63] + GlobalState.scannedFolderCount, centerX, countY, 33);
          countY += fontHeight;
          g.drawString(GlobalState.uiStrings[64] + (GlobalState.songCount - GlobalState.songCountBeforeScan), centerX, countY, 33);
          lineY = countY + fontHeight;
          g.drawString(GlobalState.uiStrings[65] + (GlobalState.ringtoneCount - GlobalState.ringtoneCountBeforeScan), centerX, lineY, 33);
          break;
        }
      } 
      g.setClip(panelX, lineY, this.screenWidth, this.screenHeight);
      // During a scan only the cancel soft key is shown; after the scan only the confirm key is
      // shown.
      if (GlobalState.taskState == 1)
        if (GlobalState.isScanDone) {
          g.drawImage(Resources.buttonIcons[4], Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
        } else {
          g.drawImage(Resources.buttonIcons[2], this.screenWidth - Resources.buttonIcons[2].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
        }  
      return;
    } 
    if (GlobalState.isFolderPickerOpen) {
      GlobalState.needsContentRepaint = true;
      this.libraryView.paintFolderBrowser(this.paintGraphics);
      return;
    } 
    if (GlobalState.isColorPickerOpen)
      drawColorPicker(this.paintGraphics, Resources.colorLayout[3], Resources.colorLayout[4]); 
  }
  
  /**
   * Paints the static layer of the current screen. It fills black, then draws a background: in
   * mode 0 the singer image, fallback or default, otherwise only the default. Overlays are left
   * out while sliding, and every screen but the splash gets the banner, its tab icon and the
   * bottom bar.
   */
  private void renderBuffer(Graphics g) {
    g.setColor(0);
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    switch (this.screenState) {
      case 1:
        this.splashView.paint(g);
        break;
      case 2: {
        if (GlobalState.backgroundMode == 0) {
          if (GlobalState.singerImageLoader.getImage() != null) {
            g.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, 20);
          } else if (Resources.fallbackBackground != null) {
            g.drawImage(Resources.fallbackBackground, 0, 0, 20);
          } else if (Resources.defaultBackground != null) {
            g.drawImage(Resources.defaultBackground, 0, 0, 20);
          } 
        } else if (Resources.defaultBackground != null) {
          g.drawImage(Resources.defaultBackground, 0, 0, 20);
        } 
        if (!this.slideActive && GlobalState.backgroundImage != null)
          ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Resources.tileLayout[2], Resources.tileLayout[3], GlobalState.backgroundTileRows, GlobalState.backgroundTileColumns, 16, 20, Resources.tileLayout[2], Resources.tileLayout[3], Resources.tileLayout[4], Resources.tileLayout[5]); 
        break;
      }
      case 3: {
        if (GlobalState.backgroundMode == 0) {
          if (GlobalState.singerImageLoader.getImage() != null) {
            g.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, 20);
          } else if (Resources.fallbackBackground != null) {
            g.drawImage(Resources.fallbackBackground, 0, 0, 20);
          } else if (Resources.defaultBackground != null) {
            g.drawImage(Resources.defaultBackground, 0, 0, 20);
          } 
        } else if (Resources.defaultBackground != null) {
          g.drawImage(Resources.defaultBackground, 0, 0, 20);
        } 
        if (!this.slideActive) {
          AppUtils.drawImage(Resources.lyricBackdrop, Resources.backdropPos[0], Resources.backdropPos[1], g);
          g.drawImage(Resources.progressImages[0], Resources.progressPos[0], Resources.progressPos[1], 20);
        } 
        break;
      }
      case 4: {
        if (GlobalState.backgroundMode == 0) {
          if (GlobalState.singerImageLoader.getImage() != null) {
            g.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, 20);
          } else if (Resources.fallbackBackground != null) {
            g.drawImage(Resources.fallbackBackground, 0, 0, 20);
          } else if (Resources.defaultBackground != null) {
            g.drawImage(Resources.defaultBackground, 0, 0, 20);
          } 
        } else if (Resources.defaultBackground != null) {
          g.drawImage(Resources.defaultBackground, 0, 0, 20);
        } 
        if (!this.slideActive && GlobalState.backgroundImage != null)
          ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Resources.tileLayout[2], Resources.tileLayout[3], GlobalState.backgroundTileRows, GlobalState.backgroundTileColumns, 16, 20, Resources.tileLayout[2], Resources.tileLayout[3], Resources.tileLayout[4], Resources.tileLayout[5]); 
        break;
      }
      case 5: {
        if (GlobalState.backgroundMode == 0) {
          // Screen 5 tests isImageLoaded instead of checking for a non-null image.
          if (GlobalState.singerImageLoader.isImageLoaded()) {
            g.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, 20);
          } else if (Resources.fallbackBackground != null) {
            g.drawImage(Resources.fallbackBackground, 0, 0, 20);
          } else if (Resources.defaultBackground != null) {
            g.drawImage(Resources.defaultBackground, 0, 0, 20);
          } 
        } else if (Resources.defaultBackground != null) {
          g.drawImage(Resources.defaultBackground, 0, 0, 20);
        } 
        if (!this.slideActive && GlobalState.backgroundImage != null)
          ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Resources.tileLayout[2], Resources.tileLayout[3], GlobalState.backgroundTileRows, GlobalState.backgroundTileColumns, 16, 20, Resources.tileLayout[2], Resources.tileLayout[3], Resources.tileLayout[4], Resources.tileLayout[5]); 
        break;
      }
    } 
    if (this.screenState != 1) {
      g.drawRGB(Resources.bannerSprite.getPixels(), 0, Resources.bannerSprite.getWidth(), 0, 0, Resources.bannerSprite.getWidth(), Resources.bannerSprite.getHeight(), true);
      switch (this.screenState) {
        case 2:
          g.drawImage(Resources.tabIcons[0], 0, 0, 20);
          break;
        case 3:
          g.drawImage(Resources.tabIcons[1], 0, 0, 20);
          break;
        case 4:
        case 5:
          g.drawImage(Resources.tabIcons[2], 0, 0, 20);
          break;
      } 
      AppUtils.drawImage(Resources.bottomBar, Resources.bottomBarPos[0], Resources.bottomBarPos[1], g);
    } 
  }
  
  /**
   * Draws the active view's moving content, passing slideActive, and then the volume overlay.
   * Screen 3 also draws the rolling rows for the current and next song and the track info.
   */
  private void renderScreen(Graphics g) {
    switch (this.screenState) {
      case 1:
        this.splashView.paintText(g);
        break;
      case 2:
        this.lyricsView.paint(g, this.slideActive);
        break;
      case 3:
        this.playerView.paint(g, this.slideActive);
        if (GlobalState.needsTitleScrollReset) {
          GlobalState.needsTitleScrollReset = false;
          this.lineOffset = 0;
          this.scrollOffset = 0;
          this.scrollForward = true;
          this.lineTimer = 0;
          this.scrollTick = 0;
          this.lineIndex = 0;
        } 
        if (this.engine.getCurrentSong() != null) {
          String songName = AppUtils.getBaseName(this.engine.getCurrentSong().getPath());
          String nextSongName = AppUtils.getBaseName(this.engine.getNextSong().getPath());
          // The third row repeats the first, so the roll from row 1 ends showing the current song,
          // which matches row 0 when lineIndex wraps.
          String[] rows = new String[3];
          rows[0] = GlobalState.uiStrings[49] + songName;
          rows[1] = GlobalState.uiStrings[50] + nextSongName;
          rows[2] = rows[0];
          Font f = Resources.fonts[Resources.songLayout[0]];
          g.setFont(f);
          g.setColor(Resources.songLayout[1]);
          int x = Resources.songLayout[2];
          int y = Resources.songLayout[3];
          int clipWidth = Resources.songLayout[4];
          int lineHeight = f.getHeight();
          g.setClip(x, y, clipWidth, lineHeight);
          // Rows wider than the clip scroll back and forth; the lines roll up one by one
          for (int i = 0; i < 3; i++) {
            int textWidth;
            // Rows wider than the clip are left-aligned and scroll; a 300-pixel text in a
            // 200-pixel clip, for example, scrolls to -110 and back. Narrow rows are centred with
            // a bottom anchor one line lower, which puts them at the same top as the top-anchored
            // rows.
            if ((textWidth = f.stringWidth(rows[i])) > clipWidth) {
              if (i == this.lineIndex && this.scrollTick++ > this.scrollDelay) {
                if (this.scrollForward) {
                  this.scrollOffset -= this.scrollStep;
                  if (-this.scrollOffset >= textWidth - clipWidth + 10) {
                    this.scrollOffset = -(textWidth - clipWidth + 10);
                    this.scrollForward = !this.scrollForward;
                    this.scrollTick = 0;
                  } 
                } else {
                  this.scrollOffset += this.scrollStep;
                  if (this.scrollOffset >= 0) {
                    this.scrollOffset = 0;
                    this.scrollForward = !this.scrollForward;
                    this.scrollTick = 0;
                  } 
                } 
              } 
              g.drawString(rows[i], x + 2 + this.scrollOffset, y + (i - this.lineIndex) * lineHeight - this.lineOffset, 20);
            } else {
              g.drawString(rows[i], this.screenWidth >> 1, y + (i - this.lineIndex + 1) * lineHeight - this.lineOffset, 33);
            } 
          } 
          // A roll starts only after 2 × scrollDelay frames and once the row is back at offset 0.
          // lineOffset then rises one pixel per frame up to a line height, after which lineIndex
          // advances and wraps at 2.
          if (this.lineTimer++ >= (this.scrollDelay << 1) && this.scrollOffset == 0) {
            this.scrollForward = true;
            this.scrollTick = 0;
            this.scrollOffset = 0;
            if (this.lineOffset++ >= lineHeight) {
              this.lineTimer = 0;
              this.lineOffset = 0;
              this.lineIndex++;
            } 
            if (this.lineIndex >= 2)
              this.lineIndex = 0; 
          } 
          this.trackInfo = this.engine.getTrackInfo();
        } 
        if (this.trackInfo != null) {
          g.setClip(0, 0, this.screenWidth, this.screenHeight);
          g.setFont(Resources.fonts[Resources.lyricLayout[0]]);
          g.setColor(Resources.lyricLayout[1]);
          g.drawString(this.trackInfo, this.screenWidth - Resources.lyricLayout[2] - Resources.fonts[Resources.lyricLayout[0]].stringWidth(this.trackInfo), Resources.lyricLayout[3], 20);
        } 
        break;
      case 4:
        this.libraryView.paint(g, this.slideActive);
        break;
      case 5:
        this.portalView.paint(g, this.slideActive);
        break;
    } 
    drawVolumeBar(g);
  }
  
  protected final void showNotify() {
    System.out.println("showNotify");
    // Forces the content to be redrawn when the canvas is shown again.
    GlobalState.needsContentRepaint = true;
  }
  
  protected final void hideNotify() {
    System.out.println("hideNotify");
    // Marks the app invisible only on splash step 1 with isSoundOn and isDragging both set.
    if (GlobalState.isSoundOn && GlobalState.isDragging && this.screenState == 1 && this.splashView.step == 1)
      GlobalState.isVisible = false; 
  }
  
  public final void pauseEngine() {
    // Remembers whether the engine was playing, so resumeEngine restarts it only in that case.
    KuGouPlayer.wasPlaying = this.engine.isPlaying();
    this.engine.pause();
  }
  
  public final void resumeEngine() {
    if (KuGouPlayer.wasPlaying)
      this.engine.play(); 
    // A full repaint is flagged because the screen content may be stale after the pause.
    GlobalState.needsContentRepaint = true;
    GlobalState.needsFullRepaint = true;
  }
  
  /**
   * Records the key for the loop's click and repeat logic, then gives it to the first consumer in
   * order: scan panel, a block during slides or tasks, dialog queue, lyric folder picker,
   * sleep-timer editor, volume overlay, colour picker, about page, global keys, and finally the
   * active view.
   */
  protected final void keyPressed(int keyCode) {
    this.justPressedKey = keyCode;
    this.pressedKey = keyCode;
    this.holdTicks = 0;
    this.repeatKey = 0;
    // Any key press restarts the volume overlay's auto-hide count.
    GlobalState.volumeShownTicks = 0;
    // A finished scan panel is dismissed with -6 or -5, while -7 during a scan only flags
    // cancellation.
    if (GlobalState.taskState == 1 && GlobalState.isScanDone && (keyCode == -6 || keyCode == -5)) {
      GlobalState.taskState = 0;
      GlobalState.isScanCancelled = false;
      GlobalState.isScanDone = false;
      GlobalState.songCountBeforeScan = 0;
      return;
    } 
    if (GlobalState.taskState == 1 && keyCode == -7) {
      GlobalState.isScanCancelled = true;
      return;
    } 
    if (this.slideActive || GlobalState.taskState != 0)
      return; 
    if (GlobalState.dialogQueue.hasEntries()) {
      GlobalState.dialogQueue.dispatchKey(keyCode);
      return;
    } 
    if (GlobalState.isLyricFolderPickerOpen) {
      if (keyCode == -1) {
        GlobalState.lyricFolderPicker.moveUp();
      } else if (keyCode == -2) {
        GlobalState.lyricFolderPicker.moveDown();
      } else if (keyCode == -4) {
        GlobalState.lyricFolderPicker.enterDirectory();
      } else if (keyCode == -3) {
        // The picker closes when goUp returns false.
        if (!GlobalState.lyricFolderPicker.goUp()) {
          GlobalState.lyricFolderPicker = null;
          GlobalState.isLyricFolderPickerOpen = false;
        } 
      } else if (keyCode == -5) {
        // Choosing a folder stores it, disables the lyric renderer and saves settings before the
        // picker closes.
        GlobalState.lyricFolder = GlobalState.lyricFolderPicker.getCurrentPath();
        System.out.println("歌词目录设定为:" + GlobalState.lyricFolder);
        GlobalState.chosenFolder = GlobalState.lyricFolderPicker.getCurrentPath();
        GlobalState.lyricRenderer.setEnabled(false);
        RecordPrefs.savePlayerSettings();
        GlobalState.isLyricFolderPickerOpen = false;
        GlobalState.lyricFolderPicker = null;
      } else if (keyCode == -6) {
        GlobalState.lyricFolderPicker.resetToRoot();
      } else if (keyCode == -7) {
        GlobalState.isLyricFolderPickerOpen = false;
        GlobalState.lyricFolderPicker = null;
      } 
      return;
    } 
    if (GlobalState.isSleepTimerDialogOpen) {
      if (keyCode == -3) {
        this.digitCursor = Math.max(0, this.digitCursor - 1);
      } else if (keyCode == -4) {
        this.digitCursor = Math.min(this.timeDigits.length - 1, this.digitCursor + 1);
      } else if (keyCode == -1) {
        int maxValue = 0;
        switch (this.digitCursor) {
          case 0:
            maxValue = 2;
            break;
          case 1:
            if (this.timeDigits[0] == 2) {
              maxValue = 3;
              break;
            } 
          case 3:
            maxValue = 9;
            break;
          case 2:
            maxValue = 5;
            break;
        } 
        this.timeDigits[this.digitCursor] = Math.min(maxValue, this.timeDigits[this.digitCursor] + 1);
        if (this.timeDigits[0] == 2)
          this.timeDigits[1] = Math.min(3, this.timeDigits[1]); 
      } else if (keyCode == -2) {
        this.timeDigits[this.digitCursor] = Math.max(0, this.timeDigits[this.digitCursor] - 1);
      } else if (keyCode == -6 | keyCode == -5) {
        // Sleep time in seconds of the day
        GlobalState.sleepTime = (this.timeDigits[0] * 10 + this.timeDigits[1]) * 3600 + (this.timeDigits[2] * 10 + this.timeDigits[3]) * 60;
        // Example: digits 0 7 3 0 give 7 × 3600 + 30 × 60 = 27000. If that is not later than the
        // current seconds of the day, the timer is set for tomorrow.
        if (GlobalState.sleepTime <= AppUtils.getSecondsOfDay()) {
          GlobalState.isSleepTimeTomorrow = true;
        } else {
          GlobalState.isSleepTimeTomorrow = false;
        } 
        GlobalState.isSleepTimerOn = true;
        // selectionFlags[16] mirrors the timer's on or off state; showSleepTimerPicker reads it to
        // decide whether to keep the digits.
        GlobalState.selectionFlags[16] = GlobalState.isSleepTimerOn;
        GlobalState.isSleepTimerDialogOpen = false;
      } else if (keyCode == -7) {
        GlobalState.isSleepTimerOn = false;
        GlobalState.isSleepTimeTomorrow = false;
        GlobalState.selectionFlags[16] = GlobalState.isSleepTimerOn;
        GlobalState.isSleepTimerDialogOpen = false;
      } 
      return;
    } 
    if (GlobalState.isVolumeShown && 
      !GlobalState.menuRenderer.isActive()) {
      // Screens 4 and 5 leave -1 and -2 to their lists, so only -36, -37, 2 and 8 change the
      // volume there.
      if ((this.screenState == 4 || this.screenState == 5) ? (keyCode == -37 || keyCode == KEY_NUM8) : (keyCode == -2 || keyCode == -37 || keyCode == KEY_NUM8)) {
        GlobalState.volume = Math.max(0, GlobalState.volume - 10);
        this.engine.setVolume(GlobalState.volume);
        GlobalState.pressedVolumeButton = 1;
        return;
      } 
      if ((this.screenState == 4 || this.screenState == 5) ? (keyCode == -36 || keyCode == KEY_NUM2) : (keyCode == -1 || keyCode == -36 || keyCode == KEY_NUM2)) {
        GlobalState.volume = Math.min(100, GlobalState.volume + 10);
        this.engine.setVolume(GlobalState.volume);
        GlobalState.pressedVolumeButton = 2;
        return;
      } 
      // Any other key closes the overlay and then goes on to the normal handling below, since this
      // branch does not return.
      if (this.engine.isPlaying())
        GlobalState.volume = this.engine.getVolume(); 
      GlobalState.needsVolumeImageRelease = true;
      GlobalState.isVolumeShown = false;
    } else if (GlobalState.isColorPickerOpen) {
      // Confirming asks for a theme apply only when the selection differs from the applied theme;
      // the loop then performs it.
      if ((keyCode == -6 ? true : false) | ((keyCode == -5 ? true : false))) {
        if (GlobalState.appliedThemeIndex != GlobalState.themeIndex)
          GlobalState.needsThemeApply = true; 
        GlobalState.isColorPickerOpen = false;
        if (this.screenState == 4)
          GlobalState.needsContentRepaint = true; 
      } else if (keyCode == -7) {
        Resources.releaseSwatches();
        GlobalState.isColorPickerOpen = false;
        if (this.screenState == 4)
          GlobalState.needsContentRepaint = true; 
      } else if (keyCode == -3) {
        // themeIndex 0 to 7 forms a grid of two rows of four: -3 and -4 move by one, while -1 and
        // -2 move by a row of four. Example: 6 with -1 gives 2.
        GlobalState.themeIndex = Math.max(0, GlobalState.themeIndex - 1);
      } else if (keyCode == -4) {
        GlobalState.themeIndex = Math.min(7, GlobalState.themeIndex + 1);
      } else if (keyCode == -1) {
        if (GlobalState.themeIndex > 3)
          GlobalState.themeIndex -= 4; 
      } else if (keyCode == -2 && 
        GlobalState.themeIndex < 4) {
        GlobalState.themeIndex += 4;
      } 
      return;
    } else if (GlobalState.isAboutPageOpen) {
      if (keyCode == -3) {
        GlobalState.aboutPageIndex = Math.max(0, GlobalState.aboutPageIndex - 1);
        GlobalState.needsFullRepaint = true;
      } else if (keyCode == -4) {
        GlobalState.aboutPageIndex = Math.min(2, GlobalState.aboutPageIndex + 1);
        GlobalState.needsFullRepaint = true;
      } else if (keyCode == -7) {
        GlobalState.isAboutPageOpen = false;
        GlobalState.needsFullRepaint = true;
      } else if (keyCode == -5) {
        if (GlobalState.aboutPageIndex == 1) {
          GlobalState.needsShareForm = true;
          GlobalState.needsFullRepaint = true;
        } else if (GlobalState.aboutPageIndex == 2) {
          StatsReporter.startUpdate(204, true);
          GlobalState.needsFullRepaint = true;
        } 
      } 
      return;
    } 
    if (!GlobalState.isSongInfoOpen && !GlobalState.isFolderPickerOpen && !GlobalState.isPlaylistChoiceOpen && !GlobalState.isSleepTimerDialogOpen) {
      // While the menu is active only -7 is handled here, closing it; other keys go on to the
      // active view below.
      if (GlobalState.menuRenderer.isActive()) {
        if (keyCode == -7) {
          GlobalState.isBrowserMenuOpen = false;
          GlobalState.needsFullRepaint = true;
          GlobalState.menuRenderer.setActive(false);
          return;
        } 
      } else if (keyCode == KEY_POUND) {
        if (this.engine.getCurrentList() != null)
          ImageLabel.searchRingbackTone(this.engine.getCurrentSong()); 
      } else if (keyCode == KEY_NUM5) {
        // Key 5 toggles play and pause, and on screen 3 it also lights the play button.
        if (this.screenState == 3) {
          GlobalState.isPlayButtonLit = true;
          GlobalState.playButtonLitTicks = 0;
          repaint();
        } 
        this.engine.togglePlayPause();
      } else if (keyCode == -3) {
        this.navDirection = 0;
        this.navPending = true;
      } else if (keyCode == -4) {
        this.navDirection = 1;
        this.navPending = true;
      } else if (this.screenState != 1 && ((this.screenState == 4 || this.screenState == 5) ? (keyCode == -36 || keyCode == -37 || keyCode == KEY_NUM2 || keyCode == KEY_NUM8) : (keyCode == -1 || keyCode == -2 || keyCode == -36 || keyCode == -37 || keyCode == KEY_NUM2 || keyCode == KEY_NUM8))) {
        GlobalState.needsVolumeImages = true;
        GlobalState.isVolumeShown = true;
      } else if ((this.screenState != 4 || this.libraryView.getLevel() == 1) && this.screenState != 5 && 
        keyCode == -7) {
        System.out.println("退出酷狗~");
        GlobalState.dialogQueue.addEntry(12);
        return;
      } 
    } 
    // The star key hides the application: Display.setCurrent(null) asks MIDP to move it to the
    // background.
    if (keyCode == KEY_STAR) {
      KuGouPlayer.display.setCurrent(null);
      return;
    } 
    // Remaining keys go to the active view, which handles them on its own tick.
    switch (this.screenState) {
      case 2:
        this.lyricsView.setPendingCommand(keyCode);
        break;
      case 3:
        this.playerView.setPendingCommand(keyCode);
        break;
      case 4:
        this.libraryView.queueKey(keyCode);
        break;
      case 5:
        this.portalView.queueCommand(keyCode);
        break;
    } 
  }
  
  /**
   * The loop builds repeats from hold time, so platform repeat events are ignored.
   */
  protected final void keyRepeated(int keyCode) {}
  
  protected final synchronized void keyReleased(int keyCode) {
    // A short press counts as a click; a long one ends the repeat
    if (this.repeatKey == 0)
      this.clickedKey = this.pressedKey; 
    // repeatKey is 0 after a short press, so releasedRepeatKey then stays 0 and no seek is
    // applied.
    this.releasedRepeatKey = this.repeatKey;
    this.repeatKey = 0;
    this.holdTicks = 0;
    this.pressedKey = 0;
    switch (this.screenState) {
      case 2:
        this.lyricsView.onKeyReleased();
        break;
      case 3:
        this.playerView.onKeyReleased();
        break;
      case 4:
        this.libraryView.flushKey();
        break;
      case 5:
        this.portalView.flushCommand();
        break;
    } 
    // Clears the pressed volume button image.
    GlobalState.pressedVolumeButton = 0;
  }
  
  /**
   * Taps inside the left or right soft-key rectangle act as -6 or -7 presses; other taps are
   * ignored.
   */
  protected final void pointerPressed(int x, int y) {
    if (AppUtils.isPointInRect(GlobalState.leftRect, x, y)) {
      keyPressed(-6);
      return;
    } 
    if (AppUtils.isPointInRect(GlobalState.rightRect, x, y))
      keyPressed(-7); 
  }
  
  protected final void pointerReleased(int x, int y) {
    if (AppUtils.isPointInRect(GlobalState.leftRect, x, y)) {
      keyReleased(-6);
      return;
    } 
    if (AppUtils.isPointInRect(GlobalState.rightRect, x, y))
      keyReleased(-7); 
  }
  
  /**
   * Acts only when the id changes: it hides the outgoing view, shows the incoming one, publishes
   * the id in GlobalState and flags a full repaint. Screen 2 has no show call; instead it attaches
   * the menu to lyricsView, loads the default key map and sets the lyric alignment.
   */
  public final void setScreen(int nextScreenId) {
    if (nextScreenId != this.screenState) {
      switch (this.screenState) {
        case 1:
          this.splashView.dispose();
          break;
        case 2:
          this.lyricsView.hide();
          break;
        case 3:
          this.playerView.hide();
          break;
        case 4:
          this.libraryView.hide();
          break;
        case 5:
          this.portalView.deactivate();
          break;
      } 
      switch (nextScreenId) {
        case 1:
          this.splashView.start();
          break;
        case 2:
          GlobalState.menuRenderer.setListener(this.lyricsView);
          GlobalState.menuRenderer.load(GlobalState.keyMapDefault, Resources.menuLayout[0]);
          LyricRenderer.setAlignMode(GlobalState.lyricAlignMode);
          break;
        case 3:
          this.playerView.show();
          break;
        case 4:
          this.libraryView.show();
          break;
        case 5:
          this.portalView.activate();
          break;
      } 
      this.screenState = nextScreenId;
      GlobalState.currentScreen = this.screenState;
      GlobalState.needsFullRepaint = true;
    } 
  }
  
  /**
   * Does nothing while a slide is already running; otherwise it starts half a screen away on the
   * side given by the direction.
   */
  private void startSlide(boolean left) {
    if (!this.slideActive) {
      this.slideLeft = left;
      this.slideX = left ? -(this.screenWidth >> 1) : (this.screenWidth >> 1);
      this.slideY = 0;
      this.slideActive = true;
    } 
  }
  
  /**
   * Handles only dialogs titled with one of four strings. Confirm (-6 or -5) and cancel (-7) each
   * pop the dialog first, then act according to which menuItems text the prompt's toString
   * matches.
   */
  public final void onDialogKey(AlertDialog prompt, int key) {
    String title = prompt.getTitle();
    if (!title.equals(GlobalState.uiStrings[35]) && !title.equals(GlobalState.uiStrings[54]) && !title.equals(GlobalState.uiStrings[15]) && !title.equals("关于"))
      return; 
    if (prompt.hasConfirm() && (key == -6 || key == -5)) {
      GlobalState.dialogQueue.pop();
      if (prompt.toString().equals(GlobalState.menuItems[8][1])) {
        RecordPrefs.saveSignCheck(false);
      } else if (prompt.toString().equals(GlobalState.menuItems[12][1])) {
        GlobalState.isPlaying = false;
      } else if (prompt.toString().equals(GlobalState.menuItems[7][1])) {
        showLyricSearchForm(this.engine.getCurrentSong());
      } else if (prompt.toString().equals(GlobalState.menuItems[11][1])) {
        // Compares xorKey with buffer element by element; on a full match the splash moves to
        // state 2, otherwise the loop stops.
        boolean matches = true;
        for (int i = 0; i < GlobalState.xorKey.length; i++) {
          if (GlobalState.xorKey[i] != GlobalState.buffer[i]) {
            matches = false;
            break;
          } 
        } 
        if (matches) {
          this.splashView.setState(2);
        } else {
          GlobalState.isPlaying = false;
        } 
      } else if (prompt.toString().equals(GlobalState.menuItems[14][1])) {
        // Clears the offer flag and saves settings before opening the link; if no connection can
        // be made, dialog 9 is queued.
        GlobalState.shouldOfferUcBrowser = false;
        RecordPrefs.savePlayerSettings();
        try {
          StatsReporter.openAdUrl("ucweb");
        } catch (ConnectionNotFoundException e) {
          GlobalState.dialogQueue.addEntry(9);
        } 
      } else if (prompt.toString().equals(GlobalState.menuItems[17][1])) {
        try {
          if (GlobalState.updateUrl != null)
            StatsReporter.openPlatformUrl(GlobalState.updateUrl, KuGouPlayer.instance); 
        } catch (ConnectionNotFoundException e) {
          GlobalState.dialogQueue.addEntry(9);
        } 
        GlobalState.isUpdateOffered = false;
        GlobalState.isUpdateRequired = false;
      } 
    } else if (prompt.hasCancel() && key == -7) {
      GlobalState.dialogQueue.pop();
      if (prompt.toString().equals(GlobalState.menuItems[8][1])) {
        RecordPrefs.saveSignCheck(true);
      } else if (prompt.toString().equals(GlobalState.menuItems[14][1])) {
        GlobalState.shouldOfferUcBrowser = false;
        RecordPrefs.savePlayerSettings();
        try {
          // Cancelling the same prompt still runs the pending action chosen by pendingLinkType 0
          // to 3.
          switch (GlobalState.pendingLinkType) {
            case 0:
              StatsReporter.openAdUrl(GlobalState.pendingLinkUrl);
              break;
            case 1:
              StatsReporter.openAdviceUrl();
              break;
            case 2:
              StatsReporter.startUpdate(204, true);
              break;
            case 3:
              StatsReporter.buildSearchUrl(GlobalState.ringtoneTitle, GlobalState.ringtoneArtist);
              break;
          } 
        } catch (ConnectionNotFoundException e) {
          GlobalState.dialogQueue.addEntry(9);
        } 
      } else if (prompt.toString().equals(GlobalState.menuItems[17][1])) {
        GlobalState.isUpdateOffered = false;
        // Declining an update that is required stops the loop.
        if (GlobalState.isUpdateRequired)
          GlobalState.isPlaying = false; 
      } 
    } 
  }
  
  /**
   * Puts title scrolling back to its starting state.
   */
  public final void resetScroll() {
    this.scrollOffset = 0;
    this.lineOffset = 0;
    this.scrollTick = 0;
    this.lineTimer = 0;
    this.scrollForward = false;
  }
  
  /**
   * Shows a native form with one text field, whose OK and back commands are handled by
   * PlaylistNameListener along with the song.
   */
  public final void showNewPlaylistForm(String prompt, Song song) {
    this.form = new Form(prompt);
    TextField field = new TextField(GlobalState.uiStrings[51], GlobalState.uiStrings[52], 30, TextField.ANY);
    field.addCommand(new Command(GlobalState.uiStrings[17], Command.OK, 0));
    field.addCommand(new Command(GlobalState.uiStrings[53], Command.BACK, 0));
    field.setItemCommandListener(new PlaylistNameListener(this, field, song));
    this.form.append(field);
    resetInputs();
    KuGouPlayer.display.setCurrent(this.form);
  }
  
  public final void showRenamePlaylistForm(String title, String currentName) {
    this.form = new Form(title);
    String initialText = AppUtils.getBaseName(currentName);
    int maxSize = 30;
    // maxSize grows to the name's length so the initial text fits, since TextField rejects initial
    // text longer than maxSize.
    if (initialText != null && initialText.length() >= 30)
      maxSize = initialText.length(); 
    TextField field = new TextField(GlobalState.uiStrings[51], initialText, maxSize, TextField.ANY);
    field.addCommand(new Command(GlobalState.uiStrings[17], Command.OK, 0));
    field.addCommand(new Command(GlobalState.uiStrings[53], Command.BACK, 0));
    field.setItemCommandListener(new PlaylistRenameListener(this, field, currentName));
    this.form.append(field);
    resetInputs();
    KuGouPlayer.display.setCurrent(this.form);
  }
  
  public final void showRenameSongForm(String title, Song song) {
    if (song == null)
      return; 
    this.form = new Form(title);
    int maxSize = 30;
    if (song.getBaseName() != null && song.getBaseName().length() >= 30)
      maxSize = song.getBaseName().length(); 
    TextField field = new TextField(GlobalState.uiStrings[51], song.getBaseName(), maxSize, TextField.ANY);
    field.addCommand(new Command(GlobalState.uiStrings[17], Command.OK, 0));
    field.addCommand(new Command(GlobalState.uiStrings[53], Command.BACK, 0));
    field.setItemCommandListener(new SongRenameListener(this, field, song));
    this.form.append(field);
    resetInputs();
    KuGouPlayer.display.setCurrent(this.form);
  }
  
  /**
   * Hides the player and library views and clears all key state, so a key held while the form
   * appears is not later taken as a click or repeat.
   */
  private void resetInputs() {
    this.playerView.hide();
    this.libraryView.hide();
    this.justPressedKey = 0;
    this.pressedKey = 0;
    this.clickedKey = 0;
    this.repeatKey = 0;
    this.holdTicks = 0;
  }
  
  public final void showSleepTimerPicker() {
    GlobalState.isSleepTimerDialogOpen = true;
    // Digits are reloaded from the current time only when the timer is off; otherwise the last
    // chosen time is kept. For example, 9:05 gives 0 9 0 5.
    if (!GlobalState.selectionFlags[16]) {
      Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
      this.timeDigits = new int[4];
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      if (hour < 10) {
        this.timeDigits[0] = 0;
        this.timeDigits[1] = hour;
      } else {
        this.timeDigits[0] = hour / 10;
        this.timeDigits[1] = hour % 10;
      } 
      int minute = calendar.get(Calendar.MINUTE);
      if (minute < 10) {
        this.timeDigits[2] = 0;
        this.timeDigits[3] = minute;
      } else {
        this.timeDigits[2] = minute / 10;
        this.timeDigits[3] = minute % 10;
      } 
    } 
  }
  
  public final void showLyricSearchForm(Song song) {
    Form form = new Form(GlobalState.uiStrings[57]);
    // The title falls back to the base name and the artist to the album. Both are trimmed, and
    // each field size grows past 30 to fit its text.
    String title = song.getTitle();
    if (title == null)
      title = song.getBaseName(); 
    if (title != null)
      title = title.trim(); 
    int length = 30;
    if (title != null && title.length() >= 30)
      length = title.length(); 
    TextField titleField = new TextField(GlobalState.uiStrings[58], title, length, TextField.ANY);
    form.append(titleField);
    String artist = song.getArtist();
    if (artist == null)
      artist = song.getAlbum(); 
    if (artist != null)
      artist = artist.trim(); 
    length = 30;
    if (artist != null && artist.length() >= 30)
      length = artist.length(); 
    TextField artistField = new TextField(GlobalState.uiStrings[59], artist, length, TextField.ANY);
    form.append(artistField);
    form.addCommand(new Command(GlobalState.uiStrings[17], Command.OK, 0));
    form.addCommand(new Command(GlobalState.uiStrings[53], Command.BACK, 0));
    form.setCommandListener(new SearchRequest(this, song, titleField, artistField));
    resetInputs();
    KuGouPlayer.display.setCurrent(form);
  }
  
  private void drawVolumeBar(Graphics graphics) {
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    // Nothing is drawn until the loop has loaded the volume images.
    if (!GlobalState.isVolumeShown || GlobalState.needsVolumeImages == true)
      return; 
    AppUtils.drawImage(Resources.volumeSprite, Resources.volumeSpritePos[0], Resources.volumeSpritePos[1], graphics);
    // Lit segments round up: with 10 segments the scale is 10, so volume 35 lights 4.
    int scale = 100 / Resources.volumeBarLayout[0];
    int segments = GlobalState.volume / scale + ((GlobalState.volume % scale != 0) ? 1 : 0);
    int spacing = Resources.volumeBarLayout[1];
    for (int i = 0; i < Resources.volumeBarLayout[0]; i++) {
      if (segments > i) {
        // volumeBarLayout[6] equal to 0 lays the segments out horizontally; any other value stacks
        // them upward.
        if (Resources.volumeBarLayout[6] == 0) {
          graphics.drawImage(Resources.volumeSegments[1], Resources.volumeBarLayout[4] + i * spacing, Resources.volumeBarLayout[5], 20);
        } else {
          graphics.drawImage(Resources.volumeSegments[1], Resources.volumeBarLayout[4], Resources.volumeBarLayout[5] - i * spacing, 20);
        } 
      } else if (Resources.volumeBarLayout[6] == 0) {
        graphics.drawImage(Resources.volumeSegments[0], Resources.volumeBarLayout[2] + i * spacing, Resources.volumeBarLayout[3], 20);
      } else {
        graphics.drawImage(Resources.volumeSegments[0], Resources.volumeBarLayout[2], Resources.volumeBarLayout[3] - i * spacing, 20);
      } 
    } 
    int upImageIndex = 0, downImageIndex = 0;
    // pressedVolumeButton 1 selects the pressed down image, index 3, and 2 selects the pressed up
    // image, index 1.
    switch (GlobalState.pressedVolumeButton) {
      case 0:
        downImageIndex = 2;
        upImageIndex = 0;
        break;
      case 1:
        downImageIndex = 3;
        upImageIndex = 0;
        break;
      case 2:
        downImageIndex = 2;
        upImageIndex = 1;
        break;
    } 
    // The vertical layout swaps which button image goes to each position.
    if (Resources.volumeBarLayout[6] == 0) {
      graphics.drawImage(Resources.volumeButtons[downImageIndex], Resources.volumeButtonPos[0], Resources.volumeButtonPos[1], 20);
      graphics.drawImage(Resources.volumeButtons[upImageIndex], Resources.volumeButtonPos[2], Resources.volumeButtonPos[3], 20);
    } else {
      graphics.drawImage(Resources.volumeButtons[upImageIndex], Resources.volumeButtonPos[0], Resources.volumeButtonPos[1], 20);
      graphics.drawImage(Resources.volumeButtons[downImageIndex], Resources.volumeButtonPos[2], Resources.volumeButtonPos[3], 20);
    } 
  }
  
  /**
   * Draws the panel and its title, then a grid of two rows of four swatches with a white frame
   * around themeIndex. Spacing is 35 by 30 below width 200 and 50 by 40 otherwise.
   */
  private void drawColorPicker(Graphics graphics, int offsetLeft, int offsetTop) {
    graphics.drawRGB(Resources.panel.getPixels(), 0, Resources.panel.getWidth(), offsetLeft, offsetTop, Resources.panel.getWidth(), Resources.panel.getHeight(), true);
    graphics.setFont(Resources.fonts[Resources.colorLayout[0]]);
    graphics.setColor((GlobalState.isSoundOn == false) ? 16777215 : Resources.colorLayout[1]);
    graphics.drawString("更换颜色", Resources.colorLayout[5], Resources.colorLayout[6], Resources.colorLayout[7]);
    if (this.screenWidth < 200) {
      offsetTop += 30;
    } else {
      offsetTop += 50;
    } 
    for (int j = 0; j < 2; j++) {
      if (this.screenWidth < 200) {
        offsetLeft = 20;
      } else {
        offsetLeft = 30;
      } 
      for (int i = 0; i < 4; i++) {
        graphics.drawImage(Resources.colorSwatches[(j << 2) + i], offsetLeft, offsetTop, 20);
        if ((j << 2) + i == GlobalState.themeIndex) {
          graphics.setColor(16777215);
          graphics.drawRect(offsetLeft + 1, offsetTop + 1, 25, 25);
        } 
        if (this.screenWidth < 200) {
          offsetLeft += 35;
        } else {
          offsetLeft += 50;
        } 
      } 
      if (this.screenWidth < 200) {
        offsetTop += 30;
      } else {
        offsetTop += 40;
      } 
    } 
  }
  
  /**
   * Paints the current frame and then the applying splash, so the splash is visible before
   * ThemeUtil.applyTheme blocks. The time taken is kept in lastTickTime; afterwards the flag is
   * cleared, a full repaint is requested and the swatches are released.
   */
  private void applyTheme() {
    repaint();
    serviceRepaints();
    GlobalState.needsThemeSplash = true;
    repaint();
    serviceRepaints();
    try {
      Thread.sleep(5L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    } 
    GlobalState.lastTickTime = System.currentTimeMillis();
    ThemeUtil.applyTheme(GlobalState.themeIndex);
    GlobalState.lastTickTime = System.currentTimeMillis() - GlobalState.lastTickTime;
    if (this.screenState == 4)
      GlobalState.needsContentRepaint = true; 
    GlobalState.needsThemeApply = false;
    GlobalState.needsFullRepaint = true;
    Resources.releaseSwatches();
  }
  
  /**
   * Only the library view is refreshed; the other screens do nothing here.
   */
  public final void refreshActiveView() {
    switch (this.screenState) {
      case 2:
        return;
      case 3:
        return;
      case 4:
        this.libraryView.refresh();
        break;
    } 
  }
  
  /**
   * Draws the active view into the back buffer and flags a content repaint; paint uses this while
   * the browser menu is open.
   */
  public final void redrawCurrent() {
    GlobalState.needsContentRepaint = true;
    renderScreen(this.bufferGraphics);
  }
  
  /**
   * Static accessors let the listener classes reach this canvas's private members.
   */
  static PlaylistManager getEngine(MainCanvas canvas) {
    return canvas.engine;
  }
  
  static MusicBrowser getLibraryView(MainCanvas canvas) {
    return canvas.libraryView;
  }
  
  static Command getOkCommand(MainCanvas canvas) {
    return canvas.okCommand;
  }
  
  static Command getContinueCommand(MainCanvas canvas) {
    return canvas.continueCommand;
  }
  
  static Command getExitCommand(MainCanvas canvas) {
    return canvas.exitCommand;
  }
  
  static Command getSendCommand(MainCanvas canvas) {
    return canvas.sendCommand;
  }
  
  static Command getBackCommand(MainCanvas canvas) {
    return canvas.backCommand;
  }
  
  static TextBox getTextBox(MainCanvas canvas) {
    return canvas.textBox;
  }
  
  static TextField getInputField(MainCanvas canvas) {
    return canvas.inputField;
  }
  
  static Form getForm(MainCanvas canvas) {
    return canvas.form;
  }
  
  static Alert getAlert(MainCanvas canvas) {
    return canvas.alert;
  }
}
