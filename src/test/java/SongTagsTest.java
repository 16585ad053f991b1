import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A song's details as Song.readMetadata reads them from the file on the card: ID3v2 frames in their declared
 * encodings, ID3v1 for what ID3v2 lacks, and the first MPEG frame with its Xing header.
 */
public class SongTagsTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void tagsAndAudioDetailsOfAnMp3ReachTheSong() throws Exception {
    ByteArrayOutputStream frames = new ByteArrayOutputStream();
    frames.write(frame("TIT2", 1, "\uFEFF晴天".getBytes("UTF-16LE")));
    frames.write(frame("TPE1", 0, "周杰伦".getBytes("GB2312")));
    frames.write(frame("TCOM", 3, "方文山".getBytes("UTF-8")));
    frames.write(frame("TCON", 0, "(8)".getBytes("ISO-8859-1")));
    ByteArrayOutputStream uslt = new ByteArrayOutputStream();
    uslt.write("chi".getBytes("ISO-8859-1"));
    uslt.write(new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 0}); // empty description
    uslt.write("\uFEFF故事的小黄花".getBytes("UTF-16LE"));
    frames.write(frame("USLT", 1, uslt.toByteArray()));
    frames.write(new byte[16]); // padding
    int size = frames.size();

    ByteArrayOutputStream file = new ByteArrayOutputStream();
    file.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 127), (byte) (size >> 14 & 127),
        (byte) (size >> 7 & 127), (byte) (size & 127)});
    frames.writeTo(file);
    // MPEG-1 layer III, 128 kbit/s, 44100 Hz, joint stereo; its side information is followed by "Xing"
    byte[] mpeg = new byte[417];
    mpeg[0] = (byte) 0xFF;
    mpeg[1] = (byte) 0xFB;
    mpeg[2] = (byte) 0x90;
    mpeg[3] = 0x40;
    System.arraycopy("Xing".getBytes("ISO-8859-1"), 0, mpeg, 36, 4);
    file.write(mpeg);
    byte[] v1 = new byte[128];
    System.arraycopy("TAG".getBytes("ISO-8859-1"), 0, v1, 0, 3);
    System.arraycopy("old title".getBytes("ISO-8859-1"), 0, v1, 3, 9);
    byte[] album = "叶惠美".getBytes("GB2312");
    System.arraycopy(album, 0, v1, 63, album.length);
    v1[127] = 13;
    file.write(v1);
    byte[] data = file.toByteArray();

    Phone.write("e:/kgtags/qingtian.mp3", data);
    try {
      Song song = new Song("e:/kgtags/qingtian.mp3");
      song.setDuration(1000000L); // as the library holds it: one second
      song.readMetadata(false, true, true, 2);

      assertEquals("晴天", song.getTitle());
      assertEquals("周杰伦", song.getArtist());
      assertEquals("方文山", song.getComposer());
      assertEquals("Jazz", song.getGenre());
      assertEquals("故事的小黄花", song.getLyrics());
      assertEquals("叶惠美", song.getAlbum()); // only ID3v1 has it
      assertEquals("Joint Stereo", song.getChannels());
      assertEquals(44100, song.getSampleRate());
      assertEquals(data.length, song.getFileSize());
      assertEquals("audio/mpeg", song.getFormat());
      // variable bitrate: the average over the bytes after the ID3v2 tag replaces the first frame's 128
      assertEquals((data.length - (size + 10)) * 8 / 1000, song.getBitrate());

      // without an ID3v2 tag the first frame starts the file: its header and its Xing header are found there
      Phone.write("e:/kgtags/bare.mp3", mpeg);
      song = new Song("e:/kgtags/bare.mp3");
      song.setDuration(1000000L);
      song.readMetadata(false, true, false, 0);
      assertEquals(44100, song.getSampleRate());
      assertEquals(mpeg.length * 8 / 1000, song.getBitrate());
    } finally {
      Phone.file("e:/kgtags/qingtian.mp3").delete();
      Phone.file("e:/kgtags/bare.mp3").delete();
    }
  }

  static byte[] frame(String id, int encoding, byte[] text) throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write(id.getBytes("ISO-8859-1"));
    int n = text.length + 1;
    b.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0, 0});
    b.write(encoding);
    b.write(text);
    return b.toByteArray();
  }
}
