import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Leaving the program: an error dialog (a song file that cannot be played) closes with OK only; the right soft
 * key at the top level and menu 56 ask first, cancel stays; OK saves the settings and the state and destroys
 * the MIDlet.
 */
public class ExitTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void errorDialogClosesWithOkAndExitAsksThenSavesAndEnds() throws Exception {
    Phone.write("e:/music/broken.wav", Phone.wav(61));
    MainCanvas.getEngine(KuGouPlayer.mainScreen).rescan();
    Phone.write("e:/music/broken.wav", "no sound in here".getBytes("UTF-8"));
    Phone.press(-4);  // library, all songs, the song
    Phone.press(-5);
    Phone.press(-5);
    assertEquals(GlobalState.menuItems[0][1], shownDialog());
    Phone.press(-7);
    assertEquals(GlobalState.menuItems[0][1], shownDialog());
    Phone.press(-6);
    assertEquals(null, shownDialog());

    Phone.press(-7);  // back to the top of the library, where the menu has exit (56)
    assertEquals(1, MainCanvas.getLibraryView(KuGouPlayer.mainScreen).getLevel());
    Phone.press(-6);
    for (int i = 0; i < 10 && GlobalState.menuRenderer.getCurrentItem().getIndex() != 56; i++) {
      Phone.press(-2);
    }
    Phone.press(-5);
    assertEquals(GlobalState.menuItems[12][1], shownDialog());
    Phone.press(-7);
    assertEquals(null, shownDialog());
    assertTrue(GlobalState.isPlaying);

    Phone.press(-3);  // the player, then the lyrics screen: the right soft key asks there
    Phone.press(-3);
    assertEquals(2, Phone.screen());
    GlobalState.volume = 30;  // the volume as the player last left it
    Phone.press(-7);
    assertEquals(GlobalState.menuItems[12][1], shownDialog());
    final KuGouPlayer midlet = KuGouPlayer.instance;
    Phone.press(-6);
    Phone.waitFor("the MIDlet is destroyed", new Phone.Condition() {
      public boolean holds() {
        return org.microemu.MIDletBridge.getMIDletContext(midlet) == null;
      }
    });
    assertFalse(GlobalState.isPlaying);

    // what the next start reads back
    GlobalState.volume = 0;
    GlobalState.currentScreen = 0;
    RecordPrefs.loadPlayerSettings();
    RecordPrefs.loadListState();
    assertEquals(30, GlobalState.volume);
    assertEquals(2, GlobalState.currentScreen);
  }

  /** The message of the dialog the queue shows, or null. */
  private static String shownDialog() throws Exception {
    Field field = MessageQueue.class.getDeclaredField("entries");
    field.setAccessible(true);
    Vector entries = (Vector) field.get(GlobalState.dialogQueue);
    return entries.isEmpty() ? null : entries.elementAt(0).toString();
  }
}
