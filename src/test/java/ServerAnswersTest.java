import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers of KuGou's servers, read the way the app reads them, parsed into what the app uses.
 */
public class ServerAnswersTest {

  private HttpServer server;
  private String base;

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private void serve(String path, final String contentType, final byte[] body) {
    server.createContext(path, new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
  }

  @Test
  public void updateAnswerGivesCodeLinkAndMessage() throws Exception {
    String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
        + "<r><errcode val=\"2\" desc=\"请更新\"/><update url=\"http://music.example/KuGou.jad\"/></r>";
    ResponseReader reader = new ResponseReader();
    reader.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

    UpdateResult result = reader.getResult();
    assertEquals(2, result.getErrorCode());
    assertEquals("http://music.example/KuGou.jad", result.getUrl());
    assertEquals("请更新", result.getDesc());
  }

  @Test
  public void singerPhotoAnswerReadThroughHttpConnectorGivesSingerAndPhotos() throws Exception {
    String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<r>\n"
        + "<errcode val=\"0\" desc=\"\"/>\n"
        + "<ImgSinger Singer=\"周杰伦\" song=\"晴天\"/>\n"
        + "<item url=\"http://mkg.musicservice.example/singer/周杰伦.kpg\" MD5=\"x\"/>\n"
        + "<item url=\"http://mkg.musicservice.example/singer/周杰伦2.kpg\" MD5=\"y\"/>\n"
        + "<update val=\"1\" url=\"http://music.example/KuGou.jad\"/>\n</r>";
    serve("/waptest/imgsinger.aspx", "text/xml; charset=utf-8", xml.getBytes("UTF-8"));

    InputStream in = new HttpConnector().openStream(base + "/waptest/imgsinger.aspx?filename=x", 1);
    XmlResponseParser parser = new XmlResponseParser();
    parser.parse(in);

    SingerInfo info = parser.getInfo();
    assertEquals(0, info.getErrorCode());
    assertEquals("周杰伦", info.getSinger());
    assertEquals(2, info.getItemCount());
    assertEquals("http://mkg.musicservice.example/singer/周杰伦.kpg", info.getItem(0).url);
    assertEquals("http://mkg.musicservice.example/singer/周杰伦2.kpg", info.getItem(1).url);
    assertEquals(1, info.getUpdateCode());
    assertEquals("http://music.example/KuGou.jad", info.getUpdateUrl());
  }

  @Test
  public void catalogueAnswerGivesCategoriesItemsAndLinks() throws Exception {
    String text = "total:2\r\n<Music,2>Song A:Sub A,code_a|Song B,http://x.example/b|\r\n<游戏,1>Game C:Fun,gamec|";
    serve("/mobilewap/demo.aspx", "text/plain", text.getBytes("GB2312"));
    GlobalState.hasGb2312 = true;

    CategoryLoader loader = new CategoryLoader();
    loader.init();
    assertTrue(loader.load(base + "/mobilewap/demo.aspx?a=7", 1));
    loader.parse();

    assertArrayEquals(new String[] {"Music", "游戏"}, loader.getNames());
    assertArrayEquals(new String[] {"Song A:Sub A", "Song B"}, loader.getItems(0));
    assertArrayEquals(new String[] {"code_a", "http://x.example/b"}, loader.getValues(0));
    assertArrayEquals(new String[] {"Game C:Fun"}, loader.getItems(1));
    assertArrayEquals(new String[] {"gamec"}, loader.getValues(1));

    // the same answer sent chunked, without a Content-Length header, is read to its end
    server.createContext("/chunked/demo.aspx", exchange -> {
      exchange.sendResponseHeaders(200, 0);
      exchange.getResponseBody().write(text.getBytes("GB2312"));
      exchange.close();
    });
    assertTrue(loader.load(base + "/chunked/demo.aspx?a=7", 1));
    loader.parse();
    assertArrayEquals(new String[] {"Music", "游戏"}, loader.getNames());
  }
}
