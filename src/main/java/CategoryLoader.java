import java.io.IOException;
import java.util.Timer;

/**
 * Call load, then parse, then the getters. Until parse runs, count stays 0, so getItems and
 * getValues return null for every index.
 */
public final class CategoryLoader {
	private String[] names;
	private String[][] items;
	private String[][] values;
	HttpConnector conn;
	private String response;
	private boolean loaded;
	private int count;

	public final void init() {
		names = new String[] { "装机必备", "名站推荐", "软件下载", "智能软件", "休闲游戏",
			"精品游戏", "实用工具", "结合门户", "新闻资讯", "文学读书", "交友音乐", "两性健康" };
		items = new String[names.length][0];
		values = new String[names.length][0];
	}

	/**
	 * Connects to the server to get the category information.
	 * 
	 * @return whether the response was received.
	 */
	public final boolean load(String url, int mode) {
		loaded = false;
		response = null;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					for (int j = 0; j < items[i].length; j++) {
						items[i][j] = null;
						values[i][j] = null;
					}
				}
				items[i] = null;
			}
		}
		System.gc();
		// A successful load sets conn to null, so the next call builds a new connector.
		if (conn == null) {
			conn = new HttpConnector();
		}
        Timer tm = new Timer();
		try {
            // After 30000 ms the task calls conn.onTimeout(), so conn must stay non-null until the
            // timer is cancelled.
            tm.schedule(new LoadTimeoutTask(this), 30000);
			conn.load(url, mode);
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
				GbToUtf8Converter converter = new GbToUtf8Converter();
				response = converter.convert(conn.getData());
			}
			conn.reset();
			// Cleared only after tm.cancel() above, so a pending timeout task never sees a null
			// conn.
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
			// Cancelling a Timer twice has no effect, so this covers the early returns and the
			// normal path alike.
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
		// A response shorter than five characters throws at the substring below.
		int length = response.length();

		// Says how many categories are listed.
		String head = response.substring(0, 5);
		System.out.println(head);
		int offset;
		count = 0;
		if (head.equals("total")) {
			offset = response.indexOf('\n');
			// The count sits between index 6 and the first newline, e.g. "total 12\n" gives 12.
			// With no newline, indexOf returns -1 and the substring throws.
			count = Integer.parseInt(response.substring(6, offset).trim());
			System.out.println(count);
		} else {
			count = 1;
			offset = 0;
		}
		names = new String[count];
		items = new String[count][];
		values = new String[count][];
		for (int i = 0; i < count; i++) {
			// Each outer pass consumes one block "<name,n>item,value|item|". If no '<' remains,
			// that category's entries stay null.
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
					values[i] = new String[n];
					offset = gt + 1;
				}
				// Get each item from the string.
				for (int j = 0; j < items[i].length; j++) {
					// An item with no closing '|' stays null, and offset does not move.
					int bar = response.indexOf('|', offset);
					if (bar > 0) {
						// Split the item at its first comma.
						String rawString = response.substring(offset, bar);
						// Only the first comma splits: "abc,x,y" gives item "abc" and value "x,y".
						// An item with no comma keeps a null value.
						int itemComma = rawString.indexOf(',');
						if (itemComma < 0) {
							items[i][j] = rawString;
						} else {
							items[i][j] = rawString.substring(0, itemComma);
							values[i][j] = rawString.substring(itemComma + 1);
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
	public final String[] getValues(int index) {
		if (index < 0 || index >= count) {
			return null;
		}
		return values[index];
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
