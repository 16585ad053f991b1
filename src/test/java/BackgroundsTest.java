import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Background images: at start, with none on the card, the program asks ImgSubject.aspx for the list and saves
 * each image it names into KuGou/bgimages/.
 */
public class BackgroundsTest {

  private static byte[] sky;
  private static byte[] sunset;

  @BeforeClass
  public static void startWithBackgroundsOnTheServer() throws Exception {
    sky = jpeg(0x3366cc);
    sunset = jpeg(0xcc6633);
    write(new File(Phone.serverData, "bgimages/蓝天.jpg"), sky);
    write(new File(Phone.serverData, "bgimages/sunset.jpg"), sunset);
    Phone.start();
  }

  @Test
  public void startSavesEveryListedBackgroundOnTheCard() throws Exception {
    final File skyFile = Phone.file("KuGou/bgimages/蓝天.jpg");
    final File sunsetFile = Phone.file("KuGou/bgimages/sunset.jpg");
    Phone.waitFor("both backgrounds saved", () -> skyFile.length() == sky.length && sunsetFile.length() == sunset.length);
    assertArrayEquals(sky, Files.readAllBytes(skyFile.toPath()));
    assertArrayEquals(sunset, Files.readAllBytes(sunsetFile.toPath()));

    List<String> asked = server.KuGouServer.requests();
    assertTrue(asked.toString(), asked.stream().anyMatch(r -> r.startsWith("/waptest/imgsubject.aspx?netver=21&")
        && r.contains("&screenx=240&screeny=320&") && r.contains("&ver=204&")));
    assertTrue(asked.contains("/bgimages/%E8%93%9D%E5%A4%A9.jpg"));
    assertTrue(asked.contains("/bgimages/sunset.jpg"));
  }

  private static byte[] jpeg(int rgb) throws Exception {
    BufferedImage image = new BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 32; y++) {
      for (int x = 0; x < 24; x++) {
        image.setRGB(x, y, rgb + x * 2);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "jpg", out);
    return out.toByteArray();
  }

  private static void write(File file, byte[] data) throws Exception {
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    out.write(data);
    out.close();
  }
}
