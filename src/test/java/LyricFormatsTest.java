import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Lyric files on the memory card (e:/ under the JSR-75 root) parsed into timed lines.
 */
public class LyricFormatsTest {

  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  private String oldHome;
  private File card;

  @Before
  public void useTemporaryCard() {
    oldHome = System.getProperty("user.home");
    System.setProperty("user.home", home.getRoot().getPath());
    card = new File(home.getRoot(), ".microemulator/filesystem/e:");
    assertTrue(card.mkdirs());
  }

  @After
  public void restoreHome() {
    System.setProperty("user.home", oldHome);
  }

  private void write(String name, byte[] data) throws IOException {
    FileOutputStream out = new FileOutputStream(new File(card, name));
    out.write(data);
    out.close();
  }

  @Test
  public void lrcBecomesLinesSortedByTimeInMilliseconds() throws Exception {
    write("sunny.lrc", ("[ti:晴天]\n[ar:周杰伦]\n"
        + "[00:05.00][00:08.20]副歌\n"
        + "[00:01.50]第一句\n"
        + "[00:03]第二句\n").getBytes("UTF-8"));
    LrcReader.timeOffset = 0;

    assertTrue(LrcReader.loadFile("e:/sunny.lrc"));

    assertEquals("晴天", LrcReader.lyricTags[0]);
    assertEquals("周杰伦", LrcReader.lyricTags[1]);
    assertArrayEquals(new long[] {1500, 3000, 5000, 8200}, LrcReader.lyricTimes);
    assertArrayEquals(new String[] {"第一句", "第二句", "副歌", "副歌"}, LrcReader.lyricLines);
  }

  @Test
  public void lrcTimeTagsOfOtherWidthsAndGb2312WithoutTheCharset() throws Exception {
    write("widths.lrc", "[0:01.00]one\n[00:4.500]two\n[00:09.5]three\n[1:00]four\n".getBytes("UTF-8"));
    assertTrue(LrcReader.loadFile("e:/widths.lrc"));
    assertArrayEquals(new long[] {1000, 4500, 9500, 60000}, LrcReader.lyricTimes);
    assertArrayEquals(new String[] {"one", "two", "three", "four"}, LrcReader.lyricLines);

    // a phone without GB2312 reads it through the program's own table; the file ends in half a character
    GlobalState.hasGb2312 = false;
    byte[] gb = "[00:01.00]第一句\n[00:02.00]第二句".getBytes("GB2312");
    write("cut.lrc", Arrays.copyOf(gb, gb.length - 1));
    assertTrue(LrcReader.loadFile("e:/cut.lrc"));
    assertArrayEquals(new String[] {"第一句", "第二"}, LrcReader.lyricLines);
  }

  @Test
  public void krcWithoutHeaderKeepsItsFirstLine() throws Exception {
    write("bare.krc", LyricUser.krc("[1000,2000]<0,500,0>Hel<500,1500,0>lo\r\n[3000,1000]<0,1000,0>Bye\r\n"));
    assertTrue(KrcLyricParser.loadFile("e:/bare.krc"));
    assertArrayEquals(new long[] {1000, 3000, 4000}, KrcLyricParser.lineTimes);
    assertArrayEquals(new String[] {"Hel", "lo"}, KrcLyricParser.lineText[0]);
  }

  @Test
  public void krcIsUnmaskedInflatedAndSplitIntoTimedWords() throws Exception {
    String text = "[ar:Artist]\r\n[ti:Title]\r\n"
        + "[1000,2000]<0,500,0>Hel<500,500,0>lo <1000,1000,0>world\r\n"
        + "[3000,1500]<0,700,0>Sec<700,800,0>ond\r\n";
    Deflater deflater = new Deflater();
    deflater.setInput(text.getBytes("UTF-8"));
    deflater.finish();
    byte[] zlib = new byte[1024];
    int length = deflater.deflate(zlib);
    byte[] key = "KEY-PLACEHOLDER!".getBytes("US-ASCII");
    ByteArrayOutputStream krc = new ByteArrayOutputStream();
    krc.write("krc1".getBytes("US-ASCII"));
    for (int i = 0; i < length; i++) {
      krc.write(zlib[i] ^ key[i % 16]);
    }
    write("song.krc", krc.toByteArray());

    assertTrue(KrcLyricParser.loadFile("e:/song.krc"));

    assertArrayEquals(new long[] {1000, 3000, 4500}, KrcLyricParser.lineTimes);
    assertArrayEquals(new long[] {0, 500, 1000, 2000}, KrcLyricParser.wordTimes[0]);
    assertArrayEquals(new long[] {0, 700, 1500}, KrcLyricParser.wordTimes[1]);
    assertArrayEquals(new String[] {"Hel", "lo ", "world"}, KrcLyricParser.lineText[0]);
    assertArrayEquals(new String[] {"Sec", "ond"}, KrcLyricParser.lineText[1]);
  }
}
