/*
 * Stands in for the phone's JSR-135 media system: the one Player that the stand-in Manager hands out, with
 * its VolumeControl. It holds the media in memory, reads the duration from the data (WAV header, MPEG audio
 * frames, MIDI sequence), keeps media time on the clock while started, posts the PlayerListener events
 * (END_OF_MEDIA at the end), and sounds through Java Sound where the machine has an output line; where it
 * has none, the player only keeps time. Its MetaDataControl gives an MP3's ID3 tags, read by mp3spi.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;
import org.microemu.MIDletBridge;

final class DataPlayer implements Player {

  // events of all players, delivered in order on one thread, away from the callers' locks
  private static final LinkedList<Object[]> events = new LinkedList<Object[]>();
  private static Thread dispatcher;

  private final byte[] data;
  private final String type;
  private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
  private final Volume volume = new Volume();
  private MetaData metaData;
  private int state = UNREALIZED;
  private long duration = TIME_UNKNOWN;
  private long mediaTime;       // microseconds; while STARTED, the media time at startedAt
  private long startedAt;       // milliseconds
  private int loopCount = 1;
  private int loopsLeft = 1;
  private int run;              // counts the runs from start to stop; a run ends when it changes
  private SourceDataLine line;  // sound output of the current run
  private Sequencer sequencer;  // MIDI output of the current run
  private Sequence sequence;

  DataPlayer(byte[] data, String type) {
    this.data = data;
    this.type = type;
  }

  public synchronized void realize() throws MediaException {
    checkOpen();
    if (state == UNREALIZED) {
      duration = readDuration();
      state = REALIZED;
      MIDletBridge.addMediaPlayer(this);  // closed with the MIDlet
    }
  }

  public synchronized void prefetch() throws MediaException {
    realize();
    if (state == REALIZED) {
      state = PREFETCHED;
    }
  }

  public synchronized void start() throws MediaException {
    prefetch();
    if (state == STARTED) {
      return;
    }
    if (mediaTime >= duration) {
      mediaTime = 0;
    }
    state = STARTED;
    begin();
    post(PlayerListener.STARTED, Long.valueOf(mediaTime));
  }

  public synchronized void stop() throws MediaException {
    checkOpen();
    halt();
  }

  public synchronized void deallocate() {
    checkOpen();
    halt();
    if (state == PREFETCHED) {
      state = REALIZED;
    }
  }

  public synchronized void close() {
    if (state == CLOSED) {
      return;
    }
    if (state == STARTED) {
      mediaTime = now();
      end();
    }
    state = CLOSED;
    sequence = null;
    MIDletBridge.removeMediaPlayer(this);
    post(PlayerListener.CLOSED, null);
  }

  public synchronized long setMediaTime(long time) throws MediaException {
    checkRealized();
    boolean playing = state == STARTED;
    if (playing) {
      end();
    }
    mediaTime = Math.max(0, Math.min(time, duration));
    if (playing) {
      begin();
    }
    return mediaTime;
  }

  public synchronized long getMediaTime() {
    checkOpen();
    return now();
  }

  public synchronized int getState() {
    return state;
  }

  public synchronized long getDuration() {
    checkOpen();
    return duration;
  }

  public synchronized String getContentType() {
    checkRealized();
    return type;
  }

  public synchronized void setLoopCount(int count) {
    checkOpen();
    if (state == STARTED) {
      throw new IllegalStateException("player started");
    }
    if (count == 0) {
      throw new IllegalArgumentException("loop count 0");
    }
    loopCount = loopsLeft = count;
  }

  public synchronized void addPlayerListener(PlayerListener listener) {
    checkOpen();
    if (listener != null && !listeners.contains(listener)) {
      listeners.addElement(listener);
    }
  }

  public synchronized void removePlayerListener(PlayerListener listener) {
    checkOpen();
    listeners.removeElement(listener);
  }

  public synchronized Control[] getControls() {
    checkRealized();
    return new Control[] { volume };
  }

  public synchronized Control getControl(String name) {
    checkRealized();
    if (name.equals("VolumeControl") || name.equals("javax.microedition.media.control.VolumeControl")) {
      return volume;
    }
    if (name.equals("MetaDataControl") || name.equals("javax.microedition.media.control.MetaDataControl")) {
      if (metaData == null) {
        metaData = new MetaData(data, type);
      }
      return metaData;
    }
    return null;
  }

  private void checkOpen() {
    if (state == CLOSED) {
      throw new IllegalStateException("player closed");
    }
  }

  private void checkRealized() {
    checkOpen();
    if (state == UNREALIZED) {
      throw new IllegalStateException("player not realized");
    }
  }

  private long now() {
    if (state != STARTED) {
      return mediaTime;
    }
    return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
  }

  private void halt() {
    if (state == STARTED) {
      mediaTime = now();
      state = PREFETCHED;
      end();
      post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
    }
  }

  // starts a run from mediaTime: the sound where there is a line, and the clock up to the end of the media
  private void begin() {
    final int thisRun = ++run;
    final long from = mediaTime;
    startedAt = System.currentTimeMillis();
    Thread thread = new Thread("media player") {
      public void run() {
        play(thisRun, from);
      }
    };
    thread.setDaemon(true);
    thread.start();
  }

  // ends the current run and silences it
  private void end() {
    run++;
    if (line != null) {
      line.close();
      line = null;
    }
    if (sequencer != null) {
      sequencer.close();
      sequencer = null;
    }
    notifyAll();
  }

  private synchronized boolean running(int thisRun) {
    return thisRun == run;
  }

  private void play(int thisRun, long from) {
    try {
      if (sequence != null) {
        playMidi(thisRun, from);
      } else {
        playSampled(thisRun, from);
      }
    } catch (Exception e) {
      // no sound line on this machine (or no decoder for the data): the clock goes on alone
    }
    synchronized (this) {
      while (thisRun == run) {
        long left = duration - now();
        if (left <= 0) {
          endOfMedia();
          return;
        }
        try {
          wait(left / 1000 + 1);
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  private void endOfMedia() {
    end();
    if (loopsLeft != 1) {
      if (loopsLeft > 1) {
        loopsLeft--;
      }
      post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
      mediaTime = 0;
      begin();
      return;
    }
    loopsLeft = loopCount;
    mediaTime = duration;
    state = PREFETCHED;
    post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
  }

  // blocks until the data are played out or the run ends
  private void playSampled(int thisRun, long from) throws Exception {
    AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
    AudioFormat format = in.getFormat();
    if (!format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
        && !format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
      format = new AudioFormat(format.getSampleRate(), 16, format.getChannels(), true, false);
      in = AudioSystem.getAudioInputStream(format, in);
    }
    byte[] buf = new byte[format.getFrameSize() * 1024];
    for (long skip = (long) (from / 1000000.0 * format.getFrameRate()) * format.getFrameSize(), n; skip > 0; skip -= n) {
      if ((n = in.read(buf, 0, (int) Math.min(buf.length, skip))) <= 0) {
        break;
      }
    }
    SourceDataLine out = AudioSystem.getSourceDataLine(format);
    synchronized (this) {
      if (thisRun != run) {
        return;
      }
      line = out;
    }
    try {
      out.open(format);
      synchronized (this) {
        volume.apply();
      }
      out.start();
      for (int n; (n = in.read(buf)) > 0 && running(thisRun); ) {
        out.write(buf, 0, n);
      }
      if (running(thisRun)) {
        out.drain();
      }
    } finally {
      out.close();
    }
  }

  private void playMidi(int thisRun, long from) throws Exception {
    Sequencer seq = MidiSystem.getSequencer();
    synchronized (this) {
      if (thisRun != run) {
        return;
      }
      sequencer = seq;
    }
    seq.open();
    seq.setSequence(sequence);
    seq.setMicrosecondPosition(from);
    seq.start();
    if (!running(thisRun)) {
      seq.close();
    }
  }

  private long readDuration() throws MediaException {
    try {
      if (type.equals("audio/midi")) {
        sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
        return sequence.getMicrosecondLength();
      }
    } catch (InvalidMidiDataException | IOException e) {
      throw new MediaException("not a MIDI file: " + e.getMessage());
    }
    return type.equals("audio/mpeg") ? mpegDuration() : wavDuration();
  }

  // the frames' lengths summed: right for constant and variable bit rates alike
  private long mpegDuration() throws MediaException {
    Bitstream frames = new Bitstream(new ByteArrayInputStream(data));
    double seconds = 0;
    try {
      for (Header h; (h = frames.readFrame()) != null; frames.closeFrame()) {
        int samples = h.layer() == 1 ? 384 : h.layer() == 3 && h.version() != Header.MPEG1 ? 576 : 1152;
        seconds += samples / (double) h.frequency();
      }
    } catch (BitstreamException e) {
      // what follows the last whole frame (a cut, a tag) ends the count
    }
    if (seconds == 0) {
      throw new MediaException("no MPEG audio frames");
    }
    return (long) (seconds * 1000000);
  }

  // RIFF/WAVE: the data chunk's length over the byte rate of the fmt chunk
  private long wavDuration() throws MediaException {
    if (data.length < 12 || !chunk(0, "RIFF") || !chunk(8, "WAVE")) {
      throw new MediaException("not a WAV file");
    }
    long byteRate = 0;
    for (int pos = 12; pos + 8 <= data.length; ) {
      long size = le32(pos + 4);
      if (chunk(pos, "fmt ") && pos + 16 <= data.length) {
        byteRate = le32(pos + 16);
      } else if (chunk(pos, "data") && byteRate > 0) {
        return Math.min(size, data.length - pos - 8) * 1000000 / byteRate;
      }
      pos = (int) Math.min(data.length, pos + 8 + size + (size & 1));
    }
    throw new MediaException("no WAV data");
  }

  private boolean chunk(int pos, String id) {
    for (int i = 0; i < 4; i++) {
      if (data[pos + i] != id.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  private long le32(int pos) {
    return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFFL) << 24;
  }

  private void post(String event, Object eventData) {
    if (listeners.isEmpty()) {
      return;
    }
    Object[] e = { this, event, eventData, listeners.toArray() };
    synchronized (events) {
      events.addLast(e);
      if (dispatcher == null) {
        dispatcher = new Thread("media events") {
          public void run() {
            dispatch();
          }
        };
        dispatcher.setDaemon(true);
        dispatcher.start();
      }
      events.notify();
    }
  }

  private static void dispatch() {
    while (true) {
      Object[] e;
      synchronized (events) {
        while (events.isEmpty()) {
          try {
            events.wait();
          } catch (InterruptedException x) {
            dispatcher = null;
            return;
          }
        }
        e = events.removeFirst();
      }
      Object[] to = (Object[]) e[3];
      for (int i = 0; i < to.length; i++) {
        try {
          ((PlayerListener) to[i]).playerUpdate((Player) e[0], (String) e[1], e[2]);
        } catch (RuntimeException x) {
          x.printStackTrace();
        }
      }
    }
  }

  // level 0-100 on the line's gain, as amplitude; kept for MIDI too, where it is not applied
  private final class Volume implements VolumeControl {

    private int level = 100;
    private boolean muted;

    public void setMute(boolean mute) {
      synchronized (DataPlayer.this) {
        if (mute != muted) {
          muted = mute;
          apply();
          post(PlayerListener.VOLUME_CHANGED, this);
        }
      }
    }

    public boolean isMuted() {
      synchronized (DataPlayer.this) {
        return muted;
      }
    }

    public int setLevel(int value) {
      synchronized (DataPlayer.this) {
        value = Math.max(0, Math.min(100, value));
        if (value != level) {
          level = value;
          apply();
          post(PlayerListener.VOLUME_CHANGED, this);
        }
        return level;
      }
    }

    public int getLevel() {
      synchronized (DataPlayer.this) {
        return level;
      }
    }

    void apply() {
      if (line != null && line.isOpen() && line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
        FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
        float db = muted || level == 0 ? gain.getMinimum() : (float) (20 * Math.log10(level / 100.0));
        gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
      }
    }
  }

  // title, author, album and genre as a phone gives them: an MP3's ID3v2 frames and, for what they lack, its
  // ID3v1 tag, read by mp3spi; text marked ISO-8859-1 and all of ID3v1 is GB2312 on the phones this was
  // written for. WAV and MIDI give no keys.
  private static final class MetaData extends MpegAudioFileReader implements MetaDataControl {

    private final Hashtable<String, String> values = new Hashtable<String, String>();

    MetaData(byte[] data, String type) {
      if (!type.equals("audio/mpeg")) {
        return;
      }
      HashMap<Object, Object> v2 = new HashMap<Object, Object>();
      HashMap<Object, Object> v1 = new HashMap<Object, Object>();
      try {
        v2.putAll(getAudioFileFormat(new ByteArrayInputStream(data)).properties());
      } catch (UnsupportedAudioFileException | IOException e) {
        return;
      }
      int at = data.length - 128;
      if (at >= 0 && data[at] == 'T' && data[at + 1] == 'A' && data[at + 2] == 'G') {
        parseID3v1Frames(Arrays.copyOfRange(data, at, data.length), v1);
      }
      String[][] keys = { { TITLE_KEY, "title" }, { AUTHOR_KEY, "author" }, { "album", "album" },
          { "genre", "mp3.id3tag.genre" } };
      for (int i = 0; i < keys.length; i++) {
        String value = v2.containsKey(keys[i][1]) ? (String) v2.get(keys[i][1]) : gb2312((String) v1.get(keys[i][1]));
        if (value != null && value.length() > 0) {
          values.put(keys[i][0], value);
        }
      }
    }

    protected String parseText(byte[] frames, int offset, int size, int skip) {
      String text = super.parseText(frames, offset, size, skip);
      return frames[offset] == 0 ? gb2312(text) : text;
    }

    // mp3spi reads the bytes as ISO-8859-1, one char each: back to the bytes, then as GB2312
    private static String gb2312(String latin1) {
      try {
        return latin1 == null ? null : new String(latin1.getBytes("ISO-8859-1"), "GB2312");
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
    }

    public String[] getKeys() {
      return values.keySet().toArray(new String[0]);
    }

    public String getKeyValue(String key) {
      return values.get(key);
    }
  }
}
