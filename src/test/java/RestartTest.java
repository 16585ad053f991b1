import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Leaving the program through its exit dialog and starting it again in the same emulator (its RMS and card):
 * the last screen, list, track and position, volume, play mode, "play at start" and the playlists come back.
 */
public class RestartTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
    Phone.write("e:/r/a.wav", Phone.wav(61));
    Phone.write("e:/r/b.wav", Phone.wav(61));
    LibraryUser.engine().rescan();
  }

  @Test
  public void playerStateComesBackAfterExitAndStart() throws Exception {
    LibraryUser.toTop();
    LibraryUser.select("歌单");
    Phone.press(-5);
    LibraryUser.select(null);
    Phone.press(-5);
    LibraryUser.type("keep");
    LibraryUser.waitTask();
    LibraryUser.toTop();
    LibraryUser.select("全部歌曲");
    Phone.press(-5);
    LibraryUser.select("e:/r/b.wav");
    LibraryUser.menu(57, 33); // into the list "keep"
    Phone.press(-5);
    LibraryUser.waitTask();
    Phone.press(-5); // plays b.wav
    LibraryUser.engine().seekTo(30000000L);
    Phone.press(56); // the volume bar, then one step
    Phone.press(56);
    LibraryUser.menu(58, 32, 59); // play mode: shuffle
    Phone.press(-7);
    LibraryUser.menu(58, 20, 18); // play at start
    Phone.press(-7);
    int volume = GlobalState.volume;
    assertTrue(volume != 50 && GlobalState.isAutoPlayOn && GlobalState.playMode == 3);

    // exit: the right soft key on the library's first level, OK in the dialog
    MainCanvas before = KuGouPlayer.mainScreen;
    LibraryUser.toTop();
    Phone.press(-7);
    Phone.press(-6);
    Phone.awaitEnd();
    // what lives on only in this JVM, not on a phone that starts the program again
    GlobalState.volume = 50;
    GlobalState.playMode = 1;
    GlobalState.isAutoPlayOn = false;
    GlobalState.currentScreen = 3;
    GlobalState.currentListName = "";
    GlobalState.currentListType = GlobalState.currentTrackIndex = -1;
    GlobalState.savedPosition = -1L;

    Phone.startAgain();
    assertNotSame(before, KuGouPlayer.mainScreen);
    assertEquals(4, Phone.screen());
    PlaylistManager engine = LibraryUser.engine();
    assertSame(engine.getSongs(), engine.getCurrentList());
    assertEquals("e:/r/b.wav", engine.getCurrentSong().getPath());
    assertTrue(engine.isPlaying());
    assertTrue(engine.getPosition() >= 30000000L);
    assertEquals(volume, GlobalState.volume);
    assertEquals(volume, engine.getVolume());
    assertEquals(3, GlobalState.playMode);
    assertTrue(GlobalState.isAutoPlayOn);
    assertEquals("e:/r/b.wav", ((Song) engine.getPlaylist(PlaylistsTest.DIR + "keep.m3u").elementAt(0)).getPath());
  }
}
