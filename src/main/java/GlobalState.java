/*
 * Holds the program's shared state as public static fields, with no methods: view and screen
 * sizes, playback, network and dialog flags, loader and renderer instances, string tables, scan
 * counters and constant lookup tables. Any class reads and writes these fields directly, so they
 * pass state between tasks and screens; FolderScanTask, for instance, reads chosenFolder and
 * uiStrings, stops lyricRenderer and singerImageLoader, and sets isScanDone, while LrcReader
 * checks hasGb2312. Fields without an initialiser start at Java's defaults (0, false or null)
 * until other code assigns them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GlobalState {

  public static int viewWidth;
  public static int viewHeight;
  public static byte framesPerSecond;
  public static byte longPressTicks;
  public static byte slideDivisor;
  /**
   * Checked by LrcReader.parseLyrics: when false, text not detected as UTF-8 is decoded with
   * GbToUtf8Converter instead of the platform's GB2312 charset.
   */
  public static boolean hasGb2312;
  public static boolean hasUnicodeFileNames;
  public static boolean useFileUrlPlayer = false;
  public static boolean isPlaying;
  public static boolean isPortalOpen;
  /**
   * FolderScanTask scans this path only when it is non-null; with null it skips the scan but still
   * sets isScanDone.
   */
  public static String chosenFolder;
  public static String[] lyricPaths;
  /**
   * SaveAllTask writes 0 here once savePlaylist returns.
   */
  public static int taskState;
  public static boolean needsAboutImages;
  public static boolean isVolumeShown;
  public static boolean isSleepTimerDialogOpen;
  public static boolean isLyricFolderPickerOpen;
  public static boolean isSongInfoOpen;
  public static String tipText;
  public static boolean isPlaylistChoiceOpen;
  public static int pressedVolumeButton;
  public static int volumeShownTicks;
  public static boolean isTipShown;
  public static boolean isAutoPlayOn;
  public static boolean isSuspended;
  public static int screenHeight;
  public static int volume;

  /**
   * FolderScanTask calls release, onTimeout and setEnabled(false) on this, in that order, before a
   * scan started while the folder browser shows the uiStrings[3] title.
   */
  public static LyricRenderer lyricRenderer;

  /**
   * In that same case FolderScanTask calls cancel, closeConnection and then resetState(true) on
   * this loader.
   */
  public static SingerImageLoader singerImageLoader;

  public static BgImageLoader bgImageLoader;

  public static MessageQueue dialogQueue;

  public static FileBrowserView lyricFolderPicker;

  public static CategoryLoader portalCatalog;

  public static MenuRenderer menuRenderer;
  public static String[][] menuItems;

  public static final String[] creditLines = {"Разработчик : SampleSoft", "Версия : 2.04 (26.05.2009)",
          "Оф.сайт : mobile.example", "Перевёл : Nick."}; // 信息

  /**
   * Two roots with e: first; defaultRoot holds the same string as the first entry.
   */
  public static String[] rootPaths = {"e:/", "c:/"};

  public static String defaultRoot = "e:/";
  public static String lyricFolder;

  /**
   * Relative and ending in a slash, so a file name can be appended directly.
   */
  public static String backgroundDir = "KuGou/bgimages/";

  /**
   * Eleven entries that line up by index with audioMimeTypes: .mp3, .wma and .wav each appear
   * twice beside two MIME spellings, .m4a sits beside audio/mp4, and .mid and .midi both sit
   * beside audio/midi.
   */
  public static final String[] audioExtensions = {
          ".mp3", ".mp3", ".aac", ".wma", ".wma", ".wav", ".wav",
          ".amr", ".m4a", ".mid", ".midi"
  };


  public static final String[] audioMimeTypes = {
          "audio/mpeg", "audio/mpeg3", "audio/aac", "audio/ms-wma", "audio/x-ms-wma", "audio/wav", "audio/x-wav",
          "audio/amr", "audio/mp4", "audio/midi", "audio/midi"
  };


  public static int playMode;

  public static int itemHeight;
  public static int currentScreen;
  public static int currentListType;
  public static String currentListName;
  public static int currentTrackIndex;
  public static long savedPosition;
  public static boolean isNetworkAllowed;
  public static int lyricFormat;
  public static int backgroundMode;
  public static int connectionMode;
  public static int screenWidth;
  public static boolean isConnecting;
  public static int backlightMode;
  public static boolean isSleepTimerOn;
  public static boolean isSleepTimeTomorrow;
  public static long sleepTime;
  public static boolean shouldOfferUcBrowser;
  public static int pendingLinkType;
  public static String pendingLinkUrl;
  public static String ringtoneTitle;
  public static String ringtoneArtist;
  public static String updateUrl;

  public static int seekPlayState;
  public static boolean isPlayButtonLit;
  public static boolean isPrevButtonLit;
  public static boolean isNextButtonLit;
  public static boolean isButtonLightPainted;
  public static int playButtonLitTicks;
  public static boolean isSingerImageShown;
  public static boolean isSingerLoadDone;
  public static boolean isLyricLoadDone;

  public static boolean isAutoFetchPending;
  public static boolean needsTitleScrollReset;
  public static int tipIdleTicks;
  public static long resumePosition;
  public static String[] tipTexts;
  /**
   * FolderScanTask compares the folder browser's title with element 3 to choose scan mode 0 or 1.
   */
  public static String[] uiStrings;
  public static String[] menuTexts;

  public static final byte[] xorKeyA = {
          '@', 0x11, (byte) 0xA, ';', '5', '6', '1', '%',
          '#', 0x8, 0x12, 0x1, 0x0, ',', 0x1B, 0xD,
          '.'
  };
  public static final int[] keyIndexes = {
          ')', '=', 0xE, '$', '9',
          '9', ':', 0x17, '<', '8',
          0x1F, 'A', '9'
  };

  /**
   * menuRoutes and layoutTable both have thirteen rows, and rows 9 and 11 are empty in each.
   */
  public static final int[][] menuRoutes = {
          new int[]{0x1D, '5', 0x6, 0x5, '+', 0x15},
          new int[]{'$', '\'', '&'}, new int[]{0x10, 0xF, '\"'},
          new int[]{0xB, 0x1C, '-'}, new int[]{'7', '(', '!',
          0x7, '0', 0x16},
          new int[]{'7', '(', 0x7, '/', 0x16},
          new int[]{' ', 0x14, '3', '4', '.'},
          new int[]{0x1A, 0x13, 0xC}, new int[]{0x3, '2', 0x9},
          new int[0],
          new int[]{0x1E, 0x2, 0x4, 0x18, 0x19, '>', '?'},
          new int[0], new int[]{'7', '(', '0', 0x16}
  };

  public static final int[][][] layoutTable = {
          new int[][]{new int[0], new int[0], new int[0],
                  new int[0], new int[]{'6', '1', '%'},
                  new int[]{'#', '\b'}},
          new int[][]{new int[]{0xB, 0x1C, '-'}, new int[0], new int[0]},
          new int[][]{new int[0], new int[0], new int[0]},
          new int[][]{new int[0], new int[0], new int[0]},
          new int[][]{new int[0], new int[0], new int[0], new int[0],
                  new int[0], new int[0]},
          new int[][]{new int[0], new int[0], new int[0], new int[0],
                  new int[0]},
          new int[][]{new int[]{'@', 0x11, (byte) 0xA, ';'},
                  new int[]{0x12, '*'}, new int[]{0x1, 0x0},
                  new int[]{',', 0x1B, 0xD}, new int[0]},
          new int[][]{new int[0], new int[0], new int[0], new int[0]},
          new int[][]{new int[0], new int[0], new int[0]},
          new int[0][0],
          new int[][]{new int[0], new int[0], new int[0], new int[0],
                  new int[0], new int[0], new int[0]},
          new int[0][0],
          new int[][]{new int[0], new int[0], new int[0], new int[0]}
  };

  /**
   * Every key map starts with 0xA, 8 and ends with 0xB, 6, 7, 9; only the bytes between differ.
   * The seven-byte maps hold one middle byte (0 for Default and Alt, which are identical, 3 for
   * Left, 1 for Right), and the eight-byte maps hold two.
   */
  public static final byte[] keyMapDefault = {0xA, 8, 0, 0xB, 6, 7, 9};

  public static final byte[] keyMapAlt = {0xA, 8, 0, 0xB, 6, 7, 9};

  public static final byte[] keyMapLeft = {0xA, 8, 3, 0xB, 6, 7, 9};

  public static final byte[] keyMapRight = {0xA, 8, 1, 0xB, 6, 7, 9};

  public static final byte[] keyMapUp = {0xA, 8, 4, 3, 0xB, 6, 7, 9};

  public static final byte[] keyMapDown = {0xA, 8, 4, 1, 0xB, 6, 7, 9};

  public static final byte[] keyMapSoftLeft = {0xA, 8, 2, 3, 0xB,
          6, 7, 9};

  public static final byte[] keyMapSoftRight = {0xA, 8, 5, 1, 0xB,
          6, 7, 9};

  public static final byte[] keyMapFire = {0xA, 8, 0xC, 1, 0xB,
          6, 7, 9};

  public static boolean[] selectionFlags;
  public static BitmapFont digitFont;
  public static boolean needsFullRepaint;
  /**
   * FolderScanTask copies songCount and ringtoneCount into these two fields immediately before it
   * starts a folder scan.
   */
  public static int songCountBeforeScan;
  public static int ringtoneCountBeforeScan;
  public static int scannedFolderCount;
  public static int songCount;
  public static int ringtoneCount;
  public static int playlistCount;
  /**
   * FolderScanTask and RescanTask set this true as their last step, after refreshing the browser;
   * neither of them sets it false.
   */
  public static boolean isScanDone;
  public static boolean isScanCancelled;
  public static Image backgroundImage;
  public static int backgroundTileRows;
  public static int backgroundTileColumns;
  public static byte platformType;
  public static boolean isDragging;
  /**
   * isVisible and isSoundOn start true, while most other flags here start false.
   */
  public static boolean isVisible = true;
  public static String resourceDir;
  public static boolean isSoundOn = true;
  public static final byte[] xorKey = {42, 35, 53, 56,
          52, 54, 56, 35};
  /**
   * Eight bytes long, the same length as xorKey above.
   */
  public static byte[] buffer = new byte[8];
  public static int bufferPos;
  /**
   * Four ints each; rightRect differs from leftRect only in its first value, 210 instead of 0.
   */
  public static final int[] leftRect = {0, 290,
          30, 30};

  public static final int[] rightRect = {210,
          290, 30, 30};
  public static boolean isUpdateOffered = false;
  public static boolean isUpdateRequired = false;

  public static String unknownSinger;

  public static boolean needsContentRepaint;

  public static boolean isBrowserMenuOpen;

  public static boolean isColorPickerOpen;

  public static int themeIndex;
  /**
   * Starts at -1 while themeIndex starts at 0, so the two differ until code assigns one from the
   * other.
   */
  public static int appliedThemeIndex = -1;

  public static boolean needsThemeApply;
  public static boolean needsThemeSplash;

  public static long lastTickTime;
  public static boolean isPortalLoaded;

  public static boolean needsVolumeImages;

  public static boolean needsVolumeImageRelease;

  public static boolean isAboutPageOpen;

  public static int aboutPageIndex;
  public static boolean needsShareForm;
  public static boolean isNetworkActive;

  public static int networkIconStage = 1;
  public static int tipTicks;

  public static boolean isAutoFetching;

  public static String lyricFetchTip = "";

  public static String singerFetchTip = "";
  /**
   * Null until other code creates it; nextQueuedTip starts at 0.
   */
  public static Vector queuedTips;

  public static int nextQueuedTip;

  public static int networkTaskKind;

  public static long lastSeekTime = -1;

  public static long autoFetchDelayTicks;

  public static boolean isSingerImageFound;

  public static boolean hasFileConnection;
  public static int maxPages;
  public static int tipDuration;
  public static int lyricAlignMode;
  public static boolean isFolderPickerOpen;

  static {
    // throwaway array, its value is never read
    (new String[1])[0] = "00460101501594500";
  }
}
