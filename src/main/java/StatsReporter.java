/*
 * Builds and stores a per-device user identity and turns it into signed request URLs.
 * saveUserRecords takes a numeric id from the handset's IMEI system property, or else from an id
 * file or a time-seeded random number. It encodes the id in base 31 and writes two record stores:
 * userInfo1 holds the query prefix every URL starts with, and userInfo2 holds the unseparated text
 * that buildSignKey hashes. setModel must run before saveUserRecords, which lowercases model, and
 * setPlatform before the image URL builders, which compare platform. Built URLs are lowercased and
 * either returned or opened through the MIDlet's platformRequest.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class StatsReporter {
	/**
	 * Created by the first startUpdate; later calls run onTimeout on this connector instead of
	 * creating another.
	 */
	static HttpConnector updateConnector;

	private static String oem;
	private static String model;
	private static String platform;

	public static void saveUserRecords(int softwareVersion) {
		try {
			RecordStore store1 = RecordStore.openRecordStore("userInfo1", true);
			new FileControl();
			boolean idKnown = true;

			// Read the IMEI from the vendor-specific system property
			String lowerModel = model.toLowerCase();
			String imeiValue;
			// The first two branches match a model prefix and try further property names when one
			// is missing. The next two need the whole model to equal the vendor string. Any other
			// model reads one generic property.
			if (lowerModel.startsWith("sonyericsson")) {
				imeiValue = System.getProperty("com.sonyericsson.imei");
				if (imeiValue == null) {
					imeiValue = System.getProperty("com.sonyericsson.IMEI");
				}
			} else if (lowerModel.startsWith("nokia")) {
				imeiValue = System.getProperty("phone.imei");
				if (imeiValue == null || "".equals(imeiValue)) {
					imeiValue = System.getProperty("com.nokia.IMEI");
				}
				if (imeiValue == null || "".equals(imeiValue)) {
					imeiValue = System.getProperty("com.nokia.mid.imei");
				}
			} else if (lowerModel.equals("moto")) {
				imeiValue = System.getProperty("phone.IMEI");
			} else if (lowerModel.equals("siemens")) {
				imeiValue = System.getProperty("com.siemens.IMEI");
			} else {
				imeiValue = System.getProperty("phone.imei");
			}
			String deviceId = imeiValue;

			long timestamp = System.currentTimeMillis();

			// Without an IMEI, reuse the stored id or generate a new one
			if (deviceId == null || deviceId.equals("")) {
				String fileName = "id2";
				String path = GlobalState.defaultRoot + "KuGou/data/";
				// A readable id file keeps idKnown true, so the file is not rewritten. A read
				// failure or a missing file falls back to makeUserId and marks the id for saving
				// at the end.
				if (FileControl.fileExists(path + fileName)) {
					idKnown = true;
					int[] sizeHolder = new int[1];
					InputStream is = FileControl.readFile(path + fileName, sizeHolder);
					byte[] data = new byte[sizeHolder[0]];
					try {
						try {
							is.read(data);
							deviceId = new String(data, "UTF-8");
						} finally {
							is.close();
						}
					} catch (IOException e) {
						deviceId = "" + makeUserId(timestamp);
						idKnown = false;
					}
				} else {
					deviceId = "" + makeUserId(timestamp);
					idKnown = false;
				}
			}

			// Non-digits are dropped before parsing, so an id like 12-34 becomes 1234; the base-31
			// text becomes the UID value.
			String userId = toBase31Code(digitsOnly(deviceId), 31);
			int appCode = 0;

			// The text is the query prefix every URL builder starts with, e.g.
			// UID=<code>&D=<ms>&V=204&M=<model>&INFO=0; the image URL builders cut the id back out
			// between index 4 and &D=.
			String dataStr = "UID=" + userId + "&D=" + timestamp + "&V="
					+ 204 + "&M=" + model + "&INFO="
					+ appCode;
			byte[] dataBytes = dataStr.getBytes();
			try {
				// Record 1 is added on first use and overwritten afterwards, so this method keeps
				// a single record at id 1.
				if (store1.getNumRecords() == 0) {
					store1.addRecord(dataBytes, 0, dataBytes.length);
				} else {
					store1.setRecord(1, dataBytes, 0, dataBytes.length);
				}
			} finally {
				store1.closeRecordStore();
			}

			RecordStore store2 = RecordStore.openRecordStore("userInfo2", true);
			// No separators: a code abc, time 1000, version 204 and code 0 give abc10002040, the
			// text buildSignKey hashes.
			dataStr = userId + timestamp + 204 + appCode;
			dataBytes = dataStr.getBytes();
			try {
				if (store2.getNumRecords() == 0) {
					store2.addRecord(dataBytes, 0, dataBytes.length);
				} else {
					store2.setRecord(1, dataBytes, 0, dataBytes.length);
				}
			} finally {
				store2.closeRecordStore();
			}
			// Written only when the id was newly generated, so later runs without an IMEI reuse
			// the same id from the file.
			if (!idKnown) {
				String fileName = "id2";
				String path = GlobalState.defaultRoot + "KuGou/data/";
				FileControl.writeFile(path + fileName, deviceId.getBytes("UTF-8"));
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slot 0 reads userInfo1 and any other value reads userInfo2. The store is opened without
	 * create, so a missing store, an empty store or any record-store error gives null.
	 */
	public static String loadUserRecord(int slot) {
		try {
			if (slot == 0) {
				String value1 = null;
				RecordStore s1 = RecordStore.openRecordStore("userInfo1",
						false);
				if (s1.getNumRecords() != 0) {
					value1 = new String(s1.getRecord(1));
				}
				s1.closeRecordStore();
				return value1 != null ? value1 : null;
			} else {
				String value2 = null;
				RecordStore s2 = RecordStore.openRecordStore("userInfo2",
						false);
				if (s2.getNumRecords() != 0) {
					value2 = new String(s2.getRecord(1));
				}
				s2.closeRecordStore();
				return value2 != null ? value2 : null;
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Action codes passed in are 0 for info upload, 2 for search, 3 for ad, 4 for advice and 7 for
	 * the demo page. The MD5 input is the fixed prefix plus the lowercased userInfo2 text, action,
	 * oem and platform.
	 */
	private static String buildSignKey(int action) {
		Md5Helper md5 = new Md5Helper();
		String tempKey = loadUserRecord(1) + action + oem + platform;
		return md5.hash(("SIGN_SALT_PLACEHOLDER" + tempKey.toLowerCase()));
	}

	public static String buildSearchUrl(String title, String artist) throws ConnectionNotFoundException {
		// A null title yields a fixed message string instead of a URL, and nothing is opened.
		if (title == null) {
			return "参数不完整";
		}

		String head = "http://mkg.musicservice.example/Search.aspx?";

		// 编码
		String search = "S=" + UrlEncoder.encode(title.trim(), "UTF-8");

		if (artist != null && artist.trim().length() > 0) {
			search += "+" + UrlEncoder.encode(artist.trim(), "UTF-8");
		}

		// The leading & joins the user record after the S= term; title and artist are joined with
		// +.
		String query = "&" + loadUserRecord(0) + "&P=" + platform + "&O="
				+ oem + "&K=" + buildSignKey(2);
		String url = head + search + query;

		openPlatformUrl(url, KuGouPlayer.instance);
		return url;
	}

	public static void openAdviceUrl() throws ConnectionNotFoundException {

		String head = "http://mkg.musicservice.example/Advice.aspx?";

		String query = loadUserRecord(0) + "&P=" + platform + "&O=" + oem
				+ "&K=" + buildSignKey(4);
		String url = head + query;

		openPlatformUrl(url, KuGouPlayer.instance);

	}

	public static void openAdUrl(String target) throws ConnectionNotFoundException {
		String head = "http://mkg.musicservice.example/ad.aspx?";
		// target is concatenated with an empty string first, so a null target is encoded as the
		// text null.
		String query = loadUserRecord(0) + "&A=" + 3 + "&O=" + oem + "&K=" + buildSignKey(3)
				+ "&P=" + platform + "&R=" + UrlEncoder.encode("" + target, "UTF-8");
		String url = head + query;
		openPlatformUrl(url, KuGouPlayer.instance);
	}

	public static String buildInfoUploadUrl() {
		System.out.println("用户信息上传");
		String head = "http://mkg.musicservice.example/Info.aspx?";

		String query = loadUserRecord(0) + "&A=" + 0 + "&P=" + platform + "&O=" + oem
				+ "&K=" + buildSignKey(0);
		String url = head + query;

		System.out.println(url.toLowerCase());
		// The whole URL is lowercased, including the signature and the encoded parameters.
		return url.toLowerCase();
	}

	public static String buildWapDemoUrl() {
		String head = "http://mobile.musicservice.example/mobilewap/demo.aspx?";
		String query = loadUserRecord(0) + "&A=" + 7 + "&O=" + oem + "&K=" + buildSignKey(7)
				+ "&P=" + platform + "&c=1";
		String url = head + query;
		return url.toLowerCase();
	}

	public static String buildSingerImageUrl(String filename, String singer,
			String title, int version, int width, int height) {
		Md5Helper md5 = new Md5Helper();
		// os is 10, 11 or 12 for the three recognised platform names and 0 otherwise; platform
		// must not be null here.
		int os = 0;
		if (platform.equals("SE_JP5")) {
			os = 10;
		} else if (platform.equals("SE_JP6")) {
			os = 11;
		} else if (platform.equals("S40MAX")) {
			os = 12;
		}
		String record = loadUserRecord(0);
		// Index 4 skips UID=, so a record UID=abc&D=... yields abc.
		String userId = record.substring(4, record.indexOf("&D="));
		// Unlike buildSignKey, this signature hashes the fixed prefix, 21, the user id, oem, 204
		// and os, with no action code.
		String sign = md5.hash("SIGN_SALT_PLACEHOLDER" + 21 + userId + oem
				+ 204 + os);

		filename = UrlEncoder.encode(filename, "UTF-8");

		if (singer == null) {
			singer = "null";
		}
		singer = UrlEncoder.encode(singer, "UTF-8");

		// Without a title the already encoded file name is used
		if (title == null) {
			title = filename;
		} else {
			title = UrlEncoder.encode(title, "UTF-8");
		}

		String query = "netver=21&model=" + model + "&screenx=" + width
				+ "&screeny=" + height + "&filename=" + filename
				+ "&id3singer=" + singer + "&id3song=" + title + "&userid="
				+ userId + "&oemid=" + oem + "&ver=" + 204 + "&os=" + os
				+ "&md5=" + sign;

		String imgSinger = "http://mkg.musicservice.example/waptest/ImgSinger.aspx?";

		imgSinger = imgSinger + query;
		return imgSinger.toLowerCase();
	}

	public static void startUpdate(int version,  boolean manual) {
		Calendar cal;
		TimeZone zone;
		if(!manual){
			// Once a day: skip the check on the stored day of the last one
			int[] dates = RecordPrefs.loadUpdateDate();
			zone = TimeZone.getDefault();
			cal = Calendar.getInstance(zone);
			// A fresh update store returns {0, 0}, and Calendar.DATE is never 0, so the first
			// automatic check always proceeds.
			if (cal.get(Calendar.MONTH) != dates[0]
			                       			                       								 || cal.get(Calendar.DATE) != dates[1]) {
				
			}else{
				return;
			}
		}
		// Manual requests skip the date check and always reach this point.
		if (updateConnector != null) {
			updateConnector.onTimeout();
		} else {
			updateConnector = new HttpConnector();
		}
		new Thread(new UpdateChecker(204 , manual)).start();
	}

	public static String buildSubjectImageUrl(int version, int screenWidth,
			int screenHeight) {
		Md5Helper md5 = new Md5Helper();

		int os = 0;
		if (platform.equals("SE_JP5")) {
			os = 10;
		} else if (platform.equals("SE_JP6")) {
			os = 11;
		} else if (platform.equals("S40MAX")) {
			os = 12;
		}
		String record = loadUserRecord(0);
		String userId = record.substring(4, record.indexOf("&D="));
		String sign = md5.hash("SIGN_SALT_PLACEHOLDER" + 21 + userId + oem
				+ 204 + os);
		String query = "netver=21&model=" + model + "&screenx=" + screenWidth
				+ "&screeny=" + screenHeight + "&userid=" + userId + "&oemid="
				+ oem + "&ver=" + 204 + "&os=" + os + "&md5=" + sign;
		String imgSubject = "http://mkg.musicservice.example/waptest/ImgSubject.aspx?";
		imgSubject = imgSubject + query;
		return imgSubject.toLowerCase();
	}

	public static void openPlatformUrl(String url, MIDlet midlet) throws ConnectionNotFoundException {
		// A SecurityException from platformRequest is ignored; ConnectionNotFoundException
		// propagates to the caller.
		url = url.toLowerCase();
		try {
			midlet.platformRequest(url);
		} catch (SecurityException e) {
		}
	}

	private static String digitsOnly(String value) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= '0') && (c <= '9')) {
				result.append(c);
			}
		}
		return result.toString();
	}

	// Encodes the number in base 31 with a custom alphabet, lowest digit first
	private static String toBase31Code(String value, int base) {
		if (value == null) {
			return null;
		}

		String codeStr = "089akmgxjrshynopqf57i1d23tvwbcz";
		String result = "";

		long temp = Long.parseLong(value);
		if (temp <= 0) {
			return null;
		}

		// For example, 100 gives index 7 (100 % 31), then 3 remains, which is at most 30 and
		// supplies the last character, so the result is alphabet[7] followed by alphabet[3]. Zero
		// and negative values return null.
		while (temp > 30) {
			int index = (int) (temp % 31);
			result = result + codeStr.charAt(index);
			temp = temp / 31;
		}
		result = result + codeStr.charAt((int) temp);
		return result;
	}

	public static void loadOem(String file) {
		// A missing resource or a read error leaves oem as wap; only the missing-resource path and
		// a successful read log the value.
		InputStream is = StatsReporter.class.getResourceAsStream("/" + file);
		if (is == null) {
			oem = "wap";
		} else {
			try {
				byte[] data = new byte[is.available()];
				is.read(data);
				is.close();
				oem = new String(data, "UTF-8");
			} catch (IOException e) {
				oem = "wap";
				return;
			}
		}
		logMessage("OEM:" + oem);
	}

	public static void setPlatform(String platform1) {
		platform = platform1;
	}

	/**
	 * null becomes an empty model; otherwise the lowercased text up to the first slash is kept, so
	 * ABC123/1.0 becomes abc123.
	 */
	public static void setModel(String model1) {
		if (model1 == null) {
			model = "";
			return;
		}
		model = model1.toLowerCase();
		int index = model.indexOf('/');
		if (index != -1) {
			model = model.substring(0, index);
		}
	}

	/**
	 * Keeps the last 8 decimal digits of the seed as the high part and adds a non-negative random
	 * value below 100000000. For example, seed 1234567890123 gives 67890123 followed by 8 random
	 * digits, at most 16 digits, so it fits the parseLong in toBase31Code.
	 */
	private static long makeUserId(long seed) {
		Random r = new Random(seed);
		return seed % 100000000 * 100000000 + (r.nextInt() >>> 1)
				% 100000000;
	}

	private static void logMessage(String msg) {
		System.out.println("KGService@" + msg);
	}

	static String getPlatform() {
		return platform;
	}

	static String getOem() {
		return oem;
	}

	static String getModel() {
		return model;
	}

	static void log(String msg) {
		logMessage(msg);
	}
}
