import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The real KuGouPlayer running in MicroEmulator (Headless, system class loader) as a SonyEricsson K750i on a
 * temporary memory card, with the stand-in for KuGou's servers behind the HTTP proxy settings; started once
 * per test JVM. Keys go to MainCanvas as the phone sends them.
 */
public final class Phone {

  private static final File run = temporaryFolder();
  /** The folder the e: card stands in; a test may fill it before start(). */
  public static final File card = new File(run, ".microemulator/filesystem/e:");
  /** The stand-in server's data folder; a test may fill it before start(). */
  public static final File serverData = new File(run, "server");

  private Phone() {
  }

  /** Starts the program if it is not running and waits until the start-up is over, on the player screen. */
  public static synchronized void start() throws Exception {
    if (KuGouPlayer.mainScreen != null) {
      return;
    }
    launch();
    settle(null);
  }

  /** Starts the program and returns as soon as its MIDlet runs, before the start-up is over. */
  public static void launch() throws Exception {
    new File(card, "SongBox").mkdirs();
    serverData.mkdirs();
    int port = server.KuGouServer.start(0, serverData);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
    System.setProperty("user.home", run.getPath());
    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader",
        "--classpath", new File(".").getAbsoluteFile().toURI().toString(),
        "--device", "devices/k750i.xml", "--impl", "org.microemu.cldc.file.FileSystem", "KuGouPlayer"});
  }

  /** Waits until the MIDlet has ended, after its own exit path has saved what it saves. */
  public static void awaitEnd() throws Exception {
    final KuGouPlayer ended = KuGouPlayer.instance;
    waitFor("the MIDlet is destroyed", new Condition() {
      public boolean holds() {
        return org.microemu.MIDletBridge.getMIDletContext(ended) == null;
      }
    });
  }

  /**
   * Starts the MIDlet again in the same emulator, on the same card and record stores, as the phone starts it
   * anew, and waits until the start-up is over. What only this JVM still holds is the caller's to undo first.
   */
  public static void startAgain() throws Exception {
    MainCanvas ended = KuGouPlayer.mainScreen;
    for (Field field : RecordPrefs.class.getDeclaredFields()) {  // a new process opens its stores again
      field.setAccessible(true);
      ((RmsFacade) field.get(null)).store = null;
    }
    Field emulator = org.microemu.app.Common.class.getDeclaredField("instance");
    emulator.setAccessible(true);
    ((org.microemu.app.Common) emulator.get(null)).initMIDlet(true);
    settle(ended);
  }

  // the splash, the first scan of the card and its result panel; then the left soft key, which opens the
  // popup menu once no dialog is left, and the right soft key, which closes it
  private static void settle(final MainCanvas ended) throws Exception {
    waitFor("the start-up is over", new Condition() {
      public boolean holds() throws Exception {
        return KuGouPlayer.mainScreen != null && KuGouPlayer.mainScreen != ended && screen() >= 2
            && GlobalState.taskState != 2 && (GlobalState.taskState != 1 || GlobalState.isScanDone);
      }
    });
    for (int i = 0; i < 20 && !GlobalState.menuRenderer.isActive(); i++) {
      press(-6);
    }
    press(-7);
  }

  private static File temporaryFolder() {
    try {
      return Files.createTempDirectory("kugou-run").toFile();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The screen MainCanvas shows: 2 lyrics, 3 player, 4 library, 5 portal. */
  public static int screen() throws Exception {
    Field field = MainCanvas.class.getDeclaredField("screenState");
    field.setAccessible(true);
    return field.getInt(KuGouPlayer.mainScreen);
  }

  public static void press(int key) throws InterruptedException {
    KuGouPlayer.mainScreen.keyPressed(key);
    KuGouPlayer.mainScreen.keyReleased(key);
    Thread.sleep(300);
  }

  /** A condition to wait for, checked every 100 ms for ten seconds at most. */
  public interface Condition {
    boolean holds() throws Exception;
  }

  public static void waitFor(String what, Condition condition) throws Exception {
    for (int i = 0; i < 100; i++) {
      if (condition.holds()) {
        return;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("not seen in time: " + what);
  }

  /** A file on the card ("e:/..." or a path below it). */
  public static File file(String path) {
    return new File(card, path.startsWith("e:/") ? path.substring(3) : path);
  }

  public static void write(String path, byte[] data) throws IOException {
    File target = file(path);
    target.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(target);
    out.write(data);
    out.close();
  }

  /** A mono 8-bit WAV of the given length at 8000 Hz. */
  public static byte[] wav(int seconds) throws IOException {
    int samples = 8000 * seconds;
    ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
    out.write("RIFF".getBytes("ISO-8859-1"));
    writeInt(out, 36 + samples);
    out.write("WAVEfmt ".getBytes("ISO-8859-1"));
    writeInt(out, 16);
    out.write(new byte[] {1, 0, 1, 0});
    writeInt(out, 8000);
    writeInt(out, 8000);
    out.write(new byte[] {1, 0, 8, 0});
    out.write("data".getBytes("ISO-8859-1"));
    writeInt(out, samples);
    for (int i = 0; i < samples; i++) {
      out.write(128 + (i % 16 < 8 ? 20 : -20));
    }
    return out.toByteArray();
  }

  private static void writeInt(ByteArrayOutputStream out, int value) {
    out.write(value);
    out.write(value >> 8);
    out.write(value >> 16);
    out.write(value >> 24);
  }
}
