import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dialog queue of the running program: dialogs answer the soft keys one at a time, first in first
 * out, and MainCanvas.onProgress acts on each by its id.
 */
public class DialogQueueTest {

  @BeforeClass
  public static void startAndSettle() throws Exception {
    if (KuGouPlayer.mainScreen == null) {
      File run = Files.createTempDirectory("kugou-dialog").toFile();
      new File(run, ".microemulator/filesystem/e:").mkdirs();
      System.setProperty("user.home", run.getPath());
      File descriptor = new File(run, "device/k750i.xml");
      descriptor.getParentFile().mkdirs();
      FileOutputStream out = new FileOutputStream(descriptor);
      out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
          + "<device xmlns=\"http://www.microemu.org/2.0.2/\" extends=\"/org/microemu/device/resizable/device.xml\">\n"
          + "<system-properties><system-property name=\"microedition.platform\" value=\"SonyEricssonK750i\"/></system-properties>\n"
          + "<display resizable=\"true\"><rectangle><x>0</x><y>0</y><width>240</width><height>320</height></rectangle>\n"
          + "<paintable><x>0</x><y>0</y><width>240</width><height>320</height></paintable></display>\n"
          + "</device>\n").getBytes("UTF-8"));
      out.close();
      org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--classpath", run.toURI().toString(),
          "--device", "device/k750i.xml", "--impl", "org.microemu.cldc.file.FileSystem", "KuGouPlayer"});
    }
    // The left soft key closes the first-run scan result and any start-up dialog; the popup menu opening
    // on the player screen shows the start-up is over. Then the right soft key closes it.
    for (int i = 0; i < 150 && !(GlobalState.displayView != null && GlobalState.displayView.isActive()); i++) {
      if (KuGouPlayer.mainScreen != null) {
        press(-6);
      } else {
        Thread.sleep(400);
      }
    }
    assertTrue("the program has started", GlobalState.displayView.isActive());
    press(-7);
    assertFalse(GlobalState.songList.hasEntries());
  }

  @Test
  public void dialogsAnswerInOrderAndActByIdOnConfirmAndCancel() throws Exception {
    MessageQueue queue = GlobalState.songList;
    GlobalState.workPath = null;
    GlobalState.isUpdating = true;
    GlobalState.isSeeking = true;
    queue.addEntry(8);   // signing notice
    queue.addEntry(17);  // update available
    queue.addEntry(12);  // confirm exit

    press(-7);  // cancel reaches 8 only
    RecordPrefs.loadSignCheck();
    assertTrue(GlobalState.isDragging);
    assertTrue(GlobalState.isUpdating);

    press(-6);  // confirm reaches 17
    assertFalse(GlobalState.isUpdating);
    assertFalse(GlobalState.isSeeking);

    press(-7);  // cancel on 12 keeps the program running
    assertTrue(GlobalState.isPlaying);
    assertFalse(queue.hasEntries());

    queue.addEntry(8);
    press(-5);  // fire confirms like the left soft key
    RecordPrefs.loadSignCheck();
    assertFalse(GlobalState.isDragging);

    // an OK-only dialog ignores cancel; the queue holds five at most
    queue.push(new AlertDialog(GlobalState.uiStrings[15], "x", GlobalState.uiStrings[17], null,
        Resources.dialogDefaults[0]));
    for (int i = 0; i < 4; i++) {
      assertTrue(queue.addEntry(12));
    }
    assertFalse(queue.addEntry(12));
    press(-7);
    assertTrue(queue.hasEntries());
    press(-6);
    for (int i = 0; i < 4; i++) {
      assertTrue(queue.hasEntries());
      press(-7);
    }
    assertFalse(queue.hasEntries());
    assertTrue(GlobalState.isPlaying);
  }

  private static void press(int key) throws InterruptedException {
    KuGouPlayer.mainScreen.keyPressed(key);
    KuGouPlayer.mainScreen.keyReleased(key);
    Thread.sleep(400);
  }
}
