import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Edits in the library: sort the songs by name and by singer, a song's details and its tags read again,
 * renaming a song file (one gone from the card, a ring tone with its lyric files), deleting a song; kugou.db
 * follows each.
 */
public class LibraryEditsTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
    Phone.write("e:/lib/c.wav", Phone.wav(61));
    Phone.write("e:/lib/b.mp3", mp3(61, "Tian", "Zed"));
    Phone.write("e:/lib/a.wav", Phone.wav(61));
    Phone.write("e:/ring/r.wav", Phone.wav(5));
    Phone.write("e:/ring/r.lrc", "[00:01.00]r".getBytes("UTF-8"));
    Phone.write("e:/SongBox/lyrics/r.krc", new byte[] {1, 2, 3});
    LibraryUser.engine().rescan();
  }

  @Test
  public void sortDetailsRenameDelete() throws Exception {
    LibraryUser.toTop();
    LibraryUser.select("文件夹"); // seen once: the folders are indexed
    Phone.press(-5);
    LibraryUser.toTop();
    LibraryUser.select("全部歌曲");
    Phone.press(-5);
    LibraryUser.select("e:/lib/a.wav");
    LibraryUser.menu(61, 39);
    LibraryUser.waitTask();
    assertOrder("e:/lib/b.mp3", "e:/lib/a.wav", "e:/lib/c.wav"); // b.mp3 by its tag's title, Tian

    // details of b.mp3, then its tags read again through TagReader: it stays with its singer
    LibraryUser.select("e:/lib/b.mp3");
    LibraryUser.menu(57, 22);
    String info = ((AlertDialog) field(MusicBrowser.class, "alert").get(LibraryUser.browser())).toString();
    for (String part : new String[] {"文件名：b\n", "大小：" + Phone.file("e:/lib/b.mp3").length(), "比特率：8",
        "采样率：16000", "格式：audio/mpeg", "路径：e:/lib/b.mp3"}) {
      assertTrue(info + " has " + part, info.contains(part));
    }
    Phone.press(-6);
    assertTrue(LibraryUser.dialog(), LibraryUser.dialog().contains("Zed"));
    Phone.press(-6);
    Vector zed = (Vector) LibraryUser.engine().buildSingerIndex().get("Zed");
    assertEquals("e:/lib/b.mp3", ((Song) zed.elementAt(0)).getPath());
    assertEquals("Tian", ((Song) zed.elementAt(0)).getTitle());

    LibraryUser.menu(61, 38);
    LibraryUser.waitTask();
    assertOrder("e:/lib/a.wav", "e:/lib/c.wav", "e:/lib/b.mp3");

    // a.wav, gone from the card, cannot be renamed: a dialog; then it is deleted from the library
    Phone.file("e:/lib/a.wav").delete();
    LibraryUser.select("e:/lib/a.wav");
    LibraryUser.menu(57, 40);
    LibraryUser.type("x");
    LibraryUser.waitTask();
    assertEquals(GlobalState.menuItems[3][1], LibraryUser.dialog());
    Phone.press(-6);
    LibraryUser.menu(57, 48);
    assertTrue(LibraryUser.dialog(), LibraryUser.dialog().endsWith("已删除"));
    Phone.press(-6);
    assertOrder("e:/lib/c.wav", "e:/lib/b.mp3");

    // the ring tone r.wav, alone in its folder, renamed: its lyric files follow
    LibraryUser.toTop();
    LibraryUser.select("铃声");
    Phone.press(-5);
    LibraryUser.select("e:/ring/r.wav");
    LibraryUser.menu(57, 40);
    LibraryUser.type("tone");
    LibraryUser.waitTask();
    assertEquals("e:/ring/tone.wav", ((Song) LibraryUser.engine().getShortSongs().elementAt(0)).getPath());
    assertTrue(Phone.file("e:/ring/tone.wav").exists() && Phone.file("e:/ring/tone.lrc").exists());
    assertTrue(Phone.file("e:/SongBox/lyrics/tone.krc").exists() && !Phone.file("e:/ring/r.lrc").exists());
    assertTrue(new String(Files.readAllBytes(Phone.file("e:/KuGou/data/kugou.db").toPath()), "UTF-8")
        .contains("e:/ring/tone.wav"));
  }

  /** The all-songs list, its rows and kugou.db hold the songs in this order. */
  private static void assertOrder(String... paths) throws Exception {
    Vector songs = LibraryUser.engine().getSongs();
    String db = new String(Files.readAllBytes(Phone.file("e:/KuGou/data/kugou.db").toPath()), "UTF-8");
    assertEquals(paths.length, songs.size());
    Vector rows = (Vector) field(ListMenu.class, "items").get(LibraryUser.browser().getList());
    int at = -1;
    for (int i = 0; i < paths.length; i++) {
      assertEquals(paths[i], ((Song) songs.elementAt(i)).getPath());
      assertEquals(paths[i], ((ListItem) rows.elementAt(i + 1)).getText());
      assertTrue(db.indexOf(paths[i]) > at);
      at = db.indexOf(paths[i]);
    }
  }

  private static Field field(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  /** An MPEG-2 layer III file, mono, 8 kbit/s at 16000 Hz, of silent frames, with an ID3v1 tag. */
  static byte[] mp3(int seconds, String title, String artist) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < seconds * 16000 / 576 + 1; i++) {
      byte[] frame = new byte[36];
      frame[0] = (byte) 0xFF;
      frame[1] = (byte) 0xF3;
      frame[2] = 0x18;
      frame[3] = (byte) 0xC0;
      out.write(frame);
    }
    byte[] tag = new byte[128];
    System.arraycopy("TAG".getBytes("ISO-8859-1"), 0, tag, 0, 3);
    System.arraycopy(title.getBytes("ISO-8859-1"), 0, tag, 3, title.length());
    System.arraycopy(artist.getBytes("ISO-8859-1"), 0, tag, 33, artist.length());
    out.write(tag);
    return out.toByteArray();
  }
}
