import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help and About (menu 23 > 26, 19, 12): three pages turned with left and right; on the second, fire recommends
 * the player by SMS (the message, then the number, sent through WMA, the result shown); on the third, fire asks
 * the server for an update; the right soft key closes the pages.
 */
public class AboutPagesTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void pagesTurnAndRecommendBySmsAndCheckForUpdates() throws Exception {
    open(12);
    assertEquals(2, GlobalState.aboutPageIndex);
    Phone.press(-7);
    assertFalse(GlobalState.isAboutPageOpen);
    open(26);
    assertEquals(0, GlobalState.aboutPageIndex);
    assertNotNull(Resources.aboutImages);
    Phone.press(-3);
    assertEquals(0, GlobalState.aboutPageIndex);
    Phone.press(-4);
    Phone.press(-4);
    Phone.press(-4);
    assertEquals(2, GlobalState.aboutPageIndex);
    Phone.press(-3);
    assertEquals(1, GlobalState.aboutPageIndex);

    // the recommendation: a TextBox with the message, "continue", the number in a Form, "send", the result
    Phone.press(-5);
    Thread.sleep(300);
    TextBox message = (TextBox) KuGouPlayer.display.getCurrent();
    String text = message.getString();
    assertTrue(text.length() > 0);
    command("继续");
    Form recipient = (Form) KuGouPlayer.display.getCurrent();
    ((TextField) recipient.get(0)).setString("13800138000");
    command("发送");
    Phone.waitFor("the result", new Phone.Condition() {
      public boolean holds() {
        return KuGouPlayer.display.getCurrent() instanceof Alert;
      }
    });
    assertEquals("发送成功!", ((Alert) KuGouPlayer.display.getCurrent()).getString());
    assertEquals("13800138000", org.microemu.cldc.sms.Connection.lastNumber);
    assertEquals(text, org.microemu.cldc.sms.Connection.lastText);
    command("确定");
    assertEquals(KuGouPlayer.mainScreen, KuGouPlayer.display.getCurrent());
    assertTrue(GlobalState.isAboutPageOpen);

    // the third page: fire starts the update check
    Phone.press(-4);
    final int asked = updateRequests();
    Phone.press(-5);
    Phone.waitFor("the update check", new Phone.Condition() {
      public boolean holds() {
        return updateRequests() > asked;
      }
    });
    Phone.press(-7);
    assertFalse(GlobalState.isAboutPageOpen);
    Thread.sleep(300);
    assertNull(Resources.aboutImages);
  }

  /** Opens the popup menu and chooses 23 and then the item. */
  private static void open(int item) throws Exception {
    Phone.press(-6);
    choose(23);
    choose(item);
    assertTrue(GlobalState.isAboutPageOpen);
    assertFalse(GlobalState.menuRenderer.isActive());
  }

  private static void choose(int id) throws Exception {
    for (int i = 0; i < 12 && GlobalState.menuRenderer.getCurrentItem().getIndex() != id; i++) {
      Phone.press(-2);
    }
    assertEquals(id, GlobalState.menuRenderer.getCurrentItem().getIndex());
    Phone.press(-5);
  }

  private static int updateRequests() {
    int count = 0;
    for (Object request : server.KuGouServer.requests()) {
      if (request.toString().contains("update.aspx")) {
        count++;
      }
    }
    return count;
  }

  /** Chooses the command with this label on the screen shown, as the phone does for its soft keys. */
  private static void command(String label) throws Exception {
    Displayable shown = KuGouPlayer.display.getCurrent();
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
    commands.setAccessible(true);
    listener.setAccessible(true);
    Vector all = (Vector) commands.invoke(shown);
    for (int i = 0; i < all.size(); i++) {
      Command command = (Command) all.elementAt(i);
      if (command.getLabel().equals(label)) {
        ((CommandListener) listener.invoke(shown)).commandAction(command, shown);
        Thread.sleep(300);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + shown);
  }
}
