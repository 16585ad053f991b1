/*
 * Downloads data over HTTP with the MIDP Connector API, either directly (mode 1) or, for any other
 * mode, through a fixed proxy address that receives the real host in an X-Online-Host header.
 * fetch builds a query URL and calls load, which buffers the whole body into data and sets loaded;
 * in the non-krc case the body is hex text that fetch then decodes into bytes. openStream follows
 * the same connection steps but returns the body as an in-memory stream. The connection field is
 * shared: load and openStream are synchronized, and onTimeout closes the current connection from
 * another thread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpConnector {
	private HttpConnection connection = null;
	private boolean loaded = false;
	/**
	 * Stays null when the reply had no body bytes, even after a load that set loaded true.
	 */
	private byte[] data; // 服务器返回数据保存处

	/**
	 * Returns false only when an exception reaches this method; load logs most of its own failures
	 * and leaves loaded false, so callers test isLoaded for success.
	 */
	public final boolean fetch(String keyword, long duration, boolean krc, int mode) {
		try {
			if (krc) {
				load(buildUrl(keyword, duration, krc), mode);
			} else {
				load(buildUrl(keyword, duration, krc), mode);
				if (this.loaded) // 读取数据成功，需要把十六进制转为字节数组
					this.data = hexToBytes(new String(this.data));

			}
		} catch (Exception e) {
			logMessage("连接无效或连接失败!" + e.toString());
			return false;
		}
		return true;

	}

	public final boolean isLoaded() {
		return loaded;
	}

	public final byte[] getData() {
		return data;
	}

	public final void reset() {
		data = null;
		loaded = false;
	}

	/**
	 * 超时处理
	 */
	public final void onTimeout() {
		logMessage("连接超时,被强制关闭");
		HttpConnection c = connection; // 连接可能正被另一线程使用
		if (c != null) {
			try {
				c.close(); // 关闭连接，正在进行的读取随之中止
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Makes at most two passes: a 302 reply turns its Location into the next URL, and a WML or
	 * HTML page is closed and the same URL tried again. Any other 200 or 206 reply ends the loop
	 * with the connection open for reading, and any other status returns with loaded false.
	 */
	public final synchronized void load(String url, int mode) throws IOException {
		loaded = false;
		this.data = null;
		InputStream inputStream = null;

		try {
			for (int i = 0; i < 2; ++i) {
				if (connection != null) {
					connection.close();
					connection = null;
				}

				if (mode == 1) { // 直连访问
					connection = (HttpConnection) Connector.open(url, Connector.READ);
					if (connection == null)
						return;
				} else { // 通过代理服务器访问
					int hostIndex = url.indexOf("://") + 3;
					int pathStart = url.indexOf('/', hostIndex);
					String host = url.substring(hostIndex, pathStart);
					String target = url.substring(pathStart + 1);

					connection = (HttpConnection) Connector.open("http://10.0.0.172/" + target);
					if (connection == null)
						return;
					connection.setRequestProperty("X-Online-Host", host);
					connection
							.setRequestProperty("Cache-Control", "no-cache");
					// Because the Range header asks for bytes 0-900000, a 206 Partial Content
					// reply counts as success along with 200.
					connection.setRequestProperty("Range", "bytes=0-900000");
					connection.setRequestProperty("Accept", "*/*");
					connection.setRequestProperty("Connection", "close");
				}
				if (connection.getResponseCode() == HttpConnection.HTTP_OK ||
						connection.getResponseCode() == HttpConnection.HTTP_PARTIAL) { // OK
					String contentType;
					// The empty statements send WML and HTML replies to the close below and a
					// retry; any other content type, or none, breaks out with the connection still
					// open.
					if (((contentType = connection.getHeaderField("Content-Type")) != null)
							&& (contentType.startsWith("text/vnd.wap.wml")))
						;
					else if ((contentType != null) && (contentType.startsWith("text/html")))
						;
					else
						break; // 将二进制数据读取

					connection.close();
					connection = null;
				} else if (connection.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP) { // Moved
					// Temporarily重定向
					String location = connection.getHeaderField("location");
					url = "http://mkg.example" + location;

				} else {
					logMessage("连接失败或连接模式不支持!");
					connection.close();
					connection = null;
					return;
				}
			}

			int length = 0;
			if (connection != null) {
				inputStream = connection.openInputStream();
				if ((length = (int) connection.getLength()) < 0)
					length = Integer.MAX_VALUE; // 没有长度头时读到流结束
			}

			if (inputStream == null)
				return;

			if (length > 0) {
				int readed = 0;
				int r = 0;

				// Each read requests at most 4096 bytes and never more than remain: a 10000-byte
				// Content-Length requests 4096, 4096, then 1808.
				byte[] chunk = new byte[Math.min(length, 4096)];
				ByteArrayOutputStream bas = new ByteArrayOutputStream();

				while ((readed < length)
						&& ((r = inputStream.read(chunk, 0, Math.min(chunk.length, length - readed))) != -1)) {
					bas.write(chunk, 0, r);
					readed += r;
				}
				this.data = bas.toByteArray();
			}
			inputStream.close();
		} catch (ConnectionNotFoundException cnf) {
			logMessage(url + "无法链接到服务器!" + cnf.toString());
			return;
		} catch (NullPointerException npe) {
			logMessage("空指针异常" + npe.toString());
			return;
		} catch (SecurityException se) {
			logMessage("联网操作被终止" + se.toString());
			return;
		} catch (Throwable t) {
			logMessage(url + "联网失败!" + t.toString());
			return;
		} finally {
			if (inputStream != null) // 出错时也关闭输入流
				inputStream.close();
			if (connection != null) { // 用于捕获异常时关闭连接
				connection.close();
				connection = null;
			}
		}

		// Reached only when the try finished without a handled exception or an early return, since
		// every catch above returns.
		loaded = true;
	}

	/**
	 * Same two-pass connect, proxy and redirect logic as load, except that only WML replies are
	 * retried. The body is read to end of stream into memory and the connection closed before
	 * returning; null comes back when Connector.open yields null, the status is not 200, 206 or
	 * 302, or both passes were discarded. IOExceptions reach the caller.
	 */
	public final synchronized InputStream openStream(String url, int mode) throws IOException {
		InputStream inputStream = null;
		for (int i = 0; i < 2; ++i) {
			if (connection != null) {
				connection.close();
				connection = null;
			}
			if (mode == 1) { // 直连访问
				connection = (HttpConnection) Connector.open(url, Connector.READ);
				if (connection == null)
					return null;
			} else { // 通过代理服务器访问
				int hostIndex = url.indexOf("://") + 3;
				int pathStart = url.indexOf('/', hostIndex);
				String host = url.substring(hostIndex, pathStart);
				String target = url.substring(pathStart + 1);

				connection = (HttpConnection) Connector.open("http://10.0.0.172/" + target);
				if (connection == null)
					return null;
				connection.setRequestProperty("X-Online-Host", host);
				connection
						.setRequestProperty("Cache-Control", "no-cache");
				connection.setRequestProperty("Range", "bytes=0-900000");
				connection.setRequestProperty("Accept", "*/*");
				connection.setRequestProperty("Connection", "close");
			}
			if (connection.getResponseCode() == HttpConnection.HTTP_OK ||
					connection.getResponseCode() == HttpConnection.HTTP_PARTIAL) { // OK
				String contentType;
				if (((contentType = connection.getHeaderField("Content-Type")) != null)
						&& (contentType.startsWith("text/vnd.wap.wml")))
					;
				else
					break; // 把文件流读取

				connection.close();
				connection = null;
			} else if (connection.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP) { // Moved
				// Temporarily重定向
				String location = connection.getHeaderField("location");
				url = "http://mkg.example" + location;

			} else {
				logMessage("连接失败或连接模式不支持!");
				connection.close();
				connection = null;
				return null;
			}
		}

		if (connection != null) {
			inputStream = connection.openInputStream();
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			try {
				for (int r; (r = inputStream.read(chunk)) != -1;)
					bas.write(chunk, 0, r);
			} finally {
				inputStream.close();
				connection.close(); // 读完（或读取出错）再断开连接
				connection = null;
			}
			inputStream = new ByteArrayInputStream(bas.toByteArray());
		}
		return inputStream;
	}

	/**
	 * 把十六进制字符串解码为字节数组
	 */
	private byte[] hexToBytes(String s) {
		// Decodes two characters per byte, high nibble first: "4A" gives (4 << 4) + 10 = 74. Only
		// uppercase hex digits are in the lookup string, and the input needs an even length
		// because charAt(i + 1) is read for every pair.
		if (s == null)
			return null;
		byte[] res = null;
		String code = "0123456789ABCDEF";
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < s.length(); i += 2) {
				bas
						.write((code.indexOf(s.charAt(i)) << 4)
								+ code.indexOf(s.charAt(i + 1)));
			}
			bas.flush();
			res = bas.toByteArray();
			bas.close();
		} catch (UnsupportedEncodingException uee) {
			logMessage("解码字符串失败!!编码格式不被支持."
					+ uee.toString());
		} catch (java.io.IOException ioe) {
			logMessage("解码字符串失败!!读取错误." + ioe.toString());
		}
		return res;
	}

	/**
	 * Query parameters: s is the keywords URL-encoded as UTF-8, i is the duration after
	 * AppUtils.millisToSeconds, and k is 1 when krc is true, else 0.
	 */
	private static String buildUrl(String keywords, long duration,
			boolean krc) {
		String url = "http://203.0.113.10/k.aspx";
		String query = "?s=" + UrlEncoder.encode(keywords, "UTF-8");
		String dur = "&i=" + AppUtils.millisToSeconds(duration);
		String krcParam = "&k=" + (krc ? 1 : 0);
		url = url.concat(query).concat(dur).concat(krcParam);
		return url;
	}

	private static void logMessage(String message) {
		System.out.println("HttpConnector@" + message);
	}

}
