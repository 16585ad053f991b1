import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dialog queue of the running program: dialogs answer the soft keys one at a time, first in first
 * out, and MainCanvas.onProgress acts on each by its id.
 */
public class DialogQueueTest {

  @BeforeClass
  public static void startAndSettle() throws Exception {
    Phone.start();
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
    Phone.press(key);
    Thread.sleep(100);
  }
}
