import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * `*` asks for the background (MicroEmulator leaves the canvas shown) and the song plays on; when the phone
 * pauses the MIDlet the song stops where it was, and on resume it goes on from there, or stays paused if it was.
 */
public class BackgroundTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void starKeepsPlayingAndPauseResumeKeepThePlayback() throws Exception {
    final PlaylistManager engine = MainCanvas.getEngine(KuGouPlayer.mainScreen);
    Phone.write("e:/music/song.wav", Phone.wav(61));
    engine.rescan();
    Phone.press(-4);  // library, all songs, the song
    Phone.press(-5);
    Phone.press(-5);
    Phone.waitFor("the song plays", new Phone.Condition() {
      public boolean holds() {
        return engine.isPlaying();
      }
    });
    Phone.press(-3);
    Phone.press(42);
    assertEquals(3, Phone.screen());
    assertTrue(GlobalState.isPlaying);
    assertTrue(engine.isPlaying());

    org.microemu.MIDletAccess phone = org.microemu.MIDletBridge.getMIDletAccess(KuGouPlayer.instance);
    phone.pauseApp();
    Thread.sleep(300);
    assertFalse(engine.isPlaying());
    long paused = engine.getPosition();
    Thread.sleep(500);
    assertEquals(paused, engine.getPosition());
    phone.startApp();
    Thread.sleep(500);
    assertTrue(engine.isPlaying());
    assertTrue(engine.getPosition() > paused && engine.getPosition() < paused + 2000000L);
    assertSame(KuGouPlayer.mainScreen, KuGouPlayer.display.getCurrent());

    Phone.press(53);  // paused by the user: pause and resume leave it paused at its place
    assertFalse(engine.isPlaying());
    paused = engine.getPosition();
    phone.pauseApp();
    phone.startApp();
    Thread.sleep(500);
    assertFalse(engine.isPlaying());
    assertEquals(paused, engine.getPosition());
  }
}
