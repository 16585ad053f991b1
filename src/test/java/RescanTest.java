import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Song scan from the library's menu (36): rescan all memory, scan a chosen folder (the library becomes that
 * folder's songs), add a chosen folder; the folder chooser is driven with its keys, kugou.db follows.
 */
public class RescanTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void rescanAllScanAFolderAddAFolder() throws Exception {
    Phone.write("e:/one/x.wav", Phone.wav(61));
    Phone.write("e:/two/y.wav", Phone.wav(61));
    Phone.write("e:/two/mix.m3u", "#EXTM3U\ne:/two/y.wav\ne:/one/x.wav".getBytes("UTF-8")); // no last "\n"
    LibraryUser.toTop();
    LibraryUser.menu(36, 11);
    endScan();
    assertLibrary("e:/one/x.wav", "e:/two/y.wav");
    Vector mix = LibraryUser.engine().getPlaylist("e:/two/mix.m3u");
    assertEquals(2, mix.size());
    assertEquals("e:/one/x.wav", ((Song) mix.elementAt(1)).getPath());

    LibraryUser.menu(36, 28);
    chooseFolder("e:/one/");
    endScan();
    assertLibrary("e:/one/x.wav");

    LibraryUser.menu(36, 45);
    chooseFolder("e:/two/");
    endScan();
    assertLibrary("e:/one/x.wav", "e:/two/y.wav");
  }

  /** In the folder chooser: into the card e:/, down to the folder, fire. */
  private static void chooseFolder(String folder) throws Exception {
    FileBrowserView chooser = MusicBrowser.getFolderBrowser(LibraryUser.browser());
    for (String path : new String[] {"e:/", folder}) {
      for (int i = 0; i < 10 && !path.equals(chooser.getCurrentPath()); i++) {
        Phone.press(-2);
      }
      assertEquals(path, chooser.getCurrentPath());
      Phone.press(path.equals(folder) ? -5 : -4);
    }
  }

  /** Waits for the scan's result panel and closes it. */
  private static void endScan() throws Exception {
    Phone.waitFor("the scan to end", new Phone.Condition() {
      public boolean holds() {
        return GlobalState.taskState == 1 && GlobalState.isScanDone;
      }
    });
    Phone.press(-6);
    assertEquals(0, GlobalState.taskState);
  }

  private static void assertLibrary(String... paths) throws Exception {
    Vector songs = LibraryUser.engine().getSongs();
    String db = new String(Files.readAllBytes(Phone.file("e:/KuGou/data/kugou.db").toPath()), "UTF-8");
    assertEquals(paths.length, songs.size());
    assertEquals(paths.length, db.split("开端").length - 1);
    for (String path : paths) {
      assertTrue(songs.contains(new Song(path)));
      assertTrue(db.contains(path));
    }
  }
}
