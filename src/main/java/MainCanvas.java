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

public final class MainCanvas extends Canvas implements Runnable, ProgressListener {
  private KuGouPlayer midlet;
  
  String messageText;
  
  String recipientNumber;
  
  private int scrollDelay;
  
  private int scrollStep;
  
  private boolean scrollForward;
  
  private int scrollTick;
  
  private int scrollOffset;
  
  private int lineOffset;
  
  private int lineIndex;
  
  private int lineTimer;
  
  private String currentLyric;
  
  private int[] timeDigits;
  
  private int digitCursor;
  
  private int screenWidth;
  
  private int screenHeight;
  
  private int screenState;
  
  private boolean navPending;
  
  private int navDirection;
  
  private Graphics paintGraphics;
  
  private Image backBuffer;
  
  private Graphics bufferGraphics;
  
  private PlaylistManager engine;
  
  private SplashScreen splashView;
  
  private ListView listView;
  
  private PlayerView lyricView;
  
  private MusicBrowser settingsView;
  
  private MenuController aboutView;
  
  private Form form;
  
  private TextField inputField;
  
  private TextBox textBox;
  
  private Alert alert;
  
  private Command okCommand;
  
  private Command continueCommand;
  
  private Command backCommand;
  
  private Command sendCommand;
  
  private Command exitCommand;
  
  private boolean slideActive;
  
  private boolean slideLeft;
  
  private int slideX;
  
  private int slideY;
  
  private int pressedKey;
  
  private int heldKey;
  
  private int releasedKey;
  
  private int pendingKey;
  
  private int releasedPending;
  
  private int holdTicks;
  
  private boolean keyActionPending;
  
  public MainCanvas() {
    this.scrollDelay = 20;
    this.scrollStep = 1;
    this.midlet = KuGouPlayer.instance;
    setFullScreenMode(true);
    GlobalState.currentIndex = this.screenWidth = getWidth();
    GlobalState.totalCount = this.screenHeight = getHeight();
    if (GlobalState.currentIndex >= 240 && GlobalState.totalCount >= 320) {
      GlobalState.currentLyric = "max";
    } else {
      GlobalState.currentLyric = "mid";
    } 
    this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
    this.bufferGraphics = this.backBuffer.getGraphics();
    this.engine = new PlaylistManager();
    GlobalState.primaryStream = new LyricRenderer();
    GlobalState.secondaryStream = new SingerImageLoader();
    GlobalState.playerEngine = new BgImageLoader();
    this.splashView = new SplashScreen(this.engine);
    this.listView = new ListView(this.engine);
    this.lyricView = new PlayerView(this.engine);
    this.settingsView = new MusicBrowser(this.engine);
    this.aboutView = new MenuController();
    GlobalState.songList = new MessageQueue(this);
    GlobalState.displayView = new MenuRenderer("主菜单");
    setScreen(1);
    GlobalState.isFullScreen = false;
    GlobalState.rowCount = 0;
    (new Thread(this)).start();
  }
  
  public final void run() {
    GlobalState.isPlaying = true;
    while (GlobalState.isPlaying) {
      long startMillis = System.currentTimeMillis();
      // Sleep timer: leave the loop once the configured time of day is reached
      if (GlobalState.isConnected)
        if (!GlobalState.isDownloading) {
          if (GlobalState.lastUpdateTime <= AppUtils.getSecondsOfDay())
            break; 
        } else if (GlobalState.lastUpdateTime > AppUtils.getSecondsOfDay()) {
          GlobalState.isDownloading = false;
        }  
      // A held 4 or 6 key was released: apply the accumulated seek position
      if (this.releasedPending != 0) {
        switch (this.keyActionPending ? this.releasedPending : 0) {
          case 52:
            if (!GlobalState.isLoading)
              this.engine.play(); 
            this.engine.seekTo(GlobalState.lastSeekTime);
            if (!GlobalState.isLoading) {
              if (GlobalState.progressValue == 2)
                this.engine.pause(); 
            } else if (GlobalState.progressValue == 1) {
              this.engine.play();
            } 
            GlobalState.lastSeekTime = -1L;
            this.keyActionPending = false;
            GlobalState.primaryStream.reset();
            GlobalState.progressValue = 0;
            break;
          case 54:
            if (!GlobalState.isLoading)
              this.engine.play(); 
            this.engine.seekTo(GlobalState.lastSeekTime);
            if (!GlobalState.isLoading) {
              if (GlobalState.progressValue == 2)
                this.engine.pause(); 
            } else if (GlobalState.progressValue == 1) {
              this.engine.play();
            } 
            GlobalState.lastSeekTime = -1L;
            this.keyActionPending = false;
            GlobalState.progressValue = 0;
            break;
        } 
        this.releasedPending = 0;
      } 
      if (this.heldKey != 0)
        this.heldKey = 0; 
      if (this.pressedKey != 0) {
        // A key held long enough turns into a repeating key
        if (this.holdTicks++ > GlobalState.listMode) {
          synchronized (this) {
            this.pendingKey = this.pressedKey;
            this.pressedKey = 0;
          }
        } 
      } else if (this.releasedKey != 0) {
        switch (this.releasedKey) {
          case 52:
            if (GlobalState.isReady || GlobalState.isMuted || GlobalState.isActive || GlobalState.isChanged || GlobalState.displayView.isActive())
              break; 
            if (!GlobalState.isKeyLocked) {
              if (this.screenState == 3) {
                GlobalState.hasLyrics = true;
                GlobalState.isTimerOn = false;
                repaint();
              } 
              this.engine.playPrevious();
            } 
            break;
          case 54:
            if (GlobalState.isReady || GlobalState.isMuted || GlobalState.isActive || GlobalState.isChanged || GlobalState.displayView.isActive())
              break; 
            if (!GlobalState.hasLyrics) {
              if (this.screenState == 3) {
                GlobalState.isKeyLocked = true;
                GlobalState.isTimerOn = false;
                repaint();
              } 
              this.engine.playNext();
            } 
            break;
        } 
        this.releasedKey = 0;
      } else if (this.pendingKey != 0) {
        if (!this.slideActive && GlobalState.taskState == 0) {
          if (GlobalState.songList.hasEntries()) {
            GlobalState.songList.dispatchKey(this.pendingKey);
          } else if (GlobalState.isSelected) {
            if (this.pendingKey == -1) {
              GlobalState.menuScreen.startScroll();
            } else if (this.pendingKey == -2) {
              GlobalState.menuScreen.stopScroll();
            } 
          } else if (GlobalState.isChanged) {
            if (this.pendingKey == -3) {
              this.digitCursor = Math.max(0, this.digitCursor - 1);
            } else if (this.pendingKey == -4) {
              this.digitCursor = Math.min(this.timeDigits.length - 1, this.digitCursor + 1);
            } else if (this.pendingKey == -1) {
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
            } else if (this.pendingKey == -2) {
              this.timeDigits[this.digitCursor] = Math.max(0, this.timeDigits[this.digitCursor] - 1);
            } 
          } else if (GlobalState.isFullScreen) {
            if ((this.screenState == 4) ? (!(this.pendingKey != -37 && this.pendingKey != 56)) : (!(this.pendingKey != -2 && this.pendingKey != -37 && this.pendingKey != 56))) {
              GlobalState.maxItems = Math.max(0, GlobalState.maxItems - 10);
              this.engine.setVolume(GlobalState.maxItems);
              GlobalState.selectedRow = 1;
            } else if ((this.screenState == 4) ? ((this.pendingKey == -36 || this.pendingKey == 50)) : ((this.pendingKey == -1 || this.pendingKey == -36 || this.pendingKey == 50))) {
              GlobalState.maxItems = Math.min(100, GlobalState.maxItems + 10);
              this.engine.setVolume(GlobalState.maxItems);
              GlobalState.selectedRow = 2;
            } 
          } else if (!GlobalState.displayView.isActive()) {
            // Holding 4 or 6 moves the seek position by four seconds per tick
            if (this.pendingKey == 52) {
              if (GlobalState.progressValue == 0) {
                GlobalState.progressValue = 2;
                if (this.engine.isPlaying()) {
                  GlobalState.progressValue = 1;
                  this.engine.pause();
                } 
              } 
              if (this.screenState == 3) {
                GlobalState.hasLyrics = true;
                GlobalState.isTimerOn = false;
              } 
              this.keyActionPending = true;
              if (GlobalState.lastSeekTime == -1L)
                GlobalState.lastSeekTime = this.engine.getPosition(); 
              GlobalState.lastSeekTime -= 4000000L;
              if (GlobalState.lastSeekTime < 0L)
                GlobalState.lastSeekTime = 0L; 
              GlobalState.elapsedMillis = this.engine.getPosition();
            } else if (this.pendingKey == 54) {
              if (GlobalState.progressValue == 0) {
                GlobalState.progressValue = 2;
                if (this.engine.isPlaying()) {
                  GlobalState.progressValue = 1;
                  this.engine.pause();
                } 
              } 
              if (this.screenState == 3) {
                GlobalState.isKeyLocked = true;
                GlobalState.isTimerOn = false;
              } 
              this.keyActionPending = true;
              if (GlobalState.lastSeekTime == -1L)
                GlobalState.lastSeekTime = this.engine.getPosition(); 
              GlobalState.lastSeekTime += 4000000L;
              if (GlobalState.lastSeekTime > this.engine.getDuration())
                GlobalState.lastSeekTime = this.engine.getDuration(); 
            } 
          } 
        } 
      } 
      
      if (GlobalState.isPlaying) {
        if (this.screenState != 1) {
          if (GlobalState.isNetworkOk && 
            GlobalState.totalBytes++ > 3L) {
            GlobalState.lastTickTime = System.currentTimeMillis() - GlobalState.lastTickTime;
            PlaylistManager engineRef = this.engine;
            Song song = this.engine.getCurrentSong();
            if (song != null && AppUtils.microsToSeconds(song.getDuration()) >= 60L) {
              GlobalState.isWaiting = true;
              GlobalState.primaryStream.fetchLyric(song, engineRef.getDuration(), GlobalState.bufferSize, 0);
              if (GlobalState.retryCount == 0 && !GlobalState.isOnline)
                GlobalState.secondaryStream.startLoad(engineRef, song, false); 
            } 
            GlobalState.isNetworkOk = false;
          } 
          if (GlobalState.isHoldingKey)
            applyTheme(); 
          if (GlobalState.isShowingMenu) {
            GlobalState.isShowingMenu = false;
            this.continueCommand = new Command("继续", 1, 0);
            this.backCommand = new Command("返回", 2, 0);
            this.sendCommand = new Command("发送", 4, 0);
            this.exitCommand = new Command("退出", 7, 0);
            this.okCommand = new Command("确定", 4, 0);
            this.alert = new Alert(null);
            this.alert.addCommand(this.okCommand);
            this.alert.setCommandListener(new BackCommandListener(this));
            this.textBox = new TextBox("内容:", "手机酷狗2千色版盛大发布,有空试试http://download.example/down", 100, 0);
            this.textBox.addCommand(this.continueCommand);
            this.textBox.addCommand(this.exitCommand);
            this.textBox.setCommandListener(new MenuCommandListener(this));
            this.inputField = new TextField("请输入手机号:", null, 15, 3);
            this.form = new Form("收件人");
            this.form.addCommand(this.sendCommand);
            this.form.addCommand(this.backCommand);
            this.form.setCommandListener(new SmsFormListener(this));
            this.form.append(this.inputField);
            KuGouPlayer.display.setCurrent(this.textBox);
          } 
          if (GlobalState.isEnabled) {
            GlobalState.isEnabled = false;
            Resources.advanceItem();
          } 
          if (GlobalState.isPending) {
            GlobalState.isPending = false;
            Resources.retreatItem();
          } 
          if (GlobalState.isExiting && GlobalState.isPausedByCall) {
            GlobalState.isPausedByCall = false;
            Resources.defaultBackground = null;
            Resources.fallbackBackground = null;
            GlobalState.secondaryStream.resetState(false);
            Resources.reloadBackground();
            GlobalState.isBusy = true;
          } 
          if (!GlobalState.isExiting && Resources.aboutImages != null) {
            Resources.prepareOverlay();
            GlobalState.secondaryStream.loadSingerImage(this.engine.getCurrentSong());
            if (!GlobalState.secondaryStream.isImageLoaded())
              Resources.setError(false); 
          } 
          if (GlobalState.isWaiting) {
            if (GlobalState.primaryStream.isIdle() && GlobalState.secondaryStream.isIdle()) {
              GlobalState.isWaiting = false;
              boolean needToShowLoadingStatus = false;
              GlobalState.pendingTasks = new Vector();
              if (!GlobalState.primaryStream.isEnabled() && GlobalState.statusText != "") {
                GlobalState.pendingTasks.addElement(GlobalState.statusText);
                needToShowLoadingStatus = true;
              } 
              if (!GlobalState.secondaryStream.isImageLoaded() && GlobalState.errorText != "") {
                GlobalState.pendingTasks.addElement(GlobalState.errorText);
                needToShowLoadingStatus = true;
              } 
              if (needToShowLoadingStatus) {
                GlobalState.requestCount = 0;
                GlobalState.maxPages = 0;
              } 
            } 
          } else if (GlobalState.pendingTasks != null && GlobalState.requestCount < GlobalState.pendingTasks.size()) {
            if (GlobalState.requestCount == 0 || GlobalState.maxPages++ >= 30) {
              AppUtils.startTipTimer((String)GlobalState.pendingTasks.elementAt(GlobalState.requestCount++), 30);
              GlobalState.maxPages = 0;
            } 
          } 
          GlobalState.elapsedMillis = Math.max(GlobalState.elapsedMillis, this.engine.getPosition());
          if (this.screenState == 2 && GlobalState.lastKey == 0 || GlobalState.lastKey == 1)
            DeviceControl.setLights(0, 80); 
          if (GlobalState.isFinished)
            AppUtils.tickTip(); 
          if (GlobalState.isFullScreen && 
            GlobalState.rowCount++ > 30) {
            if (this.engine.isPlaying())
              GlobalState.maxItems = this.engine.getVolume(); 
            GlobalState.rowCount = 0;
            GlobalState.isPending = true;
            GlobalState.isFullScreen = false;
          } 
          if (this.navPending) {
            renderScreen(this.bufferGraphics);
            switch (this.screenState) {
              case 2:
                if (this.navDirection == 0) {
                  if (GlobalState.isLocked) {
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
                if (GlobalState.isLocked) {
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
            int distance = (GlobalState.currentIndex >> 1) / GlobalState.sortMode;
            int lastSlideX = 0;
            int lastSlideY = 0;
            lastSlideX = distance;
            if (this.slideActive)
              if (this.slideLeft) {
                this.slideX -= lastSlideX;
                this.slideY -= lastSlideY;
                if (this.slideX < -this.screenWidth || this.slideY < -this.screenHeight) {
                  this.slideActive = false;
                  GlobalState.isMuteOn = true;
                  GlobalState.isBusy = true;
                } 
              } else {
                this.slideX += lastSlideX;
                this.slideY += lastSlideY;
                if (this.slideX > this.screenWidth || this.slideY > this.screenHeight) {
                  this.slideActive = false;
                  GlobalState.isMuteOn = true;
                  GlobalState.isBusy = true;
                } 
              }  
            repaint();
            serviceRepaints();
          } 
          if (this.screenState != 1 && !this.keyActionPending)
            GlobalState.primaryStream.updateTime(this.engine.getPosition()); 
        } 
        switch (this.screenState) {
          case 1:
            this.splashView.tick();
            break;
          case 2:
            this.listView.update();
            break;
          case 3:
            this.lyricView.update();
            break;
          case 4:
            this.settingsView.tick();
            break;
          case 5:
            this.aboutView.update();
            break;
        } 
      } 
      repaint();
      long elapsed = System.currentTimeMillis() - startMillis;
      try {
        if (elapsed < (1000 / GlobalState.listStyle)) {
          Thread.sleep((1000 / GlobalState.listStyle) - elapsed);
          continue;
        } 
        Thread.sleep(5L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      } 
    } 
    if (GlobalState.isSoundOn) {
      RecordPrefs.savePlayerSettings();
      RecordPrefs.saveListState(this.engine.getPosition());
      GlobalState.primaryStream.release();
      GlobalState.primaryStream.onTimeout();
      GlobalState.secondaryStream.cancel();
      GlobalState.secondaryStream.closeConnection();
      GlobalState.playerEngine.cancel();
      this.engine.stop();
    } 
    this.midlet.exit();
  }
  
  public final void paint(Graphics graphics) {
    if (!GlobalState.isPlaying)
      return; 
    if (this.paintGraphics == null)
      this.paintGraphics = graphics; 
    if (this.paintGraphics == null)
      return; 
    GlobalState.isTimerOn = true;
    this.paintGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    if (GlobalState.isDirty) {
      GlobalState.isDirty = false;
      int x = this.screenWidth - Resources.splashSprite.getWidth() >> 1;
      int y = this.screenHeight - Resources.splashSprite.getHeight() >> 1;
      this.paintGraphics.drawRGB(Resources.splashSprite.getPixels(), 0, Resources.splashSprite.getWidth(), x, y, Resources.splashSprite.getWidth(), Resources.splashSprite.getHeight(), true);
      y += Resources.splashSprite.getHeight() - Resources.colorSwatches[GlobalState.volumeStep].getHeight() >> 1;
      this.paintGraphics.drawImage(Resources.colorSwatches[GlobalState.volumeStep], x + 10, y, 20);
      return;
    } 
    if (GlobalState.isExiting) {
      Graphics g = this.paintGraphics;
      if (Resources.aboutImages != null) {
        if (GlobalState.isBusy) {
          GlobalState.isBusy = false;
          g.setColor(16777215);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);
          g.drawImage(Resources.aboutImages[8], 0, 0, 20);
          switch (GlobalState.lyricLineIndex) {
            case 0:
              g.drawImage(Resources.aboutImages[0], this.screenWidth >> 1, 3, 17);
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
          int dotX = 72;
          int dotY = 35;
          if (this.screenWidth < 200) {
            dotX = 58;
            dotY = 25;
          } 
          for (int i = 0; i < 3; i++) {
            if (i == GlobalState.lyricLineIndex) {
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
          switch (GlobalState.lyricLineIndex) {
            case 0:
              g.drawImage(Resources.aboutImages[7], this.screenWidth >> 1, (this.screenWidth < 200) ? 50 : 60, 17);
              break;
            case 1: {
              int maxWidth = 0;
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
        g.fillRect(Resources.closeButtonPos[0], Resources.closeButtonPos[1], Resources.closeButton.getWidth(), Resources.closeButton.getHeight());
        AppUtils.drawImage(Resources.closeButton, Resources.closeButtonPos[0], Resources.closeButtonPos[1], g);
      } 
    } else if (this.slideActive) {
      if (GlobalState.isBusy) {
        GlobalState.isBusy = false;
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
      if (GlobalState.isBusy) {
        GlobalState.isBusy = false;
        renderBuffer(this.bufferGraphics);
        if (GlobalState.isLooping)
          redrawCurrent(); 
      } 
      if (!GlobalState.isLooping && !GlobalState.isMuteOn && (this.screenState == 4 || this.screenState == 5)) {
        int[] clipRect = null;
        switch (this.screenState) {
          case 4:
            clipRect = this.settingsView.getList().getItemBounds(this.settingsView.getList().getSelectedIndex(), Resources.listLayout[5], Resources.listLayout[6]);
            break;
          case 5:
            clipRect = this.aboutView.getMenu().getItemBounds(this.aboutView.getMenu().getSelectedIndex(), Resources.listLayout[5], Resources.listLayout[6]);
            break;
        } 
        if (clipRect != null)
          this.paintGraphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]); 
        this.paintGraphics.drawImage(this.backBuffer, 0, 0, 20);
        this.paintGraphics.setClip(Resources.closeButtonPos[0], Resources.closeButtonPos[1], Resources.closeButton.getWidth(), Resources.closeButton.getHeight());
      } 
      this.paintGraphics.drawImage(this.backBuffer, 0, 0, 20);
      if (!GlobalState.isLooping)
        renderScreen(this.paintGraphics); 
      GlobalState.isMuteOn = false;
    } 
    this.paintGraphics.setColor(65280);
    this.paintGraphics.drawString("耗时:" + GlobalState.lastTickTime, 5, 40, 20);
    if (this.screenState == 1) {
      if (GlobalState.songList.hasEntries()) {
        GlobalState.isMuteOn = true;
        GlobalState.songList.paint(this.paintGraphics, 0, 90, Resources.panel.getWidth(), Resources.panel.getHeight());
      } 
      return;
    } 
    this.paintGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    Graphics g = this.paintGraphics;
    if (!GlobalState.isExiting) {
      if (GlobalState.isShowingLyric) {
        GlobalState.isMuteOn = true;
        int x;
        int y;
        if (GlobalState.dragState == 2) {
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
        switch (GlobalState.viewMode) {
          case 0:
            g.drawImage(Resources.lyricFramesA[GlobalState.maxPages / 2 % Resources.lyricFramesA.length], x, y, 20);
            break;
          case 1:
            g.drawImage(Resources.lyricFramesB[GlobalState.maxPages / 2 % Resources.lyricFramesB.length], x, y, 20);
            break;
          case 2:
            g.drawImage(Resources.lyricFramesC[GlobalState.maxPages / 2 % Resources.lyricFramesC.length], x, y, 20);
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
    if (!GlobalState.isMuted && !GlobalState.isSelected) {
      if (!GlobalState.isChanged && !GlobalState.isActive && !GlobalState.isReady && !GlobalState.songList.hasEntries()) {
        if (GlobalState.isShuffle) {
          g.drawImage(Resources.buttonIcons[4], Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
          g.drawImage(Resources.buttonIcons[2], this.screenWidth - Resources.buttonIcons[2].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
        } else if (GlobalState.isExiting) {
          g.drawImage(Resources.buttonIcons[3], this.screenWidth - Resources.buttonIcons[3].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
        } else if (!GlobalState.displayView.isActive()) {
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
                if (this.settingsView.getLevel() != 1) {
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
    if (GlobalState.isFinished) {
      GlobalState.frameRate = 0;
      g.setColor(Resources.colorLayout[2]);
      g.drawString(GlobalState.currentTitle, Resources.clockPos[0], Resources.clockPos[1], 33);
    } else if (this.engine.getCurrentList() != null && 
      GlobalState.frameRate++ == 300) {
      GlobalState.frameRate = 0;
      AppUtils.startTipTimer(GlobalState.songTitles[10], 50);
    } else {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(16777215);
      g.drawString(AppUtils.getCurrentTimeString(), Resources.clockPos[0], Resources.clockPos[1], 33);
    } 
    GlobalState.displayView.paint(this.paintGraphics, 0, this.screenHeight - Resources.closeButton.getHeight(), Resources.menuLayout[3], 1);
    if (GlobalState.songList.hasEntries()) {
      GlobalState.isMuteOn = true;
      GlobalState.songList.paint(this.paintGraphics, Resources.colorLayout[3], Resources.colorLayout[4], Resources.panel.getWidth(), Resources.panel.getHeight());
      return;
    } 
    if (GlobalState.isReady) {
      GlobalState.isMuteOn = true;
      this.settingsView.paintAlert(this.paintGraphics);
      return;
    } 
    if (GlobalState.isActive) {
      GlobalState.isMuteOn = true;
      this.settingsView.paintChrome(this.paintGraphics);
      return;
    } 
    if (GlobalState.isSelected) {
      GlobalState.isMuteOn = true;
      if (GlobalState.menuScreen != null)
        GlobalState.menuScreen.draw(this.paintGraphics, Resources.alertLayout[4], Resources.alertLayout[5], 25); 
      return;
    } 
    if (GlobalState.isChanged) {
      GlobalState.isMuteOn = true;
      Font font = Resources.fonts[Resources.colorLayout[0]];
      g.setFont(font);
      AppUtils.drawImage(Resources.panel, Resources.alertLayout[4], Resources.alertLayout[5], g);
      g.setColor(16777215);
      g.drawString(GlobalState.uiStrings[56], this.screenWidth >> 1, Resources.alertLayout[5] + font.getHeight() + (30 - font.getHeight() >> 1), 33);
      g.drawImage(Resources.buttonIcons[4], Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
      g.drawImage(Resources.buttonIcons[2], GlobalState.currentIndex - Resources.buttonIcons[4].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
      g.setColor(16777215);
      g.fillRect(Resources.pickerLayout[0], Resources.pickerLayout[1], Resources.pickerLayout[2], Resources.pickerLayout[3]);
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
    if (GlobalState.taskState != 0 || GlobalState.isTaskDone) {
      GlobalState.isMuteOn = true;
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
          if (GlobalState.isTaskDone) {
            if (GlobalState.isPaintReady) {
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
          g.drawString(GlobalState.uiStrings[63] + GlobalState.lineOffset, centerX, countY, 33);
          countY += fontHeight;
          g.drawString(GlobalState.uiStrings[64] + (GlobalState.selectedIndex - GlobalState.prevIndex), centerX, countY, 33);
          lineY = countY + fontHeight;
          g.drawString(GlobalState.uiStrings[65] + (GlobalState.selectedSubIndex - GlobalState.prevSubIndex), centerX, lineY, 33);
          break;
        }
      } 
      g.setClip(panelX, lineY, this.screenWidth, this.screenHeight);
      if (GlobalState.taskState == 1)
        if (GlobalState.isTaskDone) {
          g.drawImage(Resources.buttonIcons[4], Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
        } else {
          g.drawImage(Resources.buttonIcons[2], this.screenWidth - Resources.buttonIcons[2].getWidth() - Resources.softKeyPos[0], Resources.softKeyPos[1], 20);
        }  
      return;
    } 
    if (GlobalState.isMuted) {
      GlobalState.isMuteOn = true;
      this.settingsView.paintProgress(this.paintGraphics);
      return;
    } 
    if (GlobalState.isShuffle)
      drawColorPicker(this.paintGraphics, Resources.colorLayout[3], Resources.colorLayout[4]); 
  }
  
  private void renderBuffer(Graphics graphics) {
    graphics.setColor(0);
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    switch (this.screenState) {
      case 1:
        this.splashView.paint(graphics);
        break;
      case 2: {
        Graphics g = graphics;
        boolean sliding = this.slideActive;
        if (GlobalState.retryCount == 0) {
          if (GlobalState.secondaryStream.getImage() != null) {
            g.drawImage(GlobalState.secondaryStream.getImage(), 0, 0, 20);
          } else if (Resources.fallbackBackground != null) {
            g.drawImage(Resources.fallbackBackground, 0, 0, 20);
          } else if (Resources.defaultBackground != null) {
            g.drawImage(Resources.defaultBackground, 0, 0, 20);
          } 
        } else if (Resources.defaultBackground != null) {
          g.drawImage(Resources.defaultBackground, 0, 0, 20);
        } 
        if (!sliding && GlobalState.backgroundImage != null)
          ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Resources.tileLayout[2], Resources.tileLayout[3], GlobalState.imageX, GlobalState.imageY, 16, 20, Resources.tileLayout[2], Resources.tileLayout[3], Resources.tileLayout[4], Resources.tileLayout[5]); 
        break;
      }
      case 3: {
        Graphics g = graphics;
        boolean sliding = this.slideActive;
        if (GlobalState.retryCount == 0) {
          if (GlobalState.secondaryStream.getImage() != null) {
            g.drawImage(GlobalState.secondaryStream.getImage(), 0, 0, 20);
          } else if (Resources.fallbackBackground != null) {
            g.drawImage(Resources.fallbackBackground, 0, 0, 20);
          } else if (Resources.defaultBackground != null) {
            g.drawImage(Resources.defaultBackground, 0, 0, 20);
          } 
        } else if (Resources.defaultBackground != null) {
          g.drawImage(Resources.defaultBackground, 0, 0, 20);
        } 
        if (!sliding) {
          AppUtils.drawImage(Resources.lyricBackdrop, Resources.backdropPos[0], Resources.backdropPos[1], g);
          g.drawImage(Resources.mainFrames[0], Resources.frameIconPos[0], Resources.frameIconPos[1], 20);
        } 
        break;
      }
      case 4: {
        Graphics g = graphics;
        boolean sliding = this.slideActive;
        if (GlobalState.retryCount == 0) {
          if (GlobalState.secondaryStream.getImage() != null) {
            g.drawImage(GlobalState.secondaryStream.getImage(), 0, 0, 20);
          } else if (Resources.fallbackBackground != null) {
            g.drawImage(Resources.fallbackBackground, 0, 0, 20);
          } else if (Resources.defaultBackground != null) {
            g.drawImage(Resources.defaultBackground, 0, 0, 20);
          } 
        } else if (Resources.defaultBackground != null) {
          g.drawImage(Resources.defaultBackground, 0, 0, 20);
        } 
        if (!sliding && GlobalState.backgroundImage != null)
          ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Resources.tileLayout[2], Resources.tileLayout[3], GlobalState.imageX, GlobalState.imageY, 16, 20, Resources.tileLayout[2], Resources.tileLayout[3], Resources.tileLayout[4], Resources.tileLayout[5]); 
        break;
      }
      case 5: {
        Graphics g = graphics;
        boolean sliding = this.slideActive;
        if (GlobalState.retryCount == 0) {
          if (GlobalState.secondaryStream.isImageLoaded()) {
            g.drawImage(GlobalState.secondaryStream.getImage(), 0, 0, 20);
          } else if (Resources.fallbackBackground != null) {
            g.drawImage(Resources.fallbackBackground, 0, 0, 20);
          } else if (Resources.defaultBackground != null) {
            g.drawImage(Resources.defaultBackground, 0, 0, 20);
          } 
        } else if (Resources.defaultBackground != null) {
          g.drawImage(Resources.defaultBackground, 0, 0, 20);
        } 
        if (!sliding && GlobalState.backgroundImage != null)
          ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Resources.tileLayout[2], Resources.tileLayout[3], GlobalState.imageX, GlobalState.imageY, 16, 20, Resources.tileLayout[2], Resources.tileLayout[3], Resources.tileLayout[4], Resources.tileLayout[5]); 
        break;
      }
    } 
    if (this.screenState != 1) {
      Graphics g = graphics;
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
      AppUtils.drawImage(Resources.closeButton, Resources.closeButtonPos[0], Resources.closeButtonPos[1], graphics);
    } 
  }
  
  private void renderScreen(Graphics g) {
    switch (this.screenState) {
      case 1:
        this.splashView.paintText(g);
        break;
      case 2:
        this.listView.paint(g, this.slideActive);
        break;
      case 3:
        this.lyricView.paint(g, this.slideActive);
        if (GlobalState.isSkinChanged) {
          GlobalState.isSkinChanged = false;
          this.lineOffset = 0;
          this.scrollOffset = 0;
          this.scrollForward = true;
          this.lineTimer = 0;
          this.scrollTick = 0;
          this.lineIndex = 0;
        } 
        if (this.engine.getCurrentSong() != null) {
          String songName = AppUtils.getBaseName(this.engine.getCurrentSong().getPath());
          String trackName = AppUtils.getBaseName(this.engine.getNextSong().getPath());
          String[] rows = new String[3];
          rows[0] = GlobalState.uiStrings[49] + songName;
          rows[1] = GlobalState.uiStrings[50] + trackName;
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
          this.currentLyric = this.engine.getTrackInfo();
        } 
        if (this.currentLyric != null) {
          g.setClip(0, 0, this.screenWidth, this.screenHeight);
          g.setFont(Resources.fonts[Resources.lyricLayout[0]]);
          g.setColor(Resources.lyricLayout[1]);
          g.drawString(this.currentLyric, this.screenWidth - Resources.lyricLayout[2] - Resources.fonts[Resources.lyricLayout[0]].stringWidth(this.currentLyric), Resources.lyricLayout[3], 20);
        } 
        break;
      case 4:
        this.settingsView.paint(g, this.slideActive);
        break;
      case 5:
        this.aboutView.paint(g, this.slideActive);
        break;
    } 
    drawVolumeBar(g);
  }
  
  protected final void showNotify() {
    System.out.println("showNotify");
    GlobalState.isMuteOn = true;
  }
  
  protected final void hideNotify() {
    System.out.println("hideNotify");
    if (GlobalState.isSoundOn && GlobalState.isDragging && this.screenState == 1 && this.splashView.step == 1)
      GlobalState.isVisible = false; 
  }
  
  public final void pauseEngine() {
    KuGouPlayer.started = this.engine.isPlaying();
    this.engine.pause();
  }
  
  public final void resumeEngine() {
    if (KuGouPlayer.started)
      this.engine.play(); 
    GlobalState.isMuteOn = true;
    GlobalState.isBusy = true;
  }
  
  protected final void keyPressed(int nextKeyCode) {
    this.heldKey = nextKeyCode;
    this.pressedKey = nextKeyCode;
    this.holdTicks = 0;
    this.pendingKey = 0;
    GlobalState.rowCount = 0;
    if (GlobalState.taskState == 1 && GlobalState.isTaskDone && (nextKeyCode == -6 || nextKeyCode == -5)) {
      GlobalState.taskState = 0;
      GlobalState.isPaintReady = false;
      GlobalState.isTaskDone = false;
      GlobalState.prevIndex = 0;
      return;
    } 
    if (GlobalState.taskState == 1 && nextKeyCode == -7) {
      GlobalState.isPaintReady = true;
      return;
    } 
    if (this.slideActive || GlobalState.taskState != 0)
      return; 
    if (GlobalState.songList.hasEntries()) {
      GlobalState.songList.dispatchKey(nextKeyCode);
      return;
    } 
    if (GlobalState.isSelected) {
      if (nextKeyCode == -1) {
        GlobalState.menuScreen.startScroll();
      } else if (nextKeyCode == -2) {
        GlobalState.menuScreen.stopScroll();
      } else if (nextKeyCode == -4) {
        GlobalState.menuScreen.enterDirectory();
      } else if (nextKeyCode == -3) {
        if (!GlobalState.menuScreen.goUp()) {
          GlobalState.menuScreen = null;
          GlobalState.isSelected = false;
        } 
      } else if (nextKeyCode == -5) {
        GlobalState.currentRoot = GlobalState.menuScreen.getCurrentPath();
        System.out.println("歌词目录设定为:" + GlobalState.currentRoot);
        GlobalState.currentUrl = GlobalState.menuScreen.getCurrentPath();
        GlobalState.primaryStream.setEnabled(false);
        RecordPrefs.savePlayerSettings();
        GlobalState.isSelected = false;
        GlobalState.menuScreen = null;
      } else if (nextKeyCode == -6) {
        GlobalState.menuScreen.resetToRoot();
      } else if (nextKeyCode == -7) {
        GlobalState.isSelected = false;
        GlobalState.menuScreen = null;
      } 
      return;
    } 
    if (GlobalState.isChanged) {
      if (nextKeyCode == -3) {
        this.digitCursor = Math.max(0, this.digitCursor - 1);
      } else if (nextKeyCode == -4) {
        this.digitCursor = Math.min(this.timeDigits.length - 1, this.digitCursor + 1);
      } else if (nextKeyCode == -1) {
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
      } else if (nextKeyCode == -2) {
        this.timeDigits[this.digitCursor] = Math.max(0, this.timeDigits[this.digitCursor] - 1);
      } else if (nextKeyCode == -6 | nextKeyCode == -5) {
        // Sleep time in seconds of the day
        GlobalState.lastUpdateTime = (this.timeDigits[0] * 10 + this.timeDigits[1]) * 3600 + (this.timeDigits[2] * 10 + this.timeDigits[3]) * 60;
        if (GlobalState.lastUpdateTime <= AppUtils.getSecondsOfDay()) {
          GlobalState.isDownloading = true;
        } else {
          GlobalState.isDownloading = false;
        } 
        GlobalState.isConnected = true;
        GlobalState.selectionFlags[16] = GlobalState.isConnected;
        GlobalState.isChanged = false;
      } else if (nextKeyCode == -7) {
        GlobalState.isConnected = false;
        GlobalState.isDownloading = false;
        GlobalState.selectionFlags[16] = GlobalState.isConnected;
        GlobalState.isChanged = false;
      } 
      return;
    } 
    if (GlobalState.isFullScreen && 
      !GlobalState.displayView.isActive()) {
      if ((this.screenState == 4 || this.screenState == 5) ? (nextKeyCode == -37 || nextKeyCode == 56) : (nextKeyCode == -2 || nextKeyCode == -37 || nextKeyCode == 56)) {
        GlobalState.maxItems = Math.max(0, GlobalState.maxItems - 10);
        this.engine.setVolume(GlobalState.maxItems);
        GlobalState.selectedRow = 1;
        return;
      } 
      if ((this.screenState == 4 || this.screenState == 5) ? (nextKeyCode == -36 || nextKeyCode == 50) : (nextKeyCode == -1 || nextKeyCode == -36 || nextKeyCode == 50)) {
        GlobalState.maxItems = Math.min(100, GlobalState.maxItems + 10);
        this.engine.setVolume(GlobalState.maxItems);
        GlobalState.selectedRow = 2;
        return;
      } 
      if (this.engine.isPlaying())
        GlobalState.maxItems = this.engine.getVolume(); 
      GlobalState.isPending = true;
      GlobalState.isFullScreen = false;
    } else if (GlobalState.isShuffle) {
      if ((nextKeyCode == -6 ? true : false) | ((nextKeyCode == -5 ? true : false))) {
        if (GlobalState.selectedId != GlobalState.volumeStep)
          GlobalState.isHoldingKey = true; 
        GlobalState.isShuffle = false;
        if (this.screenState == 4)
          GlobalState.isMuteOn = true; 
      } else if (nextKeyCode == -7) {
        Resources.reloadSkin();
        GlobalState.isShuffle = false;
        if (this.screenState == 4)
          GlobalState.isMuteOn = true; 
      } else if (nextKeyCode == -3) {
        GlobalState.volumeStep = Math.max(0, GlobalState.volumeStep - 1);
      } else if (nextKeyCode == -4) {
        GlobalState.volumeStep = Math.min(7, GlobalState.volumeStep + 1);
      } else if (nextKeyCode == -1) {
        if (GlobalState.volumeStep > 3)
          GlobalState.volumeStep -= 4; 
      } else if (nextKeyCode == -2 && 
        GlobalState.volumeStep < 4) {
        GlobalState.volumeStep += 4;
      } 
      return;
    } else if (GlobalState.isExiting) {
      if (nextKeyCode == -3) {
        GlobalState.lyricLineIndex = Math.max(0, GlobalState.lyricLineIndex - 1);
        GlobalState.isBusy = true;
      } else if (nextKeyCode == -4) {
        GlobalState.lyricLineIndex = Math.min(2, GlobalState.lyricLineIndex + 1);
        GlobalState.isBusy = true;
      } else if (nextKeyCode == -7) {
        GlobalState.isExiting = false;
        GlobalState.isBusy = true;
      } else if (nextKeyCode == -5) {
        if (GlobalState.lyricLineIndex == 1) {
          GlobalState.isShowingMenu = true;
          GlobalState.isBusy = true;
        } else if (GlobalState.lyricLineIndex == 2) {
          StatsReporter.startUpdate(204, true);
          GlobalState.isBusy = true;
        } 
      } 
      return;
    } 
    if (!GlobalState.isReady && !GlobalState.isMuted && !GlobalState.isActive && !GlobalState.isChanged) {
      if (GlobalState.displayView.isActive()) {
        if (nextKeyCode == -7) {
          GlobalState.isLooping = false;
          GlobalState.isBusy = true;
          GlobalState.displayView.setActive(false);
          return;
        } 
      } else if (nextKeyCode == 35) {
        if (this.engine.getCurrentList() != null)
          ImageLabel.playTrack(this.engine.getCurrentSong()); 
      } else if (nextKeyCode == 53) {
        if (this.screenState == 3) {
          GlobalState.isRunningTask = true;
          GlobalState.focusIndex = 0;
          repaint();
        } 
        this.engine.togglePlayPause();
      } else if (nextKeyCode == -3) {
        this.navDirection = 0;
        this.navPending = true;
      } else if (nextKeyCode == -4) {
        this.navDirection = 1;
        this.navPending = true;
      } else if (this.screenState != 1 && ((this.screenState == 4 || this.screenState == 5) ? (nextKeyCode == -36 || nextKeyCode == -37 || nextKeyCode == 50 || nextKeyCode == 56) : (nextKeyCode == -1 || nextKeyCode == -2 || nextKeyCode == -36 || nextKeyCode == -37 || nextKeyCode == 50 || nextKeyCode == 56))) {
        GlobalState.isEnabled = true;
        GlobalState.isFullScreen = true;
      } else if ((this.screenState != 4 || this.settingsView.getLevel() == 1) && this.screenState != 5 && 
        nextKeyCode == -7) {
        System.out.println("退出酷狗~");
        GlobalState.songList.addEntry(12);
        return;
      } 
    } 
    if (nextKeyCode == 42) {
      KuGouPlayer.display.setCurrent(null);
      return;
    } 
    switch (this.screenState) {
      case 2:
        this.listView.setPendingCommand(nextKeyCode);
        break;
      case 3:
        this.lyricView.setPendingCommand(nextKeyCode);
        break;
      case 4:
        this.settingsView.queueKey(nextKeyCode);
        break;
      case 5:
        this.aboutView.queueCommand(nextKeyCode);
        break;
    } 
  }
  
  protected final void keyRepeated(int keyCode) {}
  
  protected final synchronized void keyReleased(int keyCode) {
    // A short press counts as a click; a long one ends the repeat
    if (this.pendingKey == 0)
      this.releasedKey = this.pressedKey; 
    this.releasedPending = this.pendingKey;
    this.pendingKey = 0;
    this.holdTicks = 0;
    this.pressedKey = 0;
    switch (this.screenState) {
      case 2:
        this.listView.onHide();
        break;
      case 3:
        this.lyricView.onKeyReleased();
        break;
      case 4:
        this.settingsView.flushKey();
        break;
      case 5:
        this.aboutView.flushCommand();
        break;
    } 
    GlobalState.selectedRow = 0;
  }
  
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
  
  public final void setScreen(int nextScreenId) {
    if (nextScreenId != this.screenState) {
      switch (this.screenState) {
        case 1:
          this.splashView.dispose();
          break;
        case 2:
          this.listView.onShow();
          break;
        case 3:
          this.lyricView.hide();
          break;
        case 4:
          this.settingsView.hide();
          break;
        case 5:
          this.aboutView.deactivate();
          break;
      } 
      switch (nextScreenId) {
        case 1:
          this.splashView.start();
          break;
        case 2:
          GlobalState.displayView.setListener(this.listView);
          GlobalState.displayView.load(GlobalState.keyMapDefault, Resources.menuLayout[0]);
          LyricRenderer.setAlignMode(GlobalState.viewStyle);
          break;
        case 3:
          this.lyricView.show();
          break;
        case 4:
          this.settingsView.show();
          break;
        case 5:
          this.aboutView.activate();
          break;
      } 
      this.screenState = nextScreenId;
      GlobalState.fontHeight = this.screenState;
      GlobalState.isBusy = true;
    } 
  }
  
  private void startSlide(boolean direction) {
    if (!this.slideActive) {
      this.slideLeft = direction;
      this.slideX = direction ? -(this.screenWidth >> 1) : (this.screenWidth >> 1);
      this.slideY = 0;
      this.slideActive = true;
    } 
  }
  
  public final void onProgress(AlertDialog prompt, int key) {
    String title = prompt.getTitle();
    if (!title.equals(GlobalState.uiStrings[35]) && !title.equals(GlobalState.uiStrings[54]) && !title.equals(GlobalState.uiStrings[15]) && !title.equals("关于"))
      return; 
    if (prompt.hasConfirm() && (key == -6 || key == -5)) {
      GlobalState.songList.pop();
      if (prompt.toString().equals(GlobalState.menuItems[8][1])) {
        RecordPrefs.saveSignCheck(false);
      } else if (prompt.toString().equals(GlobalState.menuItems[12][1])) {
        GlobalState.isPlaying = false;
      } else if (prompt.toString().equals(GlobalState.menuItems[7][1])) {
        showSongInfoForm(this.engine.getCurrentSong());
      } else if (prompt.toString().equals(GlobalState.menuItems[11][1])) {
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
        GlobalState.isInitialized = false;
        RecordPrefs.savePlayerSettings();
        try {
          StatsReporter.openAdUrl("ucweb");
        } catch (ConnectionNotFoundException e) {
          GlobalState.songList.addEntry(9);
        } 
      } else if (prompt.toString().equals(GlobalState.menuItems[17][1])) {
        try {
          if (GlobalState.workPath != null)
            StatsReporter.openPlatformUrl(GlobalState.workPath, KuGouPlayer.instance); 
        } catch (ConnectionNotFoundException e) {
          GlobalState.songList.addEntry(9);
        } 
        GlobalState.isUpdating = false;
        GlobalState.isSeeking = false;
      } 
    } else if (prompt.hasCancel() && key == -7) {
      GlobalState.songList.pop();
      if (prompt.toString().equals(GlobalState.menuItems[8][1])) {
        RecordPrefs.saveSignCheck(true);
      } else if (prompt.toString().equals(GlobalState.menuItems[14][1])) {
        GlobalState.isInitialized = false;
        RecordPrefs.savePlayerSettings();
        try {
          switch (GlobalState.sampleRate) {
            case 0:
              StatsReporter.openAdUrl(GlobalState.cachePath);
              break;
            case 1:
              StatsReporter.openAdviceUrl();
              break;
            case 2:
              StatsReporter.startUpdate(204, true);
              break;
            case 3:
              StatsReporter.buildSearchUrl(GlobalState.savePath, GlobalState.tempPath);
              break;
          } 
        } catch (ConnectionNotFoundException e) {
          GlobalState.songList.addEntry(9);
        } 
      } else if (prompt.toString().equals(GlobalState.menuItems[17][1])) {
        GlobalState.isUpdating = false;
        if (GlobalState.isSeeking)
          GlobalState.isPlaying = false; 
      } 
    } 
  }
  
  public final void resetScroll() {
    this.scrollOffset = 0;
    this.lineOffset = 0;
    this.scrollTick = 0;
    this.lineTimer = 0;
    this.scrollForward = false;
  }
  
  public final void showEditForm(String prompt, Song song) {
    this.form = new Form(prompt);
    TextField field = new TextField(GlobalState.uiStrings[51], GlobalState.uiStrings[52], 30, 0);
    field.addCommand(new Command(GlobalState.uiStrings[17], 4, 0));
    field.addCommand(new Command(GlobalState.uiStrings[53], 2, 0));
    field.setItemCommandListener(new PlaylistNameListener(this, field, song));
    this.form.append(field);
    resetInputs();
    KuGouPlayer.display.setCurrent(this.form);
  }
  
  public final void showTextEditForm(String name, String currentName) {
    this.form = new Form(name);
    String initialText = AppUtils.getBaseName(currentName);
    int maxSize = 30;
    if (initialText != null && initialText.length() >= 30)
      maxSize = initialText.length(); 
    TextField field = new TextField(GlobalState.uiStrings[51], initialText, maxSize, 0);
    field.addCommand(new Command(GlobalState.uiStrings[17], 4, 0));
    field.addCommand(new Command(GlobalState.uiStrings[53], 2, 0));
    field.setItemCommandListener(new PlaylistRenameListener(this, field, currentName));
    this.form.append(field);
    resetInputs();
    KuGouPlayer.display.setCurrent(this.form);
  }
  
  public final void showSongEditForm(String name, Song song) {
    if (song == null)
      return; 
    this.form = new Form(name);
    int maxSize = 30;
    if (song.getDirectory() != null && song.getDirectory().length() >= 30)
      maxSize = song.getDirectory().length(); 
    TextField field = new TextField(GlobalState.uiStrings[51], song.getDirectory(), maxSize, 0);
    field.addCommand(new Command(GlobalState.uiStrings[17], 4, 0));
    field.addCommand(new Command(GlobalState.uiStrings[53], 2, 0));
    field.setItemCommandListener(new NewPlaylistListener(this, field, song));
    this.form.append(field);
    resetInputs();
    KuGouPlayer.display.setCurrent(this.form);
  }
  
  private void resetInputs() {
    this.lyricView.hide();
    this.settingsView.hide();
    this.heldKey = 0;
    this.pressedKey = 0;
    this.releasedKey = 0;
    this.pendingKey = 0;
    this.holdTicks = 0;
  }
  
  public final void updateClock() {
    GlobalState.isChanged = true;
    if (!GlobalState.selectionFlags[16]) {
      TimeZone defaultTimeZone = TimeZone.getDefault();
      Calendar calendar = Calendar.getInstance(defaultTimeZone);
      this.timeDigits = new int[4];
      int hour = calendar.get(11);
      if (hour < 10) {
        this.timeDigits[0] = 0;
        this.timeDigits[1] = hour;
      } else {
        this.timeDigits[0] = hour / 10;
        this.timeDigits[1] = hour % 10;
      } 
      int minute = calendar.get(12);
      if (minute < 10) {
        this.timeDigits[2] = 0;
        this.timeDigits[3] = minute;
      } else {
        this.timeDigits[2] = minute / 10;
        this.timeDigits[3] = minute % 10;
      } 
    } 
  }
  
  public final void showSongInfoForm(Song song) {
    Form form = new Form(GlobalState.uiStrings[57]);
    String title = song.getTitle();
    if (title == null)
      title = song.getDirectory(); 
    if (title != null)
      title = title.trim(); 
    int length = 30;
    if (title != null && title.length() >= 30)
      length = title.length(); 
    TextField titleField = new TextField(GlobalState.uiStrings[58], title, length, 0);
    form.append(titleField);
    String artist = song.getArtist();
    if (artist == null)
      artist = song.getAlbum(); 
    if (artist != null)
      artist = artist.trim(); 
    length = 30;
    if (artist != null && artist.length() >= 30)
      length = artist.length(); 
    TextField artistField = new TextField(GlobalState.uiStrings[59], artist, length, 0);
    form.append(artistField);
    form.addCommand(new Command(GlobalState.uiStrings[17], 4, 0));
    form.addCommand(new Command(GlobalState.uiStrings[53], 2, 0));
    form.setCommandListener(new SearchRequest(this, song, titleField, artistField));
    resetInputs();
    KuGouPlayer.display.setCurrent(form);
  }
  
  private void drawVolumeBar(Graphics graphics) {
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    if (!GlobalState.isFullScreen || GlobalState.isEnabled == true)
      return; 
    AppUtils.drawImage(Resources.volumeSprite, Resources.volumePos[0], Resources.volumePos[1], graphics);
    int scale = 100 / Resources.volumeBarLayout[0];
    int segments = GlobalState.maxItems / scale + ((GlobalState.maxItems % scale != 0) ? 1 : 0);
    int spacing = Resources.volumeBarLayout[1];
    for (int i = 0; i < Resources.volumeBarLayout[0]; i++) {
      if (segments > i) {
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
    switch (GlobalState.selectedRow) {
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
    if (Resources.volumeBarLayout[6] == 0) {
      graphics.drawImage(Resources.volumeButtons[downImageIndex], Resources.volumeButtonPos[0], Resources.volumeButtonPos[1], 20);
      graphics.drawImage(Resources.volumeButtons[upImageIndex], Resources.volumeButtonPos[2], Resources.volumeButtonPos[3], 20);
    } else {
      graphics.drawImage(Resources.volumeButtons[upImageIndex], Resources.volumeButtonPos[0], Resources.volumeButtonPos[1], 20);
      graphics.drawImage(Resources.volumeButtons[downImageIndex], Resources.volumeButtonPos[2], Resources.volumeButtonPos[3], 20);
    } 
  }
  
  private void drawColorPicker(Graphics graphics, int offsetLeft, int offsetTop) {
    graphics.drawRGB(Resources.panel.getPixels(), 0, Resources.panel.getWidth(), offsetLeft, offsetTop, Resources.panel.getWidth(), Resources.panel.getHeight(), true);
    int i = Resources.colorLayout[0];
    graphics.setFont(Resources.fonts[i]);
    int color = (GlobalState.isSoundOn == false) ? 16777215 : Resources.colorLayout[1];
    graphics.setColor(color);
    String title = "更换颜色";
    graphics.drawString(title, Resources.colorLayout[5], Resources.colorLayout[6], Resources.colorLayout[7]);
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
      for (i = 0; i < 4; i++) {
        graphics.drawImage(Resources.colorSwatches[(j << 2) + i], offsetLeft, offsetTop, 20);
        if ((j << 2) + i == GlobalState.volumeStep) {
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
  
  private void applyTheme() {
    repaint();
    serviceRepaints();
    GlobalState.isDirty = true;
    repaint();
    serviceRepaints();
    try {
      Thread.sleep(5L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    } 
    GlobalState.lastTickTime = System.currentTimeMillis();
    ThemeUtil.applyTheme(GlobalState.volumeStep);
    GlobalState.lastTickTime = System.currentTimeMillis() - GlobalState.lastTickTime;
    if (this.screenState == 4)
      GlobalState.isMuteOn = true; 
    GlobalState.isHoldingKey = false;
    GlobalState.isBusy = true;
    Resources.reloadSkin();
  }
  
  public final void stopActiveView() {
    switch (this.screenState) {
      case 2:
        return;
      case 3:
        return;
      case 4:
        this.settingsView.refresh();
        break;
    } 
  }
  
  public final void redrawCurrent() {
    GlobalState.isMuteOn = true;
    renderScreen(this.bufferGraphics);
  }
  
  static PlaylistManager getEngine(MainCanvas canvas) {
    return canvas.engine;
  }
  
  static MusicBrowser getSettingsView(MainCanvas canvas) {
    return canvas.settingsView;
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
