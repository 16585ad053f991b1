import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The singer photo behind the player and the lyrics: from KuGou/singerres/ on the card (.jpg, or the .kpg
 * container), downloaded from the stand-in server and saved there when missing, the next candidate from the
 * menu, and the skin's background when photos are off.
 */
public class SingerPhotoTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  static byte[] picture(String format, int width, int height) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
    return out.toByteArray();
  }

  /** Waits until the screen shows a singer photo of one of these widths behind all else. */
  static void waitForPhoto(final int... widths) throws Exception {
    Phone.waitFor("a photo " + widths[0] + " wide", new Phone.Condition() {
      public boolean holds() throws Exception {
        Image photo = GlobalState.singerImageLoader.getImage();
        return photo != null && (photo.getWidth() == widths[0] || photo.getWidth() == widths[widths.length - 1])
            && LyricUser.backdrop() == photo;
      }
    });
  }

  static boolean asked(String what) {
    return server.KuGouServer.requests().toString().contains(what);
  }

  @Test
  public void singerPhotoFromTheCardOrTheServer() throws Exception {
    Phone.write("e:/KuGou/singerres/Alice.jpg", picture("jpg", 100, 120));
    Phone.write("e:/music/Alice - one.wav", Phone.wav(61));
    Phone.write("e:/music/小明 - 春天.wav", Phone.wav(62));
    File photos = new File(Phone.serverData, "singers/小明");
    photos.mkdirs();
    Files.write(new File(photos, "1.png").toPath(), picture("png", 30, 40));
    Files.write(new File(photos, "2.png").toPath(), picture("png", 50, 60));
    server.KuGouServer.clearRequests();

    // on the card as .jpg: on the player and on the full-screen lyrics, nothing asked of the server
    LyricUser.play("e:/music/Alice - one.wav");
    waitForPhoto(100);
    Phone.press(-3);
    assertEquals(2, Phone.screen());
    waitForPhoto(100);
    assertFalse(asked("imgsinger.aspx"));
    // missing: the server's list, one of its photos downloaded as .kpg, saved and shown
    LyricUser.play("e:/music/小明 - 春天.wav");
    waitForPhoto(30, 50);
    assertTrue(asked("imgsinger.aspx?") && asked("/singer/"));
    byte[] saved = Files.readAllBytes(Phone.file("e:/KuGou/singerres/小明.kpg").toPath());
    assertEquals("KGSINGER", new String(saved, 0, 8, "US-ASCII"));
    for (File fd : new File("/proc/self/fd").listFiles()) { // and closed once written
      assertFalse(fd.getCanonicalPath().endsWith("小明.kpg"));
    }
    // the saved .kpg is the photo the next time
    LyricUser.play("e:/music/Alice - one.wav");
    waitForPhoto(100);
    server.KuGouServer.clearRequests();
    LyricUser.play("e:/music/小明 - 春天.wav");
    waitForPhoto(30, 50);
    assertFalse(asked("imgsinger.aspx"));

    // the next candidate: downloaded again from the list
    LyricUser.menu(41, 5);
    Phone.waitFor("another download", new Phone.Condition() {
      public boolean holds() {
        return asked("/singer/");
      }
    });
    waitForPhoto(30, 50);
    // photos off: the skin's background instead
    LyricUser.menu(41, 21, 8);
    assertEquals(2, GlobalState.backgroundMode);
    assertNull(GlobalState.singerImageLoader.getImage());
    assertNotNull(Resources.defaultBackground);
    assertSame(Resources.defaultBackground, LyricUser.backdrop());
  }
}
