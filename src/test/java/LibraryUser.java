import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * What a user does in the music library (screen 4) of the running program: open a row, choose from the popup
 * menu, type into the name form the program shows and press the soft key that carries its OK, read the dialog
 * on top. Used by the tests of the library jobs.
 */
final class LibraryUser {

  private LibraryUser() {
  }

  static MusicBrowser browser() {
    return MainCanvas.getLibraryView(KuGouPlayer.mainScreen);
  }

  static PlaylistManager engine() {
    return MainCanvas.getEngine(KuGouPlayer.mainScreen);
  }

  /** From any screen to the library's first level (its six rows). */
  static void toTop() throws Exception {
    for (int i = 0; i < 4 && Phone.screen() != 4; i++) {
      Phone.press(-4);
      Thread.sleep(300);
    }
    assertEquals(4, Phone.screen());
    for (int i = 0; i < 4 && browser().getLevel() != 1; i++) {
      Phone.press(-7);
    }
    assertEquals(1, browser().getLevel());
  }

  /** Moves the list's cursor to the row with this text (or, with a null text, to the last row). */
  static void select(String text) throws Exception {
    ListMenu list = browser().getList();
    for (int i = 0; i < 2 * list.getItemCount(); i++) {
      boolean last = list.getSelectedIndex() == list.getItemCount() - 1;
      if (text == null ? last : text.equals(list.getSelectedItem().getText())) {
        return;
      }
      Phone.press(-2);
    }
    throw new AssertionError("no row " + text);
  }

  /** Opens the popup menu of the selected row and chooses the items with these ids, one level after the other. */
  static void menu(int... ids) throws Exception {
    Phone.press(-6);
    for (int id : ids) {
      MenuRenderer menu = GlobalState.menuRenderer;
      for (int i = 0; i < 12 && menu.getCurrentItem().getIndex() != id; i++) {
        Phone.press(-2);
      }
      assertEquals(id, menu.getCurrentItem().getIndex());
      Phone.press(-5);
    }
  }

  /** Types the text into the name form on the display and presses the soft key that carries its OK (确定). */
  static void type(String text) throws Exception {
    Form form = MainCanvas.getForm(KuGouPlayer.mainScreen);
    assertEquals(form, KuGouPlayer.display.getCurrent());
    ((TextField) form.get(0)).setString(text);
    pressSoftKey(GlobalState.uiStrings[17]);
  }

  /** Presses the soft key labelled so, as MicroEmulator does: the key's command through its Display. */
  static void pressSoftKey(final String label) throws Exception {
    final Command[] command = new Command[1];
    Phone.waitFor("a soft key " + label, new Phone.Condition() {
      public boolean holds() {
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
          Command carried = ((SoftButton) button).getCommand();
          if (carried != null && label.equals(carried.getLabel())) {
            command[0] = carried;
          }
        }
        return command[0] != null;
      }
    });
    DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
    access.commandAction(command[0], access.getCurrent());
  }

  /** The message of the dialog on top, or null. */
  static String dialog() throws Exception {
    Vector entries = (Vector) field(MessageQueue.class, "entries").get(GlobalState.dialogQueue);
    return entries.isEmpty() ? null : entries.elementAt(0).toString();
  }

  /** Waits until the background task the last action started is over. */
  static void waitTask() throws Exception {
    Phone.waitFor("the task to end", new Phone.Condition() {
      public boolean holds() {
        return GlobalState.taskState == 0;
      }
    });
  }

  private static Field field(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }
}
