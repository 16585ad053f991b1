import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The splash screen's loading steps fill the fonts, layouts, string tables and images the screens read, for
 * 240x320 ("max") and 176x220 ("mid"); the overlays load their images when they open and drop them when they
 * close; the backgrounds come back, with a downloaded one from the card, when the singer photo is dropped.
 */
public class ResourcesTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void loadingStepsFillWhatTheScreensReadForBothScreenSizes() throws Exception {
    // the splash screen ran steps 2 and 3 for the 240x320 screen
    assertEquals("max", GlobalState.resourceDir);
    checkStrings();
    checkScreen(240, 320);

    // the same steps for the 176x220 set; then back to the running one
    try {
      runLoadingSteps("mid");
      checkStrings();
      checkScreen(176, 220);
    } finally {
      runLoadingSteps("max");
    }
    assertEquals(6, Resources.readLines("lang/list.txt", '\r').length);
  }

  private static void runLoadingSteps(String dir) {
    GlobalState.resourceDir = dir;
    Resources.initialize();
    Resources.loadStrings(dir);
    Resources.loadImages(dir);
    ThemeUtil.applyTheme(GlobalState.themeIndex);
    Resources.restoreBackgrounds(true);
  }

  private static void checkStrings() {
    String[] ui = GlobalState.uiStrings;
    assertTrue(ui.length >= 66 && GlobalState.tipTexts.length >= 24);
    assertEquals("\u8fd4\u56de", ui[18]);
    assertEquals(66, GlobalState.menuTexts.length);
    for (int i = 0; i < GlobalState.menuRoutes[10].length; i++) {
      assertTrue(GlobalState.menuTexts[GlobalState.menuRoutes[10][i]].indexOf('[') > 0);
    }
    assertTrue(GlobalState.menuItems.length >= 18);
    for (int i = 0; i < GlobalState.menuItems.length; i++) {
      String[] dialog = GlobalState.menuItems[i];
      assertTrue(dialog.length >= 3);
      assertTrue(dialog[0].equals(ui[15]) || dialog[0].equals(ui[35]) || dialog[0].equals(ui[54]));
      for (int j = 0; j < i; j++) {
        assertTrue(!dialog[1].equals(GlobalState.menuItems[j][1]));
      }
    }
  }

  private static void checkScreen(int w, int h) {
    assertEquals(w, Resources.slideMetrics.getWidth());
    assertEquals(w, Skin.listArea.getWidth());
    assertEquals(h, Resources.bottomBarPos[1] + Resources.bottomBar.getHeight());
    assertEquals(h, Resources.tileLayout[3] + Resources.tileLayout[5] + Resources.bottomBar.getHeight());
    assertEquals(w, Skin.metrics[4]);
    assertEquals(h - Resources.bottomBar.getHeight(), Resources.backdropPos[1] + Skin.backdrop.getHeight());
    // the selected list row holds two lines of its font
    assertTrue(Resources.listBar.getHeight() >= 2 * Resources.fontHeights[Resources.styleIndices[0]]);
    // the colour swatch grid (4x2, 27 px) lies inside the dialog panel
    int left = w < 200 ? 20 : 30;
    int step = w < 200 ? 35 : 50;
    int top = Resources.colorLayout[4] + (w < 200 ? 30 : 50);
    int rowStep = w < 200 ? 30 : 40;
    assertTrue(Resources.colorLayout[3] <= left);
    assertTrue(left + 3 * step + 27 <= Resources.colorLayout[3] + Resources.panel.getWidth());
    assertTrue(top + rowStep + 27 <= Resources.colorLayout[4] + Resources.panel.getHeight());
    // the folder browser's list and the sleep timer's time box lie inside the same panel
    int[] frame = Resources.alertLayout;
    assertTrue(frame[9] >= frame[4] && frame[9] + frame[11] <= frame[4] + Resources.panel.getWidth());
    assertTrue(frame[10] >= frame[5] && frame[10] + frame[12] <= frame[5] + Resources.panel.getHeight());
    assertTrue(Resources.pickerLayout[1] + Resources.pickerLayout[3] <= frame[5] + Resources.panel.getHeight());
    // the popup menu (11 rows at most) fits above the bottom bar
    int row = Resources.fontHeights[Resources.menuLayout[0]] + Resources.menuLayout[3];
    assertTrue(11 * row + 8 <= h - Resources.bottomBar.getHeight());
    // player screen: the progress bar, the times and the buttons lie on the backdrop
    assertTrue(Skin.progressPos[0] + Skin.progressImages[0].getWidth() <= w);
    assertTrue(Skin.buttonPos[5] + Skin.buttonImages[1].getHeight() <= h - Resources.bottomBar.getHeight());
    assertNotNull(GlobalState.digitFont);
  }

  @Test
  public void overlaysLoadTheirImagesAndBackgroundsComeBackFromTheCard() throws Exception {
    // the volume popup
    GlobalState.needsVolumeImages = true;
    Thread.sleep(400);
    assertNotNull(Resources.volumeSprite);
    assertEquals(2, Resources.volumeSegments.length);
    assertEquals(4, Resources.volumeButtons.length);
    GlobalState.needsVolumeImageRelease = true;
    Thread.sleep(400);
    assertNull(Resources.volumeSprite);

    // a background downloaded to the card is used when the singer photo is dropped
    File dir = Phone.file("e:/KuGou/bgimages");
    dir.mkdirs();
    BufferedImage image = new BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB);
    ImageIO.write(image, "png", new File(dir, "bg1.jpg"));
    Resources.restoreBackgrounds(true);  // as when a singer photo cannot be read
    assertEquals(24, Resources.fallbackBackground.getWidth());
    assertEquals(32, Skin.fallbackBackground.getHeight());

    // the About overlay: its images while open; the backgrounds again once it is closed
    GlobalState.isAboutPageOpen = true;
    GlobalState.needsAboutImages = true;
    Thread.sleep(400);
    assertEquals(11, Resources.aboutImages.length);
    assertEquals(240, Resources.aboutImages[8].getWidth());
    assertNull(Resources.defaultBackground);
    GlobalState.isAboutPageOpen = false;
    Thread.sleep(400);
    assertNull(Resources.aboutImages);
    assertEquals(240, Resources.defaultBackground.getWidth());
    assertEquals(24, Resources.fallbackBackground.getWidth());
    new File(dir, "bg1.jpg").delete();
  }
}
