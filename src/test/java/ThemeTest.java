import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The colour picker: it loads its swatches, a confirmed choice recolours the skin's images from their untinted
 * state and is kept, a cancel lets the swatches go and returns to the applied theme; theme 8 (index 7) leaves the
 * images as drawn.
 */
public class ThemeTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void pickerRecoloursTheSkinAndCancelKeepsTheAppliedTheme() throws Exception {
    String dir = GlobalState.resourceDir;
    ImageBuffer[] untinted = targets(dir, true);

    openPicker();
    Phone.press(-1);  // up a row, then left to the first swatch: theme 0
    for (int i = 0; i < 3; i++) {
      Phone.press(-3);
    }
    assertEquals(0, GlobalState.themeIndex);
    Phone.press(-6);
    assertEquals(0, GlobalState.appliedThemeIndex);
    assertNull(Resources.colorSwatches);
    ImageBuffer[] tinted = targets(dir, false);
    int[] once = (int[]) tinted[0].getPixels().clone();
    for (int i = 0; i < tinted.length; i++) {
      assertTrue(!java.util.Arrays.equals(untinted[i].getPixels(), tinted[i].getPixels()));
    }
    assertEquals(195f, hue(once[0]), 2f);
    assertEquals((100 << 24) | ThemeUtil.accentColors[0], pixel(GlobalState.backgroundImage));

    // applying theme 0 again (as at start-up) starts from the untinted images: the tint does not pile up
    ThemeUtil.applyTheme(GlobalState.themeIndex);
    assertArrayEquals(once, Skin.titleBar.getPixels());

    // a cancel drops the swatches and goes back to the applied theme
    openPicker();
    Phone.press(-4);
    assertEquals(1, GlobalState.themeIndex);
    Phone.press(-7);
    assertNull(Resources.colorSwatches);
    assertEquals(0, GlobalState.themeIndex);
    assertArrayEquals(once, Skin.titleBar.getPixels());

    // theme 8 (index 7) brings the images back as drawn
    openPicker();
    Phone.press(-2);  // down a row, then right to the last swatch
    for (int i = 0; i < 3; i++) {
      Phone.press(-4);
    }
    assertEquals(7, GlobalState.themeIndex);
    Phone.press(-6);
    assertEquals(7, GlobalState.appliedThemeIndex);
    assertSamePixels(untinted, targets(dir, false));
  }

  @Test
  public void chosenThemeComesBackAfterARestart() throws Exception {
    // menu 65 (更换颜色), theme 2: up a row, left to the first swatch, right twice, OK
    Phone.press(-6);
    choose(65);
    assertNotNull(Resources.colorSwatches);
    Phone.press(-1);
    for (int i = 0; i < 5; i++) {
      Phone.press(i < 3 ? -3 : -4);
    }
    Phone.press(-5);
    assertEquals(2, GlobalState.appliedThemeIndex);
    int[] tinted = (int[]) Skin.titleBar.getPixels().clone();

    // leave through menu 56 and its dialog, then start the program again in the same emulator (its RMS)
    Phone.press(-6);
    choose(56);
    Phone.press(-6);
    Phone.awaitEnd();
    GlobalState.themeIndex = 7;  // what lives on only in this JVM
    GlobalState.appliedThemeIndex = -1;
    Phone.startAgain();
    assertEquals(2, GlobalState.appliedThemeIndex);
    assertEquals(2, GlobalState.themeIndex);
    assertArrayEquals(tinted, Skin.titleBar.getPixels());
  }

  private static void choose(int id) throws Exception {
    for (int i = 0; i < 12 && GlobalState.menuRenderer.getCurrentItem().getIndex() != id; i++) {
      Phone.press(-2);
    }
    assertEquals(id, GlobalState.menuRenderer.getCurrentItem().getIndex());
    Phone.press(-5);
  }

  private static void openPicker() {
    // what the popup menu item "更换颜色" (65) does
    Resources.loadSwatches();
    GlobalState.isColorPickerOpen = true;
    assertNotNull(Resources.colorSwatches[GlobalState.themeIndex]);
  }

  /** The recolour targets, as loaded from the jar or as the skin holds them now. */
  private static ImageBuffer[] targets(String dir, boolean fromJar) {
    if (fromJar) {
      return new ImageBuffer[] {ThemeUtil.loadRgb(dir + "/banner"), ThemeUtil.loadRgb(dir + "/bottombar"),
          ThemeUtil.loadRgb(dir + "/panel"), ThemeUtil.loadRgb(dir + "/popup"), ThemeUtil.loadRgb(dir + "/mark0"),
          ThemeUtil.loadRgb(dir + "/mark1"), ThemeUtil.loadRgb(dir + "/pointer"), ThemeUtil.loadRgb(dir + "/listbar"),
          ThemeUtil.loadRgb(dir + "/backdrop"), ThemeUtil.loadRgb(dir + "/applying")};
    }
    return new ImageBuffer[] {Skin.titleBar, Skin.versionBar, Skin.statusBar, Skin.sideBar, Skin.mediaButtons[0],
        Skin.mediaButtons[1], Skin.beatImage, Skin.systemImage, Skin.infoImage, Skin.baseImage};
  }

  private static void assertSamePixels(ImageBuffer[] expected, ImageBuffer[] actual) {
    for (int i = 0; i < expected.length; i++) {
      assertArrayEquals(expected[i].getPixels(), actual[i].getPixels());
    }
  }

  private static int pixel(javax.microedition.lcdui.Image image) {
    int[] argb = new int[1];
    image.getRGB(argb, 0, 1, 0, 0, 1, 1);
    return argb[0];
  }

  private static float hue(int argb) {
    float[] hsb = java.awt.Color.RGBtoHSB((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, null);
    return hsb[0] * 360f;
  }
}
