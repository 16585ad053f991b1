import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sleep timer (settings 58 > 46): the HH:MM picker opens at the phone's time, fire sets the timer and marks the
 * item, choosing it again clears it; when the phone's clock reaches the time, playback stops and the program ends
 * with its state saved. The phone's clock is moved through the time zone the program reads it in.
 */
public class SleepTimerTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void timerStopsPlaybackAndEndsTheProgramWithItsStateSaved() throws Exception {
    Phone.write("e:/sleep/a.wav", Phone.wav(90));
    PlaylistManager engine = MainCanvas.getEngine(KuGouPlayer.mainScreen);
    engine.rescan();
    engine.selectList("", 0);
    assertTrue(engine.playTrack(0));

    clock(3 * 3600 + 5);  // 03:00:05
    setTimer();  // 07:30
    assertEquals(7 * 3600 + 30 * 60, GlobalState.sleepTime);
    assertTrue(GlobalState.isSleepTimerOn);

    // choosing the marked item again clears the timer and its mark without opening the picker
    Phone.press(-6);
    choose(58);
    MenuNode item = GlobalState.menuRenderer.getCurrent().getChild(4);
    assertEquals(46, item.getIndex());
    assertTrue(item.isChecked());
    choose(46);
    assertFalse(GlobalState.isSleepTimerOn);
    assertFalse(item.isChecked());
    assertFalse(GlobalState.selectionFlags[16]);
    assertFalse(GlobalState.isSleepTimerDialogOpen);
    Phone.press(-7);

    setTimer();
    Thread.sleep(500);
    assertTrue(engine.isPlaying());
    clock(7 * 3600 + 30 * 60 + 2);  // the clock reaches 07:30
    Phone.waitFor("the program to end", new Phone.Condition() {
      public boolean holds() {
        return org.microemu.MIDletBridge.getMIDletContext(KuGouPlayer.instance) == null;
      }
    });
    assertFalse(engine.isPlaying());
    RmsFacade state = new RmsFacade("kugou_state");  // read as the program reads it at its next start
    assertTrue(state.ensureRecordSize(6));
    assertEquals(0, state.getInt(4));  // the track
    assertTrue(state.getLong(5) >= 1000000L);  // and where it was
  }

  /** Menu 58 > 46, then in the picker (now 03:00) the second hour digit up to 7, the first minute digit to 3, fire. */
  private static void setTimer() throws Exception {
    Phone.press(-6);
    choose(58);
    choose(46);
    assertTrue(GlobalState.isSleepTimerDialogOpen);
    assertFalse(GlobalState.menuRenderer.isActive());
    Phone.press(-4);
    for (int i = 0; i < 4; i++) {
      Phone.press(-1);
    }
    Phone.press(-4);
    for (int i = 0; i < 3; i++) {
      Phone.press(-1);
    }
    Phone.press(-5);
    assertFalse(GlobalState.isSleepTimerDialogOpen);
    assertTrue(GlobalState.selectionFlags[16]);
  }

  /** Sets the phone's time of day (the seconds of the day) by the default time zone. */
  private static void clock(int seconds) {
    long day = 86400000L;
    long offset = ((seconds * 1000L - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2;
    TimeZone.setDefault(new SimpleTimeZone((int) offset, "phone"));
  }

  private static void choose(int id) throws Exception {
    for (int i = 0; i < 12 && GlobalState.menuRenderer.getCurrentItem().getIndex() != id; i++) {
      Phone.press(-2);
    }
    assertEquals(id, GlobalState.menuRenderer.getCurrentItem().getIndex());
    Phone.press(-5);
  }
}
