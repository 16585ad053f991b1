import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Synced lyrics from the card: a .krc or .lrc beside the song or in the lyric folder, on the player's bar (screen 3)
 * and the full-screen lyrics (screen 2), following the position and a seek; the lyric type setting; another
 * lyric folder chosen in the folder browser.
 */
public class LocalLyricsTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  /** Waits until the program shows this lyric file with this text drawn first (the current line or word). */
  static void waitForLyric(final String path, final String text) throws Exception {
    Phone.waitFor(path + " showing " + text, new Phone.Condition() {
      public boolean holds() throws Exception {
        return path.equals(LyricUser.lyricShown()) && LyricUser.drawn().indexOf(text) == 0;
      }
    });
  }

  @Test
  public void lyricsBesideTheSongOrInTheLyricFolderFollowThePlayer() throws Exception {
    String second = "一二三四五六七八九十甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥春夏秋冬东南西北上下左右前后";
    Phone.write("e:/music/alpha.wav", Phone.wav(70));
    Phone.write("e:/music/alpha.lrc",
        ("[ti:Alpha]\n[offset:-100]\n[00:00.50]first line\n[00:05.00]" + second + "\n[01:00.00]third line\n[01:05.00]"
            + "lalalalalalalalalalalalalalalalalalalalalalalalalalalalalalalalalalalalalalalalala\n").getBytes("GB2312"));
    Phone.write("e:/SongBox/lyrics/alpha.krc", LyricUser.krc("[ti:Alpha]\r\n"
        + "[500,2000]<0,1000,0>one <1000,1000,0>krc\r\n[5000,2000]<0,1000,0>two <1000,54000,0>krc\r\n"));
    Phone.write("e:/music/beta.wav", Phone.wav(65));
    Phone.write("e:/mylyrics/beta.lrc", "[00:00.50]beta line\n".getBytes("UTF-8"));

    // LRC only: the .lrc beside the song on the player's bar; +4 s to its next line, wrapped on the full screen
    // (its last line, one word longer than two rows, is cut where the rows end and does not stop the loading)
    LyricUser.menu(41, 43, 37);
    assertEquals(1, GlobalState.lyricFormat);
    LyricUser.play("e:/music/alpha.wav");
    waitForLyric("e:/music/alpha.lrc", "first line");
    LyricUser.menu(31, 24);
    waitForLyric("e:/music/alpha.lrc", second);
    Phone.press(-3);
    assertEquals(2, Phone.screen());
    StringBuffer rows = new StringBuffer();
    for (int row = 0; row < LrcReader.wrappedLineCounts[1]; row++) {
      rows.append(LyricUser.drawn().get(row));
    }
    assertTrue(LrcReader.wrappedLineCounts[1] >= 3);
    assertEquals(second, rows.toString());
    // KRC then LRC: the .krc of the lyric folder, in its last line; holding 4 seeks back to its first line
    LyricUser.menu(41, 43, 54);
    waitForLyric("e:/SongBox/lyrics/alpha.krc", "two ");
    KuGouPlayer.mainScreen.keyPressed(52);
    Thread.sleep(1500);
    KuGouPlayer.mainScreen.keyReleased(52);
    waitForLyric("e:/SongBox/lyrics/alpha.krc", "one ");
    Phone.press(-4);
    assertEquals(3, Phone.screen());
    waitForLyric("e:/SongBox/lyrics/alpha.krc", "one ");

    // another lyric folder, chosen in the folder browser; the next song finds its lyric there
    LyricUser.menu(58, 20, 42);
    assertTrue(GlobalState.isLyricFolderPickerOpen);
    while (!"e:/mylyrics/".equals(GlobalState.lyricFolderPicker.getCurrentPath())) {
      Phone.press("e:/".equals(GlobalState.lyricFolderPicker.getCurrentPath()) ? -4 : -2);
    }
    Phone.press(-5);
    assertEquals("e:/mylyrics/", GlobalState.lyricFolder);
    RmsFacade settings = new RmsFacade("kugou_player");
    assertTrue(settings.ensureRecordSize(13));
    assertEquals("e:/mylyrics/", new String(settings.getChars(10)));
    LyricUser.play("e:/music/beta.wav");
    waitForLyric("e:/mylyrics/beta.lrc", "beta line");
    assertEquals(500, LrcReader.lyricTimes[0]);
  }
}
