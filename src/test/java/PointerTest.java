import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On the 240x320 touch screen the bottom corners are the soft keys: the left one opens the popup menu, the right
 * one closes it and, at the top level, asks to exit; a tap elsewhere does nothing.
 */
public class PointerTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void bottomCornersActAsSoftKeys() throws Exception {
    MainCanvas canvas = KuGouPlayer.mainScreen;
    assertTrue(canvas.hasPointerEvents());
    assertEquals(240, canvas.getWidth());
    assertEquals(320, canvas.getHeight());

    tap(120, 310);
    assertFalse(GlobalState.menuRenderer.isActive());
    tap(5, 315);
    assertTrue(GlobalState.menuRenderer.isActive());
    tap(235, 315);
    assertFalse(GlobalState.menuRenderer.isActive());
    assertFalse(GlobalState.dialogQueue.hasEntries());
    tap(235, 315);
    assertTrue(GlobalState.dialogQueue.hasEntries());  // the exit question
    tap(235, 315);
    assertFalse(GlobalState.dialogQueue.hasEntries());
    assertTrue(GlobalState.isPlaying);
  }

  private static void tap(int x, int y) throws InterruptedException {
    KuGouPlayer.mainScreen.pointerPressed(x, y);
    KuGouPlayer.mainScreen.pointerReleased(x, y);
    Thread.sleep(300);
  }
}
