import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Settings chosen in the popup menu come back after the program is left through its own exit and started
 * again in the same emulator (the RMS survives, as on the phone; the settings in memory are spoiled first, so
 * only the start-up's loading can bring them back): play at start, network mode, online lyrics and photos,
 * option 52 (the backlight) and the lyric folder.
 */
public class SettingsTest {

  @BeforeClass
  public static void startAndPlayASong() throws Exception {
    Phone.start();
    Phone.write("e:/music/song.wav", Phone.wav(61));
    Phone.write("e:/mylyrics/song.lrc", "[00:01.00]第一句\n[00:30.00]第二句\n".getBytes("UTF-8"));
    MainCanvas.getEngine(KuGouPlayer.mainScreen).rescan();
    Phone.press(-4);  // library, all songs, the song
    Phone.press(-5);
    Phone.press(-5);
    Phone.waitFor("the song plays", new Phone.Condition() {
      public boolean holds() {
        return MainCanvas.getEngine(KuGouPlayer.mainScreen).isPlaying();
      }
    });
    Phone.press(-3);
  }

  @Test
  public void menuSettingsSurviveExitAndStart() throws Exception {
    Phone.press(-6);
    choose(58, 20, 18);  // play at start
    Phone.press(-3);
    choose(51, 0);       // direct connection
    Phone.press(-3);
    choose(52, 27);      // option 52: value 1
    Phone.press(-3);
    Phone.press(-3);
    choose(41, 53);      // online lyrics and photos off
    Phone.press(-3);
    Phone.press(-3);
    choose(58, 20, 42);  // the lyric folder: e:/ and then mylyrics/
    Phone.press(-4);
    for (int i = 0; i < 5 && !GlobalState.lyricFolderPicker.getCurrentPath().endsWith("mylyrics/"); i++) {
      Phone.press(-2);
    }
    Phone.press(-5);
    Phone.press(-6);
    choose(56);          // exit, OK
    Phone.press(-6);
    restart();

    assertTrue(GlobalState.isAutoPlayOn);
    assertEquals(1, GlobalState.connectionMode);
    assertFalse(GlobalState.isNetworkAllowed);
    assertEquals(1, GlobalState.backlightMode);
    assertEquals("e:/mylyrics/", GlobalState.lyricFolder);
    boolean[] marks = GlobalState.selectionFlags;  // the menu's marks: 18; 0, not 1; not 53; 27, not 44
    assertTrue(marks[10] && !marks[11] && marks[12] && !marks[4] && !marks[13] && marks[14]);
    Phone.waitFor("the song plays at start, its lyric read from the folder, the backlight on", new Phone.Condition() {
      public boolean holds() {
        return MainCanvas.getEngine(KuGouPlayer.mainScreen).isPlaying() && GlobalState.lyricRenderer.isEnabled()
            && com.nokia.mid.ui.DeviceControl.getLights() == 80;
      }
    });
    String asked = server.KuGouServer.requests().toString();  // no backgrounds or singer photos fetched
    assertFalse(asked.contains("imgsubject") || asked.contains("imgsinger"));
  }

  /** Opens the columns of the popup menu one after the other and chooses the last id. */
  private static void choose(int... ids) throws InterruptedException {
    for (int id : ids) {
      for (int i = 0; i < 10 && GlobalState.menuRenderer.getCurrentItem().getIndex() != id; i++) {
        Phone.press(-2);
      }
      assertEquals(id, GlobalState.menuRenderer.getCurrentItem().getIndex());
      Phone.press(-5);
    }
  }

  /** Waits for the MIDlet to be destroyed, spoils the settings in memory and starts the MIDlet again. */
  private static void restart() throws Exception {
    Phone.awaitEnd();
    GlobalState.isAutoPlayOn = false;
    GlobalState.connectionMode = 0;
    GlobalState.isNetworkAllowed = true;
    GlobalState.backlightMode = 2;
    GlobalState.lyricFolder = "/";
    GlobalState.selectionFlags = new boolean[17];
    com.nokia.mid.ui.DeviceControl.setLights(0, 0);
    server.KuGouServer.clearRequests();
    Phone.startAgain();
  }
}
