import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The online portal and links: the catalogue from demo.aspx on screen 5 (menu 60 > 50, or the library's online
 * row), an item opened through the phone's browser after the browser prompt (dialog 14, the first time only),
 * the yicha and freecrbt links (menu 60 > 3, 9) and the ring-back tone search (# on the player, menu 57 > 55).
 */
public class PortalTest {

  /** The URLs the program handed to the phone's browser (MicroEmulator reports each platformRequest). */
  private static final List<String> browsed = Collections.synchronizedList(new ArrayList<String>());

  @BeforeClass
  public static void startWithASong() throws Exception {
    org.microemu.app.ui.Message.addListener((level, title, text, thrown) -> {
      if (text.startsWith("MIDlet requests that the device handle the following URL: ")) {
        browsed.add(text.substring(text.indexOf(": ") + 2));
      }
    });
    Phone.start();
    Files.write(new File(Phone.serverData, "demo.txt").toPath(),
        "[音乐]\n酷狗铃声:最新彩铃,ring\n[游戏]\n连连看:经典益智,lianliankan\n俄罗斯方块,tetris\n".getBytes("UTF-8"));
    Phone.write("e:/music/Singer - Song.wav", Phone.wav(61));
    PlaylistManager engine = MainCanvas.getEngine(KuGouPlayer.mainScreen);
    engine.rescan();
    engine.selectList("", 0);
    engine.playTrack(0);
  }

  @Test
  public void portalLinksAndRingBackToneSearchOpenTheBrowser() throws Exception {
    Phone.press(-6);
    choose(60);
    choose(50);
    Phone.waitFor("the portal", () -> Phone.screen() == 5 && GlobalState.taskState == 0);
    ListMenu portal = ((MenuController) field(MainCanvas.class, "portalView").get(KuGouPlayer.mainScreen)).getMenu();
    assertEquals("[返回, 音乐, 游戏]", texts(portal));
    Phone.press(-2);
    Phone.press(-5);  // 游戏
    assertEquals("[返回, 连连看 经典益智 lianliankan, 俄罗斯方块  tetris]", texts(portal));
    Phone.press(-2);
    Phone.press(-5);  // 俄罗斯方块: the browser prompt first
    assertTrue(GlobalState.dialogQueue.hasEntries());
    Phone.press(-7);  // open it in the phone's browser
    String ad = "http://mkg.musicservice.example/ad.aspx?" + StatsReporter.loadUserRecord(0).toLowerCase() + "&a=3&o=wap&k=";
    opened(ad, "&p=se_jp5&r=tetris");

    Phone.press(-7);
    Phone.press(-7);  // back to the categories, then out to the library
    assertEquals(4, Phone.screen());
    ListMenu library = (ListMenu) field(MusicBrowser.class, "list").get(field(MainCanvas.class, "libraryView").get(KuGouPlayer.mainScreen));
    Phone.press(-1);
    assertEquals("在线音乐", library.getSelectedItem().getText());
    Phone.press(-5);  // the library's online row shows the catalogue already loaded
    assertEquals(5, Phone.screen());
    assertEquals(1, server.KuGouServer.requests().stream().filter(r -> r.startsWith("/mobilewap/demo.aspx?")).count());
    Phone.press(-7);

    Phone.press(-6);
    choose(60);
    choose(3);  // no prompt any more
    opened(ad, "&p=se_jp5&r=yicha");
    Phone.press(-6);
    choose(60);
    choose(9);
    opened(ad, "&p=se_jp5&r=freecrbt");

    String search = "http://mkg.musicservice.example/search.aspx?s=song+singer&" + StatsReporter.loadUserRecord(0).toLowerCase();
    Phone.press(35);  // # on any screen: the ring-back tones for the playing song
    opened(search, "&p=se_jp5&o=wap&k=");
    Phone.press(-2);
    assertEquals("全部歌曲", library.getSelectedItem().getText());
    Phone.press(-5);
    assertEquals("e:/music/Singer - Song.wav", library.getSelectedItem().getText());
    Phone.press(-6);
    choose(57);
    choose(55);
    opened(search, "&p=se_jp5&o=wap&k=");
  }

  private static void opened(String start, String part) throws Exception {
    Phone.waitFor("a URL in the browser: " + start + "..." + part, () -> !browsed.isEmpty());
    String url = browsed.remove(0);
    assertTrue(url, url.startsWith(start) && url.contains(part));
  }

  private static String texts(ListMenu menu) {
    List<String> texts = new ArrayList<String>();
    int selected = menu.getSelectedIndex();
    for (int i = 0; i < menu.getItemCount(); i++) {
      menu.setSelectedIndex(i);
      ListItem item = menu.getSelectedItem();
      texts.add(item.getUrl() == null ? item.getText() : item.getText() + " " + item.getSubText() + " " + item.getUrl());
    }
    menu.setSelectedIndex(selected);
    return texts.toString();
  }

  private static Field field(Class<?> owner, String name) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  /** Moves the popup menu's cursor to the item and presses fire on it. */
  private static void choose(int id) throws InterruptedException {
    for (int i = 0; i < 12 && GlobalState.menuRenderer.getCurrentItem().getIndex() != id; i++) {
      Phone.press(-2);
    }
    assertEquals(id, GlobalState.menuRenderer.getCurrentItem().getIndex());
    Phone.press(-5);
  }
}
