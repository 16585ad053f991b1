import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The first start on a phone that covers the canvas with its own prompt while the program checks the card:
 * after the loading the program asks its first-start question (dialog 8) on the last screen, and the answer is
 * kept in RMS for the next start.
 */
public class FirstStartQuestionTest {

  @Test
  public void hiddenCardCheckAsksTheQuestionAndStoresTheAnswer() throws Exception {
    Phone.launch();
    MainCanvas canvas = KuGouPlayer.mainScreen;
    Field field = MainCanvas.class.getDeclaredField("splashView");
    field.setAccessible(true);
    SplashScreen splash = (SplashScreen) field.get(canvas);
    field = RecordPrefs.class.getDeclaredField("versionStore");
    field.setAccessible(true);
    synchronized (field.get(null)) {  // the card check step waits here, as behind the phone's prompt
      for (int i = 0; i < 10000 && splash.step != 1; i++) {
        Thread.sleep(1);
      }
      assertEquals(1, splash.step);
      assertTrue(GlobalState.isDragging);  // nothing answered yet
      canvas.hideNotify();  // the prompt covers the canvas
      canvas.showNotify();
    }

    Phone.waitFor("the question on the last screen", new Phone.Condition() {
      public boolean holds() throws Exception {
        return Phone.screen() == 3 && GlobalState.dialogQueue.hasEntries();
      }
    });
    Field entries = MessageQueue.class.getDeclaredField("entries");
    entries.setAccessible(true);
    assertEquals(GlobalState.menuItems[8][1], ((java.util.Vector) entries.get(GlobalState.dialogQueue)).elementAt(0).toString());
    Phone.press(-6);  // allowed
    assertFalse(GlobalState.dialogQueue.hasEntries());
    GlobalState.isDragging = true;
    RecordPrefs.loadSignCheck();  // what the next start reads
    assertFalse(GlobalState.isDragging);
  }
}
