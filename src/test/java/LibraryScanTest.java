import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The card scan of the running program: songs of 60 s and longer go to the library, shorter ones to the short
 * songs, each measured by Song through the media system, which also gives an MP3's tags (its singer, its
 * title); an .m3u file on the card becomes a playlist.
 */
public class LibraryScanTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void scanSortsSongsByLengthAndImportsPlaylists() throws Exception {
    Phone.write("e:/kgscan/long.wav", Phone.wav(60));
    Phone.write("e:/kgscan/short.wav", Phone.wav(59));
    Phone.write("e:/kgscan/list.m3u", "#EXTM3U\ne:/kgscan/long.wav\n".getBytes("UTF-8"));
    ByteArrayOutputStream tagged = new ByteArrayOutputStream();
    byte[] title = SongTagsTest.frame("TIT2", 1, "\uFEFF红豆".getBytes("UTF-16LE"));
    byte[] singer = SongTagsTest.frame("TPE1", 0, "王菲".getBytes("GB2312"));
    tagged.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) (title.length + singer.length)});
    tagged.write(title);
    tagged.write(singer);
    tagged.write(LibraryEditsTest.mp3(61, "", ""));
    Phone.write("e:/kgscan/hongdou.mp3", tagged.toByteArray());

    PlaylistManager engine = MainCanvas.getEngine(KuGouPlayer.mainScreen);
    engine.rescan();

    Song longSong = new Song("e:/kgscan/long.wav");
    Song shortSong = new Song("e:/kgscan/short.wav");
    Vector songs = engine.getSongs();
    Vector shortSongs = engine.getShortSongs();
    assertTrue(songs.contains(longSong));
    assertFalse(shortSongs.contains(longSong));
    assertTrue(shortSongs.contains(shortSong));
    assertFalse(songs.contains(shortSong));
    assertEquals(60000000L, ((Song) songs.elementAt(songs.indexOf(longSong))).getDuration());
    assertEquals(59000000L, ((Song) shortSongs.elementAt(shortSongs.indexOf(shortSong))).getDuration());
    Song hongdou = (Song) songs.elementAt(songs.indexOf(new Song("e:/kgscan/hongdou.mp3")));
    assertEquals("红豆", hongdou.getTitle());
    assertEquals(hongdou, ((Vector) engine.buildSingerIndex().get("王菲")).elementAt(0));

    Vector list = engine.getPlaylist("e:/kgscan/list.m3u");
    assertEquals(1, list.size());
    assertEquals(longSong, list.elementAt(0));
  }
}
