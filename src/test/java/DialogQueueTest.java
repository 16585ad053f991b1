import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dialog queue of the running program: dialogs answer the soft keys one at a time, first in first
 * out, and MainCanvas.onDialogKey acts on each by its id.
 */
public class DialogQueueTest {

  @BeforeClass
  public static void startAndSettle() throws Exception {
    Phone.start();
    assertFalse(GlobalState.dialogQueue.hasEntries());
  }

  @Test
  public void dialogsAnswerInOrderAndActByIdOnConfirmAndCancel() throws Exception {
    MessageQueue queue = GlobalState.dialogQueue;
    GlobalState.updateUrl = null;
    GlobalState.isUpdateOffered = true;
    GlobalState.isUpdateRequired = true;
    queue.addEntry(8);   // signing notice
    queue.addEntry(17);  // update available
    queue.addEntry(12);  // confirm exit

    press(-7);  // cancel reaches 8 only
    RecordPrefs.loadSignCheck();
    assertTrue(GlobalState.isDragging);
    assertTrue(GlobalState.isUpdateOffered);

    press(-6);  // confirm reaches 17
    assertFalse(GlobalState.isUpdateOffered);
    assertFalse(GlobalState.isUpdateRequired);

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

  @Test
  public void scrollKeysMoveTheDialogOnTop() throws Exception {
    AlertDialog[] dialogs = new AlertDialog[2];
    for (int i = 0; i < 2; i++) {
      dialogs[i] = new AlertDialog(GlobalState.uiStrings[15], "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12",
          GlobalState.uiStrings[17], null, Resources.dialogDefaults[0]);
      GlobalState.dialogQueue.push(dialogs[i]);
    }
    Thread.sleep(300);  // the first one painted
    press(-2);
    Field top = AlertDialog.class.getDeclaredField("topLine");
    top.setAccessible(true);
    assertEquals(1, top.getInt(dialogs[0]));
    press(-6);
    press(-6);
    assertFalse(GlobalState.dialogQueue.hasEntries());
  }

  private static void press(int key) throws InterruptedException {
    Phone.press(key);
    Thread.sleep(100);
  }
}
