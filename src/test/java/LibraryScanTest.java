import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The card scan of the running program: songs of 60 s and longer go to the library, shorter ones to the short
 * songs, each measured by Song through the media system; an .m3u file on the card becomes a playlist.
 */
public class LibraryScanTest {

  @BeforeClass
  public static void startProgram() throws Exception {
    SongTagsTest.startProgram();
    // wait for the start-up (splash, then the first-run scan of the card) to be over
    Field screen = MainCanvas.class.getDeclaredField("screenState");
    screen.setAccessible(true);
    for (int i = 0; i < 300; i++) {
      if (KuGouPlayer.mainScreen != null && screen.getInt(KuGouPlayer.mainScreen) >= 2
          && GlobalState.taskState != 2 && (GlobalState.taskState != 1 || GlobalState.isTaskDone)) {
        return;
      }
      Thread.sleep(200);
    }
    throw new AssertionError("the program did not finish starting");
  }

  @Test
  public void scanSortsSongsByLengthAndImportsPlaylists() throws Exception {
    SongTagsTest.mkdir("e:/kgscan/");
    SongTagsTest.write("e:/kgscan/long.wav", wav(60));
    SongTagsTest.write("e:/kgscan/short.wav", wav(59));
    SongTagsTest.write("e:/kgscan/list.m3u", "#EXTM3U\ne:/kgscan/long.wav\n".getBytes("UTF-8"));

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

    Vector list = engine.getPlaylist("e:/kgscan/list.m3u");
    assertEquals(1, list.size());
    assertEquals(longSong, list.elementAt(0));
  }

  /** A mono 8-bit WAV of the given length at 8000 Hz. */
  private static byte[] wav(int seconds) throws Exception {
    int samples = 8000 * seconds;
    ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
    out.write("RIFF".getBytes("ISO-8859-1"));
    writeInt(out, 36 + samples);
    out.write("WAVEfmt ".getBytes("ISO-8859-1"));
    writeInt(out, 16);
    out.write(new byte[] {1, 0, 1, 0}); // PCM, one channel
    writeInt(out, 8000);
    writeInt(out, 8000);
    out.write(new byte[] {1, 0, 8, 0}); // block align 1, 8 bits
    out.write("data".getBytes("ISO-8859-1"));
    writeInt(out, samples);
    for (int i = 0; i < samples; i++) {
      out.write(128 + (i % 16 < 8 ? 20 : -20));
    }
    return out.toByteArray();
  }

  private static void writeInt(ByteArrayOutputStream out, int value) {
    out.write(value);
    out.write(value >> 8);
    out.write(value >> 16);
    out.write(value >> 24);
  }
}
