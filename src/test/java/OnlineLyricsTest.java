import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lyrics from the stand-in server through HttpConnector: fetched when the card has none and saved into the lyric
 * folder, found by the search form, downloaded only for another song of the library; the tips when the server
 * has none and when online lyrics are off.
 */
public class OnlineLyricsTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  static void waitFor(final String what, final String lyric, final String tip) throws Exception {
    Phone.waitFor(what, new Phone.Condition() {
      public boolean holds() throws Exception {
        return tip == null ? lyric.equals(LyricUser.lyricShown()) : tip.equals(GlobalState.tipText);
      }
    });
  }

  @Test
  public void lyricsComeFromTheServerWhenTheCardHasNone() throws Exception {
    byte[] gamma = "[ti:gamma]\n[00:00.50]gamma online\n".getBytes("UTF-8");
    new File(Phone.serverData, "lyrics").mkdir();
    Files.write(new File(Phone.serverData, "lyrics/gamma.lrc").toPath(), gamma);
    Files.write(new File(Phone.serverData, "lyrics/小明 - 春天.krc").toPath(),
        "[ar:小明]\n[ti:春天]\n[500,2000]<0,1000,0>春<1000,1000,0>天\n".getBytes("UTF-8"));
    Files.write(new File(Phone.serverData, "lyrics/epsilon.lrc").toPath(), "[00:00.50]eps\n".getBytes("UTF-8"));
    for (String song : new String[] {"gamma", "delta", "epsilon", "zeta"}) {
      Phone.write("e:/music/" + song + ".wav", Phone.wav(song.length() + 60));
    }
    server.KuGouServer.clearRequests();

    // none on the card: the KRC is asked first, then the LRC, saved into the lyric folder and shown
    LyricUser.play("e:/music/gamma.wav");
    waitFor("the downloaded gamma.lrc", "e:/SongBox/lyrics/gamma.lrc", null);
    assertArrayEquals(gamma, Files.readAllBytes(Phone.file("e:/SongBox/lyrics/gamma.lrc").toPath()));
    assertTrue(server.KuGouServer.requests().contains("/k.aspx?s=gamma&i=65000&k=1"));
    assertTrue(server.KuGouServer.requests().contains("/k.aspx?s=gamma&i=65000&k=0"));
    // none on the server either: the tip
    LyricUser.play("e:/music/delta.wav");
    waitFor("the failure tip", null, GlobalState.tipTexts[8]);
    // the search form, title and artist: the KRC the server packs, saved under the song's name and shown
    LyricUser.menu(41, 29);
    Form form = (Form) KuGouPlayer.display.getCurrent();
    ((TextField) form.get(0)).setString("春天");
    ((TextField) form.get(1)).setString("小明");
    Field listener = Displayable.class.getDeclaredField("listener");
    listener.setAccessible(true);
    ((CommandListener) listener.get(form)).commandAction(new Command(GlobalState.uiStrings[17], Command.OK, 0), form);
    waitFor("the found delta.krc", "e:/SongBox/lyrics/delta.krc", null);
    assertEquals("krc1", new String(Files.readAllBytes(Phone.file("e:/SongBox/lyrics/delta.krc").toPath()), 0, 4, "UTF-8"));

    // "search lyric" on another song of the library only downloads
    while (Phone.screen() != 4) {
      Phone.press(-4);
    }
    ListMenu list = MainCanvas.getLibraryView(KuGouPlayer.mainScreen).getList();
    Phone.press(-5);
    while (!"e:/music/epsilon.wav".equals(list.getSelectedItem().getText())) {
      Phone.press(-2);
    }
    LyricUser.menu(57, 7);
    Phone.waitFor("the downloaded epsilon.lrc", new Phone.Condition() {
      public boolean holds() {
        return Phone.file("e:/SongBox/lyrics/epsilon.lrc").isFile();
      }
    });
    assertEquals("e:/SongBox/lyrics/delta.krc", LyricUser.lyricShown());

    // online lyrics off: the tip, and no question to the server
    Phone.press(-3);
    LyricUser.menu(41, 53);
    assertFalse(GlobalState.isNetworkAllowed);
    server.KuGouServer.clearRequests();
    LyricUser.play("e:/music/zeta.wav");
    waitFor("the tip that online lyrics are off", null, GlobalState.tipTexts[9]);
    assertFalse(server.KuGouServer.requests().toString().contains("k.aspx"));
  }
}
