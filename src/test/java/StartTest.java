import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The first start on a card that already holds music: the splash runs its loading steps, the card is scanned
 * under the status panel, which counts the new songs and ringtones, the left soft key closes it onto the player
 * screen, and the library is saved on the card.
 */
public class StartTest {

  @Test
  public void firstStartScansTheCardUnderTheStatusPanel() throws Exception {
    Phone.write("e:/music/long.wav", Phone.wav(60));
    Phone.write("e:/music/ring.wav", Phone.wav(2));
    final boolean[] panel = new boolean[1]; // the panel seen with the scan's result
    Thread watcher = new Thread() {
      public void run() {
        for (int i = 0; i < 3000 && !panel[0]; i++) {
          panel[0] = GlobalState.taskState == 1 && GlobalState.isScanDone;
          try {
            Thread.sleep(5);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    };
    watcher.start();
    Phone.start(); // waits for the scan's result on the panel and closes it with the left soft key
    watcher.join(1000);
    assertTrue(panel[0]);

    Field field = MainCanvas.class.getDeclaredField("splashView");
    field.setAccessible(true);
    assertEquals(4, ((SplashScreen) field.get(KuGouPlayer.mainScreen)).step); // the last loading step
    assertEquals(0, GlobalState.taskState);
    assertEquals(3, Phone.screen());
    assertEquals(1, GlobalState.songCount - GlobalState.songCountBeforeScan); // new songs, as the panel counts them
    assertEquals(1, GlobalState.ringtoneCount - GlobalState.ringtoneCountBeforeScan); // new ringtones
    assertTrue(GlobalState.scannedFolderCount > 2); // folders scanned
    PlaylistManager engine = MainCanvas.getEngine(KuGouPlayer.mainScreen);
    assertEquals(new Song("e:/music/long.wav"), engine.getSongs().elementAt(0));
    assertEquals(new Song("e:/music/ring.wav"), engine.getShortSongs().elementAt(0));
    assertTrue(Phone.file("e:/KuGou/data/kugou.db").length() > 0);
    assertTrue(Phone.file("e:/KuGou/kugouplaylist").isDirectory());
  }
}
