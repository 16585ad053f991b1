import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Browsing the music library (screen 4): each of its six rows opens its list (all songs, singers, playlists,
 * folders, ringtones, the online portal), the singer and folder rows open their songs, 1 and 3 page through a
 * long list, and the right soft key goes back one level at a time.
 */
public class LibraryBrowseTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
    for (int i = 10; i < 26; i++) {
      Phone.write("e:/lib/" + (i < 18 ? "a/" : "b/") + i + ".wav", Phone.wav(60));
    }
    Phone.write("e:/lib/ring.wav", Phone.wav(2));
    Files.copy(new File("stubs/server/data/demo.txt").toPath(), new File(Phone.serverData, "demo.txt").toPath());
    LibraryUser.engine().rescan();
  }

  @Test
  public void eachRowOpensItsListAndBackLeavesIt() throws Exception {
    LibraryUser.toTop();
    ListMenu list = LibraryUser.browser().getList();
    open("全部歌曲", 2, 17); // 16 songs and the back row
    int first = list.getSelectedIndex();
    Phone.press(51);
    int paged = list.getSelectedIndex();
    assertTrue(paged > first + 1);
    Phone.press(49);
    assertTrue(list.getSelectedIndex() < paged - 1);
    back(1);

    open("歌手", 3, 2); // the songs without a singer, the back row
    open(GlobalState.unknownSinger, 3, 17);
    back(3);
    back(1);
    open("歌单", 4, 2); // "new playlist", the back row
    back(1);
    open("文件夹", 5, 3);
    open("e:/lib/b/", 5, 9);
    assertTrue(list.getSelectedItem().getText().startsWith("e:/lib/b/"));
    back(5);
    back(1);
    open("铃声", 6, 2);
    back(1);

    LibraryUser.select("在线音乐");
    Phone.press(-5);
    Phone.waitFor("the online portal", new Phone.Condition() {
      public boolean holds() throws Exception {
        return Phone.screen() == 5;
      }
    });
    assertTrue(server.KuGouServer.requests().toString().contains("demo.aspx"));
    for (int i = 0; i < 3 && Phone.screen() == 5; i++) {
      Phone.press(-7);
    }
    assertEquals(4, Phone.screen());
  }

  private static void open(String row, int level, int rows) throws Exception {
    LibraryUser.select(row);
    Phone.press(-5);
    assertEquals(level, LibraryUser.browser().getLevel());
    assertEquals(rows, LibraryUser.browser().getList().getItemCount());
  }

  private static void back(int level) throws Exception {
    Phone.press(-7);
    assertEquals(level, LibraryUser.browser().getLevel());
  }
}
