/*
 * Stands in for KuGou's servers: lyric search (k.aspx), usage upload (Info.aspx), singer photos
 * (ImgSinger.aspx), background images (ImgSubject.aspx), update check (update.aspx), the portal
 * catalogue (demo.aspx) and the files they link to. Plain Java SE, com.sun.net.httpserver.
 *
 * It answers proxy-style requests (absolute URLs in the request line, as java.net sends them with
 * -Dhttp.proxyHost/-Dhttp.proxyPort), also those made through the CMWAP gateway address with an
 * X-Online-Host header. Every answer comes from the data folder:
 *
 *   lyrics/*.lrc          LRC text; k.aspx?k=0 sends its bytes as uppercase hex
 *   lyrics/*.krc          a "krc1" file sent as it is, or KRC text that is packed on the way out
 *                         (CRLF line ends, zlib, XOR with the client's key, "krc1" in front)
 *                         Both are found by the words of s= (file name, [ar:], [ti:]) and by i= (ms):
 *                         a file whose [total:ms] or [length:mm:ss] is off by more than 10 s is left
 *                         out, the closest one wins.
 *   singers/<Singer>/*    photos (png/jpg/gif) of one singer, listed by ImgSinger.aspx and sent as
 *                         .kpg containers (EncryptedFileReader's format)
 *   bgimages/*            background images, listed by ImgSubject.aspx and sent as they are
 *   update.txt            version=, minversion= (optional), url=, desc=, uptodate= (UTF-8)
 *   demo.txt              the portal catalogue: "[Category]" lines, then "title[:sub],value" lines;
 *                         sent as total:N / <name,n>item|item| in GB2312
 *   anything else         sent as it is at /<path below the data folder>
 *
 * Usage: java server.KuGouServer <port, 0 = free> <data folder>; the first line printed is the port.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class KuGouServer {

    /** KrcLyricParser's key. */
    private static final byte[] KRC_KEY = "KEY-PLACEHOLDER!".getBytes(Charset.forName("US-ASCII"));
    /** EncryptedFileReader's 144-byte key. */
    private static final byte[] KPG_KEY = new byte[144];
    /** A lyric whose length is known may differ from the asked duration by this much. */
    private static final long DURATION_SLACK_MS = 10000;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern LENGTH_TAG =
            Pattern.compile("\\[(total|length)\\s*:\\s*([0-9:.]+)\\s*\\]", Pattern.CASE_INSENSITIVE);

    private static HttpServer server;
    private static ExecutorService pool;
    private static File data;
    private static final List<String> requests = new ArrayList<String>();

    private KuGouServer() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java server.KuGouServer <port, 0 = free> <data folder>");
            System.exit(2);
        }
        int port = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println(port);
        System.out.flush();
    }

    /** Starts the server on the loopback address; returns the port it listens on. */
    public static synchronized int start(int port, File dataDir) throws IOException {
        stop();
        data = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "KuGouServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            pool = null;
        }
    }

    /** The requests asked so far, each as path plus "?query" as they arrived. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public static void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** An answer: status, content type and body (null: no body). */
    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final Answer NOT_FOUND = new Answer(404, "text/plain", null);

    private static void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        String query = uri.getRawQuery();
        String asked = path + (query == null ? "" : "?" + query);
        synchronized (requests) {
            requests.add(asked);
        }
        // the host the client meant: X-Online-Host (CMWAP), the absolute URL's host, or Host
        String host = ex.getRequestHeaders().getFirst("X-Online-Host");
        if (host == null) {
            host = uri.getRawAuthority();
        }
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
        }
        Map<String, String> q = parseQuery(query);
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        Answer a;
        try {
            if (name.equals("k.aspx")) {
                a = lyric(q);
            } else if (name.equals("info.aspx")) {
                a = new Answer(200, "text/plain", "OK".getBytes(UTF8));
            } else if (name.equals("imgsinger.aspx")) {
                a = singerList(q, host);
            } else if (name.equals("imgsubject.aspx")) {
                a = subjectList(q, host);
            } else if (name.equals("update.aspx")) {
                a = update(q, host);
            } else if (name.equals("demo.aspx")) {
                a = demo();
            } else if (path.toLowerCase(Locale.ROOT).startsWith("/singer/")) {
                a = singerPhoto(path);
            } else {
                a = file(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            a = new Answer(500, "text/plain", null);
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        int length = a.body == null ? 0 : a.body.length;
        ex.sendResponseHeaders(a.status, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        if (length > 0) {
            out.write(a.body);
        }
        out.close();
        System.out.println("KuGouServer: " + ex.getRequestMethod() + " " + uri + " (host " + host + ") -> "
                + a.status + ", " + length + " bytes");
    }

    // ---- k.aspx: lyric search ----

    private static Answer lyric(Map<String, String> q) throws IOException {
        String keywords = q.get("s") == null ? "" : q.get("s");
        long duration = parseLong(q.get("i"), 0);
        boolean krc = "1".equals(q.get("k"));
        List<String> words = new ArrayList<String>();
        for (String w : keywords.toLowerCase(Locale.ROOT).split("[\\s\\-_]+")) {
            if (w.length() > 0) {
                words.add(w);
            }
        }
        File best = null;
        long bestDiff = Long.MAX_VALUE;
        for (File f : list(new File(data, "lyrics"))) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            if (words.isEmpty() || !n.endsWith(krc ? ".krc" : ".lrc")) {
                continue;
            }
            byte[] bytes = Files.readAllBytes(f.toPath());
            String text = krc ? krcText(bytes) : decode(bytes);
            String hay = (baseName(f.getName()) + " " + tag(text, "ar") + " " + tag(text, "ti")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= hay.contains(w);
            }
            if (!all) {
                continue;
            }
            long length = lyricLength(text);
            long diff = Long.MAX_VALUE - 1;
            if (duration > 0 && length >= 0) {
                diff = Math.abs(length - duration);
                if (diff > DURATION_SLACK_MS) {
                    continue;
                }
            }
            if (diff < bestDiff) {
                best = f;
                bestDiff = diff;
            }
        }
        if (best == null) {
            return NOT_FOUND;
        }
        byte[] bytes = Files.readAllBytes(best.toPath());
        if (krc) {
            if (!startsWith(bytes, "krc1")) {
                bytes = packKrc(new String(bytes, UTF8));
            }
            return new Answer(200, "application/octet-stream", bytes);
        }
        return new Answer(200, "text/plain", hex(bytes).getBytes(UTF8));
    }

    /** Length from [total:ms] or [length:mm:ss.xx] / [length:ms]; -1 when none. */
    private static long lyricLength(String text) {
        Matcher m = LENGTH_TAG.matcher(text);
        if (!m.find()) {
            return -1;
        }
        String v = m.group(2);
        try {
            int colon = v.indexOf(':');
            if (colon < 0) {
                return Long.parseLong(v);
            }
            return Long.parseLong(v.substring(0, colon)) * 60000
                    + Math.round(Double.parseDouble(v.substring(colon + 1)) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String tag(String text, String name) {
        Matcher m = Pattern.compile("\\[" + name + ":([^\\]]*)\\]", Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m.group(1).trim() : "";
    }

    /** KRC text: CRLF line ends, zlib, XOR with the key, "krc1" in front. */
    private static byte[] packKrc(String text) {
        text = text.replace("\r\n", "\n").replace("\n", "\r\n");
        if (!text.endsWith("\r\n")) {
            text += "\r\n";
        }
        Deflater d = new Deflater();
        d.setInput(text.getBytes(UTF8));
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('k');
        out.write('r');
        out.write('c');
        out.write('1');
        byte[] buf = new byte[4096];
        int i = 0;
        while (!d.finished()) {
            int n = d.deflate(buf);
            for (int j = 0; j < n; j++, i++) {
                out.write(buf[j] ^ KRC_KEY[i % 16]);
            }
        }
        d.end();
        return out.toByteArray();
    }

    /** The text of a KRC file, packed ("krc1") or plain. */
    private static String krcText(byte[] bytes) {
        if (!startsWith(bytes, "krc1")) {
            return new String(bytes, UTF8);
        }
        byte[] z = new byte[bytes.length - 4];
        for (int i = 0; i < z.length; i++) {
            z[i] = (byte) (bytes[i + 4] ^ KRC_KEY[i % 16]);
        }
        Inflater inf = new Inflater();
        inf.setInput(z);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inf.finished()) {
                int n = inf.inflate(buf);
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            return "";
        } finally {
            inf.end();
        }
        return new String(out.toByteArray(), UTF8);
    }

    // ---- ImgSinger.aspx and the photos ----

    private static Answer singerList(Map<String, String> q, String host) throws Exception {
        String fileName = value(q, "filename");
        int dash = fileName.indexOf('-');
        String fromName = dash < 0 ? fileName : fileName.substring(0, dash).trim();
        String song = dash < 0 ? value(q, "id3song") : fileName.substring(dash + 1).trim();
        List<File> singers = new ArrayList<File>();
        for (File f : list(new File(data, "singers"))) {
            if (f.isDirectory()) {
                singers.add(f);
            }
        }
        // the client sends the tags it has; the file name decides when none fits
        File singer = null;
        for (String c : new String[] {value(q, "id3singer"), value(q, "id3song"), fromName}) {
            for (File s : singers) {
                if (singer == null && c.length() > 0 && c.equalsIgnoreCase(s.getName())) {
                    singer = s;
                }
            }
        }
        for (File s : singers) {
            if (singer == null && fileName.toLowerCase(Locale.ROOT).contains(s.getName().toLowerCase(Locale.ROOT))) {
                singer = s;
            }
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<r>\n");
        List<File> photos = singer == null ? new ArrayList<File>() : images(singer);
        if (photos.isEmpty()) {
            x.append("  <errcode val=\"1\" desc=\"没有找到歌手写真\"/>\n");
            x.append("  <ImgSinger Singer=\"").append(esc(fromName)).append("\" song=\"").append(esc(song)).append("\"/>\n");
        } else {
            x.append("  <errcode val=\"0\" desc=\"\"/>\n");
            x.append("  <ImgSinger Singer=\"").append(esc(singer.getName())).append("\" song=\"").append(esc(song)).append("\"/>\n");
            for (int i = 0; i < photos.size(); i++) {
                byte[] kpg = kpg(Files.readAllBytes(photos.get(i).toPath()));
                x.append("  <item url=\"").append(esc("http://" + host + "/singer/" + (i + 1) + "/" + singer.getName() + ".kpg"))
                        .append("\" MD5=\"").append(md5(kpg)).append("\"/>\n");
            }
        }
        forcedUpdate(q, host, x);
        x.append("</r>\n");
        return xml(x);
    }

    /** /singer/<n>/<Singer>.kpg: the n-th photo of the singer in the .kpg container. */
    private static Answer singerPhoto(String rawPath) throws IOException {
        String[] parts = rawPath.split("/");
        if (parts.length != 4 || !parts[3].toLowerCase(Locale.ROOT).endsWith(".kpg")) {
            return NOT_FOUND;
        }
        String name = URLDecoder.decode(parts[3], "UTF-8");
        name = name.substring(0, name.length() - 4);
        for (File s : list(new File(data, "singers"))) {
            if (s.isDirectory() && s.getName().equalsIgnoreCase(name)) {
                List<File> photos = images(s);
                int n = (int) parseLong(parts[2], 0);
                if (n < 1 || n > photos.size()) {
                    return NOT_FOUND;
                }
                return new Answer(200, "application/octet-stream", kpg(Files.readAllBytes(photos.get(n - 1).toPath())));
            }
        }
        return NOT_FOUND;
    }

    /** EncryptedFileReader's container: id, version, length, comment, blocks reversed and XORed. */
    private static byte[] kpg(byte[] plain) {
        byte[] comment = "KuGou singer photo".getBytes(UTF8);
        int l = plain.length;
        int[][] table = {{0, 16}, {16, 24}, {40, 32}, {72, 16}, {88, 24}, {112, 32}};
        int off = table[l % 6][0];
        int m = table[l % 6][1];
        ByteBuffer b = ByteBuffer.allocate(28 + comment.length + l);
        b.put("KGSINGER".getBytes(UTF8)).put("1.00".getBytes(UTF8));
        b.put(le(l)).put(new byte[8]).put(le(comment.length)).put(comment);
        for (int start = 0; start < l; start += 32) {
            int n = Math.min(32, l - start);
            for (int q = 0; q < n; q++) {
                int p = n - 1 - q;
                b.put((byte) (plain[start + p] ^ KPG_KEY[off + p % m]));
            }
        }
        return b.array();
    }

    private static byte[] le(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    // ---- ImgSubject.aspx ----

    private static Answer subjectList(Map<String, String> q, String host) throws Exception {
        File dir = new File(data, "bgimages");
        List<File> files = images(dir);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<r>\n");
        x.append("  <errcode val=\"").append(files.isEmpty() ? 1 : 0).append("\" desc=\"\"/>\n");
        x.append("  <ImgSubject name=\"").append(esc(dir.getName())).append("\"/>\n");
        for (File f : files) {
            x.append("  <Item url=\"").append(esc("http://" + host + "/bgimages/" + f.getName()))
                    .append("\" MD5=\"").append(md5(Files.readAllBytes(f.toPath()))).append("\"/>\n");
        }
        forcedUpdate(q, host, x);
        x.append("</r>\n");
        return xml(x);
    }

    // ---- update.aspx ----

    /** 0 = newer version offered, 1 = up to date, 2 = update forced (version below minversion). */
    private static int updateCode(Properties p, long version) {
        if (version >= parseLong(p.getProperty("version"), 0)) {
            return 1;
        }
        return version < parseLong(p.getProperty("minversion"), 0) ? 2 : 0;
    }

    private static String updateUrl(Properties p, String host) {
        String url = p.getProperty("url", "");
        return url.startsWith("/") ? "http://" + host + url : url;
    }

    private static Answer update(Map<String, String> q, String host) throws IOException {
        Properties p = updateInfo();
        if (p == null) {
            return NOT_FOUND;
        }
        int code = updateCode(p, parseLong(q.get("ver"), 0));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<r>\n");
        x.append("  <errcode val=\"").append(code).append("\" desc=\"")
                .append(esc(p.getProperty(code == 1 ? "uptodate" : "desc", ""))).append("\"/>\n");
        if (code != 1) {
            x.append("  <update url=\"").append(esc(updateUrl(p, host))).append("\"/>\n");
        }
        x.append("</r>\n");
        return xml(x);
    }

    /** The photo and background lists carry a forced update too (val 2), as the client reads them. */
    private static void forcedUpdate(Map<String, String> q, String host, StringBuilder x) throws IOException {
        Properties p = updateInfo();
        if (p != null && q.get("ver") != null && updateCode(p, parseLong(q.get("ver"), 0)) == 2) {
            x.append("  <update val=\"2\" url=\"").append(esc(updateUrl(p, host))).append("\"/>\n");
        }
    }

    private static Properties updateInfo() throws IOException {
        File f = new File(data, "update.txt");
        if (!f.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(f), UTF8)) {
            p.load(r);
        }
        return p;
    }

    // ---- demo.aspx: the portal catalogue ----

    private static Answer demo() throws IOException {
        File f = new File(data, "demo.txt");
        if (!f.isFile()) {
            return NOT_FOUND;
        }
        List<String> names = new ArrayList<String>();
        List<List<String>> items = new ArrayList<List<String>>();
        for (String line : new String(Files.readAllBytes(f.toPath()), UTF8).split("\r?\n")) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                names.add(line.substring(1, line.length() - 1));
                items.add(new ArrayList<String>());
            } else if (!items.isEmpty()) {
                items.get(items.size() - 1).add(line);
            }
        }
        StringBuilder s = new StringBuilder("total:").append(names.size()).append("\r\n");
        for (int i = 0; i < names.size(); i++) {
            s.append('<').append(names.get(i)).append(',').append(items.get(i).size()).append('>');
            for (String item : items.get(i)) {
                s.append(item).append('|');
            }
            s.append("\r\n");
        }
        return new Answer(200, "text/plain; charset=gb2312", s.toString().getBytes("GB2312"));
    }

    // ---- linked files ----

    private static Answer file(String rawPath) throws IOException {
        File f = new File(data, URLDecoder.decode(rawPath, "UTF-8")).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(data.getPath() + File.separator)) {
            return NOT_FOUND;
        }
        String n = f.getName().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".png") ? "image/png"
                : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".jad") ? "text/vnd.sun.j2me.app-descriptor"
                : "application/octet-stream";
        return new Answer(200, type, Files.readAllBytes(f.toPath()));
    }

    // ---- helpers ----

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> q = new HashMap<String, String>();
        if (query == null) {
            return q;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                // kept as it came
            }
            q.put(k.toLowerCase(Locale.ROOT), v);
        }
        return q;
    }

    private static String value(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    private static long parseLong(String s, long dflt) {
        try {
            return s == null ? dflt : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static List<File> list(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new ArrayList<File>();
        }
        Arrays.sort(files);
        return new ArrayList<File>(Arrays.asList(files));
    }

    private static List<File> images(File dir) {
        List<File> out = new ArrayList<File>();
        for (File f : list(dir)) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            if (f.isFile() && (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".gif"))) {
                out.add(f);
            }
        }
        return out;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static boolean startsWith(byte[] b, String head) {
        return b.length >= head.length() && new String(b, 0, head.length(), UTF8).equals(head);
    }

    /** UTF-8 when the bytes are valid UTF-8, else GB2312. */
    private static String decode(byte[] bytes) {
        try {
            return UTF8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("GB2312"));
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            s.append("0123456789ABCDEF".charAt((b >> 4) & 15)).append("0123456789ABCDEF".charAt(b & 15));
        }
        return s.toString();
    }

    private static String md5(byte[] bytes) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(bytes)).toLowerCase(Locale.ROOT);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Answer xml(StringBuilder x) {
        return new Answer(200, "text/xml; charset=utf-8", x.toString().getBytes(UTF8));
    }
}
