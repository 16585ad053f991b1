/*
 * Stands in for the phone's JSR-135 media system (the MMAPI Manager). MicroEmulator's own Manager lists
 * no content types and opens no locator; this one takes MP3 (audio/mpeg, decoded through mp3spi), WAV
 * (audio/wav, audio/x-wav) and MIDI (audio/midi), from a stream or from a file:/// locator, and hands
 * out a DataPlayer. Tones still go to MicroEmulator's PCTone.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

  public static final String TONE_DEVICE_LOCATOR = "device://tone";

  private static final String[] TYPES = { "audio/mpeg", "audio/wav", "audio/x-wav", "audio/midi" };

  private static final PCTone pcTone = new PCTone();

  public static String[] getSupportedContentTypes(String protocol) {
    if (protocol == null || protocol.equals("file")) {
      return TYPES.clone();
    }
    return new String[0];
  }

  public static String[] getSupportedProtocols(String contentType) {
    if (contentType == null || supported(contentType)) {
      return new String[] { "file" };
    }
    return new String[0];
  }

  // file:///<root>/<path>, read through JSR-75; the type is told by the data
  public static Player createPlayer(String locator) throws IOException, MediaException {
    if (locator == null) {
      throw new IllegalArgumentException("locator is null");
    }
    if (!locator.startsWith("file:///")) {
      throw new MediaException("unsupported locator: " + locator);
    }
    FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
    try {
      InputStream in = file.openInputStream();
      try {
        return createPlayer(in, null);
      } finally {
        in.close();
      }
    } finally {
      file.close();
    }
  }

  // The stream is read whole at once: callers may close it as soon as the player is made.
  public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
    if (stream == null) {
      throw new IllegalArgumentException("stream is null");
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = stream.read(buf)) > 0; ) {
      bytes.write(buf, 0, n);
    }
    byte[] data = bytes.toByteArray();
    if (type == null) {
      type = typeOf(data);
    }
    if (type == null || !supported(type)) {
      throw new MediaException("unsupported content type: " + type);
    }
    return new DataPlayer(data, type);
  }

  public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
    pcTone.play(note, duration, volume);
  }

  private static boolean supported(String type) {
    for (int i = 0; i < TYPES.length; i++) {
      if (TYPES[i].equals(type)) {
        return true;
      }
    }
    return false;
  }

  // the type of data given without one, from its first bytes
  private static String typeOf(byte[] d) {
    if (d.length >= 4 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F') {
      return "audio/x-wav";
    }
    if (d.length >= 4 && d[0] == 'M' && d[1] == 'T' && d[2] == 'h' && d[3] == 'd') {
      return "audio/midi";
    }
    if (d.length >= 3 && (d[0] == 'I' && d[1] == 'D' && d[2] == '3' || (d[0] & 0xFF) == 0xFF && (d[1] & 0xE0) == 0xE0)) {
      return "audio/mpeg";
    }
    return null;
  }
}
