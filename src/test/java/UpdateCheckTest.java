import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The update check: once a day at start (the day kept in RMS) and by hand from the third About page. Up to
 * date gives its tip; a newer version gives dialog 17, whose OK hands the link to the phone's browser; a forced
 * update refused ends the program.
 */
public class UpdateCheckTest {

  /** The URLs the program handed to the phone's browser (MicroEmulator reports each platformRequest). */
  private static final List<String> browsed = Collections.synchronizedList(new ArrayList<String>());

  @BeforeClass
  public static void startWithTheServerUpToDate() throws Exception {
    org.microemu.app.ui.Message.addListener((level, title, text, thrown) -> {
      if (text.startsWith("MIDlet requests that the device handle the following URL: ")) {
        browsed.add(text.substring(text.indexOf(": ") + 2));
      }
    });
    answer("version=204\nuptodate=已是最新版本\n");
    Phone.start();
  }

  @Test
  public void checksAtStartAndFromTheAboutPage() throws Exception {
    Calendar today = Calendar.getInstance();
    Phone.waitFor("the start-up check keeps its day", () -> RecordPrefs.loadUpdateDate()[0] == today.get(Calendar.MONTH)
        && RecordPrefs.loadUpdateDate()[1] == today.get(Calendar.DAY_OF_MONTH));
    assertEquals(1, asked());

    Phone.press(-6);
    choose(23);
    choose(12);  // About, on its third page
    assertTrue(GlobalState.isAboutPageOpen);
    Phone.press(-5);
    Phone.waitFor("the up-to-date tip", () -> asked() == 2 && GlobalState.tipText.equals(GlobalState.tipTexts[16]));

    // the server out of reach: the failure tip, and the check's 30 s timeout timer ends with it
    String port = System.getProperty("http.proxyPort");
    System.setProperty("http.proxyPort", "1");
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    Phone.press(-5);
    Phone.waitFor("the failure tip", () -> GlobalState.tipText.equals(GlobalState.tipTexts[15]));
    System.setProperty("http.proxyPort", port);
    Phone.waitFor("no timer left", () -> Thread.getAllStackTraces().keySet().stream()
        .noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));

    answer("version=205\nurl=/update/KuGou.jad\ndesc=发现新版本\n");
    Phone.press(-5);
    Phone.waitFor("dialog 17", () -> GlobalState.dialogQueue.hasEntries());
    assertEquals("http://music.example/update/KuGou.jad", GlobalState.updateUrl);
    Phone.press(-6);
    Phone.waitFor("the link in the browser", () -> browsed.contains("http://music.example/update/kugou.jad"));
    assertFalse(GlobalState.dialogQueue.hasEntries());

    answer("version=206\nminversion=205\nurl=/update/KuGou.jad\n");
    Phone.press(-5);
    Phone.waitFor("dialog 17, forced", () -> GlobalState.dialogQueue.hasEntries() && GlobalState.isUpdateRequired);
    Phone.press(-7);
    Field destroyed = MIDlet.class.getDeclaredField("destroyed");
    destroyed.setAccessible(true);
    Phone.waitFor("the program ends", () -> destroyed.getBoolean(KuGouPlayer.instance));
    assertEquals(1, browsed.size());
  }

  private static void answer(String updateTxt) throws Exception {
    Phone.serverData.mkdirs();
    FileOutputStream out = new FileOutputStream(new File(Phone.serverData, "update.txt"));
    out.write(updateTxt.getBytes("UTF-8"));
    out.close();
  }

  private static int asked() {
    int n = 0;
    for (String request : server.KuGouServer.requests()) {
      if (request.startsWith("/waptest/update.aspx?netver=21&model=sonyericssonk750i&") && request.contains("&ver=204&os=10&")) {
        n++;
      }
    }
    return n;
  }

  /** Moves the popup menu's cursor to the item and presses fire on it. */
  private static void choose(int id) throws InterruptedException {
    for (int i = 0; i < 12 && GlobalState.menuRenderer.getCurrentItem().getIndex() != id; i++) {
      Phone.press(-2);
    }
    assertEquals(id, GlobalState.menuRenderer.getCurrentItem().getIndex());
    Phone.press(-5);
  }
}
