import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The volume overlay on the player screen: the first up/down only shows it, the next ones change the player's
 * volume by 10, the bar shows one lit segment per 10, and the overlay goes away (its images released) when idle.
 */
public class VolumeOverlayTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void upAndDownShowTheBarAndSetThePlayersVolume() throws Exception {
    Phone.write("e:/vol/a.wav", Phone.wav(60));
    PlaylistManager engine = MainCanvas.getEngine(KuGouPlayer.mainScreen);
    engine.rescan();
    engine.selectList("", 0);
    assertTrue(engine.playTrack(0));
    assertEquals(3, Phone.screen());
    int start = GlobalState.volume;

    Phone.press(-1);
    assertTrue(GlobalState.isVolumeShown);
    assertNotNull(Resources.volumeSprite);
    assertEquals(start, GlobalState.volume);
    Phone.press(-1);
    assertEquals(start + 10, engine.getVolume());
    for (int i = 0; i < 3; i++) {
      Phone.press(-2);
    }
    assertEquals(start - 20, GlobalState.volume);
    assertEquals(start - 20, engine.getVolume());

    // the bar as drawn: segments 0 .. level/10-1 lit, the next one dark
    Image screen = Image.createImage(240, 320);
    Method draw = MainCanvas.class.getDeclaredMethod("drawVolumeBar", Graphics.class);
    draw.setAccessible(true);
    draw.invoke(KuGouPlayer.mainScreen, screen.getGraphics());
    int[] bar = Resources.volumeBarLayout;
    int lit = GlobalState.volume / 10;
    assertTrue(pixel(Resources.volumeSegments[1], 1, 1) != pixel(Resources.volumeSegments[0], 1, 1));
    assertEquals(pixel(Resources.volumeSegments[1], 1, 1), pixel(screen, bar[4] + (lit - 1) * bar[1] + 1, bar[5] + 1));
    assertEquals(pixel(Resources.volumeSegments[0], 1, 1), pixel(screen, bar[2] + lit * bar[1] + 1, bar[3] + 1));

    Phone.waitFor("the overlay to close", new Phone.Condition() {
      public boolean holds() {
        return !GlobalState.isVolumeShown && Resources.volumeSprite == null;
      }
    });
    assertNull(Resources.volumeSegments);
    assertEquals(start - 20, engine.getVolume());
  }

  private static int pixel(Image image, int x, int y) {
    int[] argb = new int[1];
    image.getRGB(argb, 0, 1, x, y, 1, 1);
    return argb[0];
  }
}
