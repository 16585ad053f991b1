import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playing from the library and the player screen (3): what it shows of the song, the keys that play, pause,
 * skip, seek and set the volume (also through the key shortcuts of menu 31), and the four play modes of menu
 * 58 → 32, each with what follows the end of a song.
 */
public class PlaybackTest {

  private static PlaylistManager engine;

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
    for (int i = 1; i <= 3; i++) {
      Phone.write("e:/play/" + i + ".wav", Phone.wav(60 + i));
    }
    Phone.write("e:/more/4.wav", Phone.wav(64));
    engine = LibraryUser.engine();
    engine.rescan();
  }

  @Test
  public void songPlayedFromTheLibraryIsShownOnThePlayer() throws Exception {
    engine.stop();
    LibraryUser.toTop();
    LibraryUser.select("文件夹");
    Phone.press(-5);
    LibraryUser.select("e:/play/");
    Phone.press(-5);
    Phone.press(-2); // the folder's second song
    String path = LibraryUser.browser().getList().getSelectedItem().getText();
    Phone.press(-5);
    assertEquals(path, engine.getCurrentSong().getPath());
    assertTrue(engine.isPlaying());
    Phone.press(-3);
    assertEquals(3, Phone.screen());
    assertEquals(1, engine.getCurrentIndex()); // the title row shows the song
    assertEquals(engine.getCurrentList().elementAt(2), engine.getNextSong()); // the next-song row
    assertEquals(engine.getCurrentSong().getDuration(), engine.getDuration()); // progress and remaining time
    long position = engine.getPosition();
    Thread.sleep(500);
    assertTrue(engine.getPosition() > position);
    Field info = MainCanvas.class.getDeclaredField("trackInfo");
    info.setAccessible(true);
    assertEquals("2/3 WAV", info.get(KuGouPlayer.mainScreen)); // as painted at the top right
    assertEquals(GlobalState.volume, engine.getVolume()); // the volume icon's level
  }

  @Test
  public void keysPlayPauseSkipSeekAndSetTheVolume() throws Exception {
    playOnThePlayer(0);
    Phone.press(53);
    assertFalse(engine.isPlaying());
    Phone.press(-5);
    assertTrue(engine.isPlaying());
    Phone.press(54);
    assertEquals(1, engine.getCurrentIndex());
    Phone.press(52);
    assertEquals(0, engine.getCurrentIndex());

    int volume = engine.getVolume();
    Phone.press(-1); // only shows the bar
    assertTrue(GlobalState.isVolumeShown);
    assertEquals(volume, engine.getVolume());
    int[] keys = {-1, 50, 56, -2, 56};
    int[] steps = {10, 10, -10, -10, -10};
    for (int i = 0; i < keys.length; i++) {
      Phone.press(keys[i]);
      assertEquals(volume += steps[i], engine.getVolume());
    }
    assertEquals(volume, GlobalState.volume);

    Phone.press(53); // paused, only the seeks move the position
    long position = engine.getPosition();
    hold(54);
    assertEquals(0, engine.getCurrentIndex());
    assertTrue(engine.getPosition() >= position + 8000000L);
    position = engine.getPosition();
    hold(52);
    assertTrue(engine.getPosition() <= position - 8000000L + 100000L);
    assertFalse(engine.isPlaying());
    position = engine.getPosition();
    LibraryUser.menu(31, 24); // the key shortcuts stay open for the next one
    assertEquals(position + 4000000L, engine.getPosition());
    choose(25);
    assertEquals(position, engine.getPosition());
    choose(62);
    assertEquals(volume + 10, engine.getVolume());
    choose(63);
    assertEquals(volume, engine.getVolume());
    Phone.press(-7);
  }

  @Test
  public void eachPlayModeDecidesWhatFollowsTheEndOfASong() throws Exception {
    int last = engine.getSongs().size() - 1;
    playOnThePlayer(last - 1);
    LibraryUser.menu(58, 32, 64); // in order; the play modes stay open
    assertEquals(1, GlobalState.playMode);
    end();
    assertEquals(last, engine.getCurrentIndex());
    choose(17); // repeat one
    assertEquals(0, GlobalState.playMode);
    end();
    assertEquals(last, engine.getCurrentIndex());
    assertTrue(engine.getPosition() < 5000000L);
    choose(10); // list loop: after the last, the first
    end();
    assertEquals(0, engine.getCurrentIndex());
    choose(59); // shuffle: each order as likely, so one song a shuffle keeps its place on average
    Field order = PlaylistManager.class.getDeclaredField("shuffleOrder");
    order.setAccessible(true);
    int kept = 0;
    for (int i = 0; i < 1000; i++) {
      engine.setPlayMode(3);
      int[] shuffled = (int[]) order.get(engine);
      for (int k = 0; k < shuffled.length; k++) {
        kept += shuffled[k] == k ? 1 : 0;
      }
    }
    assertTrue(kept + " kept", kept < 1300);
    // the next song the player shows
    Song next = engine.getNextSong();
    assertTrue(engine.getCurrentList().contains(next));
    end();
    assertEquals(next, engine.getCurrentSong());
    assertTrue(engine.isPlaying());
    choose(64);
    Phone.press(-7);
    for (int i = 0; i < last && engine.getCurrentIndex() < last; i++) {
      Phone.press(54);
    }
    end(); // in order, the end of the last song stops there
    assertEquals(last, engine.getCurrentIndex());
    assertFalse(engine.isPlaying());
  }

  /** Holds the key until it has moved the seek position by eight seconds, then lets it go. */
  private static void hold(int key) throws Exception {
    final long from = engine.getPosition();
    KuGouPlayer.mainScreen.keyPressed(key);
    Phone.waitFor("two seek steps", new Phone.Condition() {
      public boolean holds() {
        return GlobalState.lastSeekTime != -1L && Math.abs(GlobalState.lastSeekTime - from) >= 8000000L;
      }
    });
    KuGouPlayer.mainScreen.keyReleased(key);
    Thread.sleep(300);
  }

  /** Moves the open menu's cursor to this item of the same column and chooses it. */
  private static void choose(int id) throws Exception {
    for (int i = 0; i < 8 && GlobalState.menuRenderer.getCurrentItem().getIndex() != id; i++) {
      Phone.press(-2);
    }
    Phone.press(-5);
  }

  /** Plays the song of the all-songs list at this index and shows the player screen. */
  private static void playOnThePlayer(int index) throws Exception {
    engine.selectList("allmusic*", 0);
    engine.playTrack(index);
    for (int i = 0; i < 3 && Phone.screen() != 3; i++) {
      Phone.press(Phone.screen() == 4 ? -3 : -4);
    }
    assertEquals(3, Phone.screen());
  }

  /** Seeks to half a second before the end of the song and waits until that end has been handled. */
  private static void end() throws Exception {
    final Song song = engine.getCurrentSong();
    engine.seekTo(engine.getDuration() - 500000L);
    Phone.waitFor("the end of the song", new Phone.Condition() {
      public boolean holds() {
        return engine.getCurrentSong() != song || !engine.isPlaying() || engine.getPosition() < 400000L;
      }
    });
    Thread.sleep(300);
  }
}
