import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * What a user does and sees around the lyrics and the singer photo in the running program: play a song of the
 * library, choose from the popup menu of screens 2 and 3, read the texts the showing screen draws. Used by the
 * tests of the lyric and photo jobs.
 */
final class LyricUser {

  private LyricUser() {
  }

  static PlaylistManager engine() {
    return MainCanvas.getEngine(KuGouPlayer.mainScreen);
  }

  /** Plays the song at this path from the list of all songs (after a rescan, so new files are in it). */
  static void play(String path) {
    engine().rescan();
    engine().selectList("", 0);
    engine().playTrack(engine().getCurrentList().indexOf(new Song(path)));
  }

  /** The lyric file the program shows, or null when it shows none. */
  static String lyricShown() throws Exception {
    LyricRenderer lyrics = GlobalState.lyricRenderer;
    return lyrics.isEnabled() ? (String) field(lyrics, "currentFile") : null;
  }

  /** Opens the popup menu and chooses the items with these ids, one level after the other; closes it if open. */
  static void menu(int... ids) throws Exception {
    Phone.press(-6);
    for (int id : ids) {
      for (int i = 0; i < 12 && GlobalState.menuRenderer.getCurrentItem().getIndex() != id; i++) {
        Phone.press(-2);
      }
      assertEquals(id, GlobalState.menuRenderer.getCurrentItem().getIndex());
      Phone.press(-5);
    }
    if (GlobalState.menuRenderer.isActive()) {
      Phone.press(-7);
    }
  }

  /** The texts the showing screen (2 lyrics or 3 player) draws, in the order it draws them. */
  static List<Object> drawn() throws Exception {
    List<Object> texts = new ArrayList<Object>();
    Object view = field(KuGouPlayer.mainScreen, Phone.screen() == 2 ? "lyricsView" : "playerView");
    view.getClass().getMethod("paint", Graphics.class, boolean.class).invoke(view, recorder(texts, null), false);
    return texts;
  }

  /** The picture the showing screen draws behind all else: the singer photo or the skin's background. */
  static Image backdrop() throws Exception {
    List<Object> images = new ArrayList<Object>();
    Method render = MainCanvas.class.getDeclaredMethod("renderBuffer", Graphics.class);
    render.setAccessible(true);
    render.invoke(KuGouPlayer.mainScreen, recorder(null, images));
    return images.isEmpty() ? null : (Image) images.get(0);
  }

  private static Graphics recorder(final List<Object> texts, final List<Object> images) {
    J2SEMutableImage image = new J2SEMutableImage(240, 320);
    Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
    awt.setClip(0, 0, 240, 320);
    return new J2SEDisplayGraphics(awt, image) {
      public void drawString(String s, int x, int y, int anchor) {
        if (texts != null) {
          texts.add(s);
        }
      }

      public void drawImage(Image i, int x, int y, int anchor) {
        if (images != null) {
          images.add(i);
        }
      }
    };
  }

  /** A .krc file: "krc1", then the zlib-packed text XORed with the client's key. */
  static byte[] krc(String text) throws Exception {
    Deflater deflater = new Deflater();
    deflater.setInput(text.getBytes("UTF-8"));
    deflater.finish();
    byte[] zlib = new byte[4096];
    int length = deflater.deflate(zlib);
    byte[] key = "KEY-PLACEHOLDER!".getBytes("US-ASCII");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write("krc1".getBytes("US-ASCII"));
    for (int i = 0; i < length; i++) {
      out.write(zlib[i] ^ key[i % 16]);
    }
    return out.toByteArray();
  }

  static Object field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }
}
