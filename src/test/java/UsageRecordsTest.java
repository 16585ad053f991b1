import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Usage records: the first start keeps the user's id on the card (KuGou/data/id2) and the records userInfo1 and
 * userInfo2 in RMS; a lyric download starts with the info request that carries them.
 */
public class UsageRecordsTest {

  @BeforeClass
  public static void firstStart() throws Exception {
    Phone.start();
  }

  @Test
  public void firstStartRecordsTheUserAndTheLyricDownloadReportsFirst() throws Exception {
    String id = new String(Files.readAllBytes(Phone.file("KuGou/data/id2").toPath()), "UTF-8");
    assertTrue(id, id.matches("[0-9]{9,16}"));
    // the user id is the number on the card in base 31, lowest digit first
    StringBuilder uid = new StringBuilder();
    for (long n = Long.parseLong(id); n > 0; n /= 31) {
      uid.append("089akmgxjrshynopqf57i1d23tvwbcz".charAt((int) (n % 31)));
    }
    String info1 = record("userInfo1");
    String info2 = record("userInfo2");
    assertTrue(info1, info1.matches("UID=" + uid + "&D=[0-9]+&V=204&M=sonyericssonk750i&INFO=0"));
    String day = info1.substring(info1.indexOf("&D=") + 3, info1.indexOf("&V="));
    assertEquals(uid + day + "2040", info2);

    // a song with no lyric anywhere: playing it downloads its lyric, after the info request
    Phone.write("e:/music/Singer - Song.wav", Phone.wav(61));
    PlaylistManager engine = MainCanvas.getEngine(KuGouPlayer.mainScreen);
    engine.rescan();
    engine.selectList("", 0);
    // singer photos off: MicroEmulator's RecordStore closes at the first close, not the last, so a photo lookup
    // reading the user record at the same moment could leave this request without it
    GlobalState.backgroundMode = 2;
    server.KuGouServer.clearRequests();
    engine.playTrack(0);
    Phone.waitFor("the lyric asked", () -> indexOf("/k.aspx?s=Singer%20-%20Song&") >= 0);
    int info = indexOf("/info.aspx?" + info1.toLowerCase() + "&a=0&p=se_jp5&o=wap&k=");
    assertTrue(server.KuGouServer.requests().toString(), info >= 0 && info < indexOf("/k.aspx?"));
  }

  private static String record(String name) throws Exception {
    RecordStore store = RecordStore.openRecordStore(name, false);
    assertEquals(1, store.getNumRecords());
    String value = new String(store.getRecord(1), "UTF-8");
    store.closeRecordStore();
    return value;
  }

  private static int indexOf(String start) {
    List<String> asked = server.KuGouServer.requests();
    for (int i = 0; i < asked.size(); i++) {
      if (asked.get(i).startsWith(start)) {
        return i;
      }
    }
    return -1;
  }
}
