import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playlists in the library (screen 4): the "new list" row and its name form, the add-to-list chooser of a
 * song, removing a song, renaming and deleting a list; each leaves its .m3u in KuGou/kugouplaylist/.
 */
public class PlaylistsTest {

  static final String DIR = "e:/KuGou/kugouplaylist/";

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
    Phone.write("e:/music/a.wav", Phone.wav(61));
    Phone.write("e:/music/b.wav", Phone.wav(61));
    LibraryUser.engine().rescan();
  }

  @Test
  public void newAddRemoveRenameDelete() throws Exception {
    LibraryUser.toTop();
    LibraryUser.select("歌单");
    Phone.press(-5);
    LibraryUser.select(null); // the "new list" row
    Phone.press(-5);
    LibraryUser.pressSoftKey(GlobalState.uiStrings[53]); // 取消
    Phone.waitFor("the form is left", new Phone.Condition() {
      public boolean holds() {
        return KuGouPlayer.display.getCurrent() == KuGouPlayer.mainScreen;
      }
    });
    Phone.press(-5);
    LibraryUser.type("bad/name");
    assertEquals("bad/name\n" + GlobalState.uiStrings[55], LibraryUser.dialog());
    Phone.press(-6);
    Phone.press(-5);
    LibraryUser.type("mine");
    LibraryUser.waitTask();
    assertEquals("#EXTM3U\n", m3u("mine"));
    LibraryUser.select(null);
    Phone.press(-5);
    LibraryUser.type("mine");
    assertEquals(GlobalState.menuItems[3][1], LibraryUser.dialog());
    Phone.press(-6);

    // all songs: a.wav into "mine" through the chooser, b.wav into a new list from the chooser's last row
    LibraryUser.toTop();
    LibraryUser.select("全部歌曲");
    Phone.press(-5);
    LibraryUser.select("e:/music/a.wav");
    LibraryUser.menu(57, 33);
    Phone.press(-5);
    LibraryUser.waitTask();
    assertEquals("#EXTM3U\ne:/music/a.wav\n", m3u("mine"));
    LibraryUser.select("e:/music/b.wav");
    LibraryUser.menu(57, 33);
    Phone.press(-2);
    Phone.press(-5);
    LibraryUser.type("other");
    LibraryUser.waitTask();
    assertEquals("#EXTM3U\ne:/music/b.wav\n", m3u("other"));

    // inside "mine": remove a.wav
    LibraryUser.toTop();
    LibraryUser.select("歌单");
    Phone.press(-5);
    LibraryUser.select(DIR + "mine.m3u");
    Phone.press(-5);
    LibraryUser.select("e:/music/a.wav");
    LibraryUser.menu(57, 47);
    assertEquals("#EXTM3U\n", m3u("mine"));
    Phone.press(-6);

    // rename "other" while it plays, delete "mine"
    Phone.press(-7);
    LibraryUser.select(DIR + "other.m3u");
    Phone.press(-5);
    LibraryUser.select("e:/music/b.wav");
    Phone.press(-5);
    Phone.press(-7);
    LibraryUser.select(DIR + "other.m3u");
    LibraryUser.menu(14, 15);
    LibraryUser.type("renamed");
    LibraryUser.waitTask();
    assertFalse(Phone.file(DIR + "other.m3u").exists());
    assertEquals("#EXTM3U\ne:/music/b.wav\n", m3u("renamed"));
    assertSame(LibraryUser.engine().getPlaylist(DIR + "renamed.m3u"), LibraryUser.engine().getCurrentList());
    LibraryUser.select(DIR + "mine.m3u");
    LibraryUser.menu(14, 16);
    LibraryUser.waitTask();
    assertFalse(Phone.file(DIR + "mine.m3u").exists());
    assertEquals(1, LibraryUser.engine().getPlaylists().size());
    assertTrue(LibraryUser.engine().getPlaylists().containsKey(DIR + "renamed.m3u"));
  }

  @Test
  public void renameOnACardWithoutUnicodeFileNames() throws Exception {
    GlobalState.hasUnicodeFileNames = false; // such a card keeps each list under "_<char code>..." names
    try {
      LibraryUser.toTop();
      LibraryUser.select("歌单");
      Phone.press(-5);
      LibraryUser.select(null);
      Phone.press(-5);
      LibraryUser.type("x");
      LibraryUser.waitTask();
      assertTrue(Phone.file(DIR + "_120.m3u").exists());
      LibraryUser.select(DIR + "x.m3u");
      LibraryUser.menu(14, 15);
      LibraryUser.type("y");
      LibraryUser.waitTask();
      assertTrue(Phone.file(DIR + "_121.m3u").exists());
      assertFalse(Phone.file(DIR + "_120.m3u").exists() || Phone.file(DIR + "y.m3u").exists());
      assertFalse(LibraryUser.engine().getPlaylists().containsKey(DIR + "x.m3u"));
      LibraryUser.engine().deletePlaylist(DIR + "y.m3u");
    } finally {
      GlobalState.hasUnicodeFileNames = true;
    }
  }

  private static String m3u(String name) throws Exception {
    return new String(Files.readAllBytes(Phone.file(DIR + name + ".m3u").toPath()), "UTF-8");
  }
}
