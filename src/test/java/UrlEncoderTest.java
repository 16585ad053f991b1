import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlEncoderTest {

  @Test
  public void encodesSpacesAndChineseTheWayTheServerExpects() {
    assertEquals("a%20b-c_%E5%91%A8", UrlEncoder.encode("a b-c_周", "UTF-8"));
    assertEquals("%D6%DC", UrlEncoder.encode("周", "GB2312"));
  }
}
