import java.io.IOException;
import java.util.Timer;

public final class CategoryLoader {
	private String[] names;
	private String[][] items;
	private String[][] counts;
	HttpConnector conn;
	private String response;
	private boolean loaded;
	private int count;

	public final void init() {
		names = new String[] { "装机必备", "名站推荐", "软件下载", "智能软件", "休闲游戏",
			"精品游戏", "实用工具", "结合门户", "新闻资讯", "文学读书", "交友音乐", "两性健康" };
		items = new String[names.length][0];
		counts = new String[names.length][0];
	}

	/**
	 * Connects to the server to get the category information.
	 * 
	 * @return whether the response was received.
	 */
	public final boolean load(String paramStr, int serial) {
		loaded = false;
		response = null;
		if (items != null) {
			int l0 = items.length;
			for (int i = 0; i < l0; i++) {
				if (items[i] != null) {
					int l1 = items[i].length;
					for (int j = 0; j < l1; j++) {
						items[i][j] = null;
						counts[i][j] = null;
					}
				}
				items[i] = null;
			}
		}
		System.gc();
		if (conn == null) {
			conn = new HttpConnector();
		}
        Timer tm = new Timer();
		try {
            tm.schedule(new LoadTimeoutTask(this), 30000);
			conn.load(paramStr, serial);
			// Wait for loading.
			conn.onTimeout();
            tm.cancel();
			// Check whether the data arrived.
			if (!conn.isLoaded()) {
				loaded = false;
				return loaded;
			}
			if (GlobalState.hasGb2312) {
				response = new String(conn.getData(), "GB2312");
			} else {
				GbToUtf8Converter xlr = new GbToUtf8Converter();
				response = xlr.convert(conn.getData());
			}
			conn.reset();
			conn = null;
		} catch (IOException e) {
			log(e.toString());
			loaded = false;
			return loaded;
		} catch (Exception e) {
			log(e.toString());
			loaded = false;
			return loaded;
		} finally {
			tm.cancel(); // 出错时也停掉超时计时
		}
		loaded = true;
		return loaded;
	}

	/**
	 * Parses the response.
	 */
	public final void parse() {
		if (!loaded || response == null) {
			return;
		}
		int length = response.length();

		// Says how many categories are listed.
		String scut = response.substring(0, 5);
		System.out.println(scut);
		int offset;
		count = 0;
		if (scut.equals("total")) {
			offset = response.indexOf('\n');
			int EnterPos = offset;
			count = Integer.parseInt(response.substring(6, EnterPos).trim());
			System.out.println(count);
		} else {
			count = 1;
			offset = 0;
		}
		names = new String[count];
		items = new String[count][];
		counts = new String[count][];
		for (int i = 0; i < count; i++) {
			while (offset < length) {
				// Move to the start of the next category.
				char c = response.charAt(offset);
				if (c != '<') {
					offset++;
					continue;
				}
				// Get the category name.
				int comma = response.indexOf(',', offset);
				if (comma > 0) {
					names[i] = response.substring(offset + 1, comma);
					offset = comma + 1;
				}
				// Get the count of category items.
				int gt = response.indexOf('>', offset);
				if (gt > 0) {
					int n = Integer.parseInt(response.substring(offset, gt).trim());
					items[i] = new String[n];
					counts[i] = new String[n];
					offset = gt + 1;
				}
				// Get each item from the string.
				int l2 = items[i].length;
				for (int j = 0; j < l2; j++) {
					int bar = response.indexOf('|', offset);
					if (bar > 0) {
						// Split the item at its first comma.
						String rawString = response.substring(offset, bar);
						int nextSearch = rawString.indexOf(',');
						if (nextSearch < 0) {
							items[i][j] = rawString;
						} else {
							items[i][j] = rawString.substring(0, nextSearch);
							counts[i][j] = rawString.substring(nextSearch + 1);
						}
						offset = bar + 1;
					}
				}
				break;
			}
		}
	}

	/**
	 * Returns the category names.
	 */
	public final String[] getNames() {
		return names;
	}

	/**
	 * Returns the category items with the given index.
	 */
	public final String[] getItems(int index) {
		if (index < 0 || index >= count) {
			return null;
		}
		return items[index];
	}

	/**
	 * Returns the text after the comma of each item in the given category.
	 */
	public final String[] getCounts(int index) {
		if (index < 0 || index >= count) {
			return null;
		}
		return counts[index];
	}

	/**
	 * Logs the message on the system console.
	 * 
	 * @param msg
	 *            the message to log.
	 */
	private static void log(String msg) {
		System.out.println(new StringBuffer().append("Parse@/").append(msg).toString());
	}
}
