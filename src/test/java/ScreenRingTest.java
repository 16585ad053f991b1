import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screen ring: left and right move between lyrics (2), player (3) and library (4), with the slide; while the
 * online portal (5) is open it takes the library's place, and leaving it brings the library back.
 */
public class ScreenRingTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void leftAndRightTurnTheRingWithTheSlide() throws Exception {
    assertEquals(3, Phone.screen());
    move(-4, 4);
    move(-4, 2);
    move(-4, 3);
    move(-3, 2);
    move(-3, 4);
    move(-3, 3);

    // the portal (online services 60 > portal 50) opens on a catalogue from the server
    Files.write(new File(Phone.serverData, "demo.txt").toPath(), "[Music]\nTop songs:new,top\n".getBytes("UTF-8"));
    Phone.press(-6);
    choose(60);
    choose(50);
    Phone.waitFor("the portal", new Phone.Condition() {
      public boolean holds() throws Exception {
        return Phone.screen() == 5 && GlobalState.isPortalLoaded;
      }
    });
    move(-3, 3);
    move(-4, 5);
    move(-4, 2);
    move(-3, 5);
    Phone.press(-7); // leaves the portal for the library
    assertEquals(4, Phone.screen());
    move(-4, 2);
    move(-4, 3);
    move(-4, 4);
  }

  /** Presses left (-3) or right (-4) and checks the screen it leads to and that the slide ran its course. */
  private static void move(int key, final int screen) throws Exception {
    Field slideX = field("slideX");
    slideX.setInt(KuGouPlayer.mainScreen, 0);
    Phone.press(key);
    Phone.waitFor("screen " + screen, new Phone.Condition() {
      public boolean holds() throws Exception {
        return Phone.screen() == screen && !field("slideActive").getBoolean(KuGouPlayer.mainScreen);
      }
    });
    assertEquals(key == -4, field("slideLeft").getBoolean(KuGouPlayer.mainScreen));
    int x = slideX.getInt(KuGouPlayer.mainScreen);
    assertTrue("slid off screen: " + x, key == -4 ? x < -240 : x > 240);
  }

  private static void choose(int id) throws Exception {
    for (int i = 0; i < 12 && GlobalState.menuRenderer.getCurrentItem().getIndex() != id; i++) {
      Phone.press(-2);
    }
    assertEquals(id, GlobalState.menuRenderer.getCurrentItem().getIndex());
    Phone.press(-5);
  }

  private static Field field(String name) throws Exception {
    Field field = MainCanvas.class.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }
}
