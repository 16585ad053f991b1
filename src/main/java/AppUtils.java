/*
 * Static helpers shared across the player, covering several jobs. They discover storage and fill
 * the GlobalState root and lyric paths, manipulate paths and file names, and map between MIME
 * types and extensions through the parallel GlobalState.audioMimeTypes and audioExtensions arrays.
 * They also detect UTF-8, format times, wrap text by font width, encode file names as char codes,
 * convert 32-bit big-endian values and run the scrolling-tip state held in GlobalState.
 * detectMemoryCard has to run before getLyricPaths and isStorageAccessible, because both build
 * paths from defaultRoot and lyricFolder. startTipTimer, tickTip and clearTip all act on the same
 * tipText, tipTicks, tipDuration and isTipShown fields.
 */
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class AppUtils {
	
	
	/**
	 * getCurrentTimeString creates timeZone once, on its first call; it overwrites calendar, hour
	 * and minute on every call.
	 */
	private static TimeZone timeZone;
	private static Calendar calendar;
	private static int hour,minute;
	
	
	// 已知的机型
	private static String[] deviceModels = {
		"K600",
		"K608",
		"V600",
		"K750",
		"D750",
		"W700",
		"W800"
	};
	
	// 检测手机是否支持文件链接
	public static boolean isFileConnectionSupported() {
		String fileConnVer = System.getProperty("microedition.io.file.FileConnection.version");
		System.out.println("@Utils//FC:"+fileConnVer);
		
		// The JSR-75 FileConnection package defines this property, so null means the API is
		// absent.
		return (fileConnVer != null);
	}
	
	// 列出本机的存储驱动器
	public static String[] listStorageRoots() {
		String[] roots = new String[10]; // 最多允许10个
		String[] tmp = null;
		int cnt = 0;
		
		try {
			Enumeration rootEnum = FileSystemRegistry.listRoots(); // 枚举列出
			
			while(rootEnum.hasMoreElements()) {
				String root = (String)rootEnum.nextElement();
				
				char c;
				// Only roots whose first character is a letter are kept; other roots are dropped.
				if((c = root.toLowerCase().charAt(0)) >= 'a' && c <= 'z') { // 只选取A-Z的盘符
					roots[cnt++] = root;
				}
			}
			
			tmp = new String[cnt];
			System.arraycopy(roots,0,tmp,0,cnt);
		} catch(SecurityException err) {
			err.printStackTrace();
		}
		
		return tmp;
	}
	
	// 首次启动时调用初始化存储路径
	public static void detectMemoryCard() {
		// Without FileConnection this does nothing and leaves defaultRoot and lyricFolder as they
		// were.
		if(!GlobalState.hasFileConnection) {
			return;
		}
		System.out.println("检测记忆卡状况....");
		
		// 列出所有根驱动器
		String[] roots = AppUtils.listStorageRoots();
		
		// A null list means the roots could not be read; GlobalState is then left untouched.
		if(roots == null) {
			return;
		}
		
		GlobalState.rootPaths = roots;
		
		// 查找E盘
		boolean foundCardRoot = false;
		
		for(int i = 0;i < GlobalState.rootPaths.length;i++) {
			// The match ignores case, so a root reported as "E:/" also becomes defaultRoot in the
			// form the device returned.
			if(GlobalState.rootPaths[i].toLowerCase().equals("e:/")) {
				GlobalState.defaultRoot = GlobalState.rootPaths[i];
				foundCardRoot = true;
				break;
			}
		}
		
		if(!foundCardRoot) {
			// Fallback when no E: root exists; a platformType other than 1, 2 or 3 keeps the
			// previous defaultRoot.
			switch(GlobalState.platformType) {
				case 1: { // C:\Other
					GlobalState.defaultRoot = "c:/other/";
					break;
				}
				case 3: { // C:\
					GlobalState.defaultRoot = "c:/";
					break;
				}
				case 2: { // C:\其他
					GlobalState.defaultRoot = System.getProperty("fileconn.dir.tones");
					
					if(GlobalState.defaultRoot != null) {
						GlobalState.defaultRoot = GlobalState.defaultRoot.substring(8); // 去掉头
					} else {
						GlobalState.defaultRoot = "C:/其他/";
					}
					break;
				}
				
			}
		}
		
		// This must follow the defaultRoot choice, because the default lyric folder is built under
		// it; a folder the user has already set is kept.
		if(GlobalState.lyricFolder == null || GlobalState.lyricFolder.equals("/")) {
			GlobalState.lyricFolder = GlobalState.defaultRoot + "SongBox/lyrics/";
		}
		
		System.out.println("最终选定" + GlobalState.defaultRoot + "作为储存目录");
	}
	
	// 查询设备支持的文件扩展名
	public static String[] getSupportedExtensions(String prefix) {
		// Passing null asks Manager for content types across all protocols.
		String[] allTypes = Manager.getSupportedContentTypes(null);
		String[] subTypes = new String[300];
		
		int cnt = 0;
		for(int i = 0,j = allTypes.length;i < j;i++) {
			if(allTypes[i].startsWith(prefix)) {
				// Each MIME type is mapped to an extension at the same index; a type missing from
				// the table is skipped and not counted.
				for(int k = 0,m = GlobalState.audioMimeTypes.length;k < m;k++) {
					if(allTypes[i].equals(GlobalState.audioMimeTypes[k])) {
						subTypes[cnt++] = GlobalState.audioExtensions[k];
						break;
					}
				}
				System.out.println(allTypes[i]);
			}
		}
		
		// 放到可用容器中
		String[] types = new String[cnt];
		System.arraycopy(subTypes,0,types,0,cnt);
		
		return types;
	}
	
	// 通过扩展名查询内容类型
	public static String lookupMimeType(String extension) {
		// The reverse lookup is case-insensitive on the input only; it returns null when the
		// extension is not in the table.
		for(int i = 0,j = GlobalState.audioExtensions.length;i < j;i++) {
			if(extension.toLowerCase().equals(GlobalState.audioExtensions[i])) {
				return GlobalState.audioMimeTypes[i];
			}
		}
		
		// 未找到
		return null;
	}
	
	// 获取不带扩展名的文件名
	public static String getBaseName(String path) {
		try {
			// For a file, the name runs from the last slash to the last dot. For example,
			// "e:/music/song.mp3" gives start=8 and end=13, so the result is "song". A dot that
			// sits before the last slash is ignored.
			if(path.charAt(path.length() - 1) != '/') { // 文件路径
				int start = path.lastIndexOf('/');
				int end = path.lastIndexOf('.');
				return path.substring(start + 1,end > start ? end : path.length()); // 没有扩展名时取到末尾
			} else { // 目录路径
				// For a directory, the result keeps its trailing slash: "e:/music/" gives
				// "music/".
				int stop = path.lastIndexOf('/'); // 末尾的斜线
				int start = path.lastIndexOf('/',stop - 1);
				return path.substring(start + 1);
			}
		} catch(Exception e) {
			// For an empty path, charAt(-1) throws, and the path is returned as it came.
			return path; // 无法截取时原样返回
		}
	}
	
	// 获取上级目录路径
	public static String getParentPath(String path) {
		// "e:/music/song.mp3" gives "e:/music/", and "e:/music/" gives "e:/". An empty path throws
		// here, because nothing catches the error.
		if(path.charAt(path.length() - 1) != '/') { // 路径为文件
			int end = path.lastIndexOf('/');
			return path.substring(0,end + 1); // 含末尾斜线
		} else { // 路径为目录
			int end = path.lastIndexOf('/',path.lastIndexOf('/') - 1); // 前一斜线
			return path.substring(0,end + 1); // 含末尾斜线
		}
	}
	
	// 测试设备对某字符集的编码支持情况
	public static boolean isEncodingSupported(String enc) {
		try {
			String testStr = "编码格式"; // 中日韩汉字
			// getBytes throws UnsupportedEncodingException for a charset the VM lacks, and that
			// turns the result into false.
			testStr.getBytes(enc);
			
			return true;
		} catch(UnsupportedEncodingException e) {
			return false;
		}
	}
	
	// 检测字节流是否为UTF8
	public static boolean isUtf8Text(byte[] srcBuffer) {
		int rightBytes = 0;
		int asciiBytes = 0;
		int j = srcBuffer.length;
		for(int i = 0;i < j;i++) {
			// Masking with 0x7F leaves only bytes 0..127 unchanged; negative bytes fail this test.
			if((srcBuffer[i] & 0x7F) == srcBuffer[i]) { // ASCII (0-127)
				asciiBytes++;
				continue;
			} else if((-64 <= srcBuffer[i] && srcBuffer[i] <= -33) // 110xxxxx, 两字节
					&& i + 1 < j
					&& (-128 <= srcBuffer[i + 1] && srcBuffer[i + 1] <= -65)) { // 10xxxxxx
				rightBytes += 2;
				i++;
			} else if((-32 <= srcBuffer[i] && srcBuffer[i] <= -17)	// 1110xxxx, 三字节
					&& i + 2 < j
					&& (-128 <= srcBuffer[i + 1] && srcBuffer[i + 1] <= -65)	// 10xxxxxx
					&& (-128 <= srcBuffer[i + 2] && srcBuffer[i + 2] <= -65)) {	//10xxxxxx
				rightBytes += 3;
				i += 2;
			}
		}
		
		// An empty or pure-ASCII buffer returns false. Otherwise the ratio uses only non-ASCII
		// bytes: with 100 of them and 99 in valid sequences, 9900/100 = 99 > 98, so the result is
		// true.
		if(asciiBytes == j) { // 全是ASCII字符
			return false;
		} else if(rightBytes * 100 / (j - asciiBytes) > 98) { // 多字节率高于98%
			return true;
		} else if(rightBytes * 100 / (j - asciiBytes) > 95
				&& rightBytes > 30) { // 多字节率高于95%且多字节数大于30
			return true;
		} else {
			return false;
		}
	}
	
	// 毫秒转秒
	public static long millisToSeconds(long millis) {
		return millis / 1000L;
	}
	
	// 微秒转秒
	public static long microsToSeconds(long micros) {
		return micros / 1000000L;
	}
	
	// 在数字前补零
	private static String padNumber(long number,int len,boolean leading) {
		// Left-pads with '0' to at least two characters: 5 becomes "05", and 123 stays "123".
		StringBuffer num = new StringBuffer(String.valueOf(number));
		while(num.length() < 2) {
			num.insert(0,'0');
		}
		return num.toString();
	}
	
	//格式化显示时间（分:秒）
	public static String formatTime(long us) {
		// Works in tenths of a second: 125,000,000 µs gives ds=1250, so minutes = 1250/600 = 2 and
		// seconds = (1250%600)/10 = 5, which formats as "02:05".
		long ds = us / 100000L; // 十分之一秒
		return padNumber(ds / 600L,2,true) + ":" + padNumber((ds % 600) / 10L,2,true);
	}
	
	// 文本自动换行
	public static Vector wrapText(String text,Font font,int width,String splitters) {
		// 这里使用自己的宽度缓存，适合文本换行
		CharWidthCache widthCache = new CharWidthCache(font);
		
		// currWidth is the pixel width of the current line. wordWidth is the width of the word in
		// progress, and wordStart is the latest index where a break may fall.
		int currWidth = 0,wordWidth = 0;
		int wordStart = 0,lineStart = 0;
		int textLen = text.length();
		Vector lines = new Vector(1,1);
		for(int i = 0;i < textLen;i++) {
			char ch = text.charAt(i);
			currWidth += widthCache.charWidth(ch);
			// Once the line reaches width, the current character must go to a new line.
			if(currWidth >= width) {
				if(wordStart > lineStart) {	// 尝试单词断行
					// A letter or digit means the character continues a word. The word's start is
					// then moved to the next line instead of splitting the word.
					if((ch >= 'A' && ch <= 'Z')
							|| (ch >= 'a' && ch <= 'z')
							|| Character.isDigit(ch)) {
						// 保留单词为下一行的前缀
						lines.addElement(text.substring(lineStart,wordStart));
						lineStart = wordStart;
						// The new line starts with the carried word's width, and i-- reprocesses
						// the same character on that line.
						currWidth = wordWidth;
						wordWidth = 0;
						i--; // 再试添加
						continue;
					}
				}
				
				// 强制换行
				lines.addElement(text.substring(lineStart,i));
				lineStart = i;
				currWidth = 0;
				wordWidth = 0;
				i--;
				continue;
			}
			
			// 遇到换行符
			if(ch == '\n' && lineStart != i) {
				lines.addElement(text.substring(lineStart,i));
				lineStart = i;
				wordStart = i;
				currWidth = 0;
				continue;
			}
			
			// 累计当前单词宽度
			wordWidth += widthCache.charWidth(ch);
			
			// 查找分隔符
			boolean foundBreak = false;	// 假设不是分隔符
			for(int j = 0,k = splitters.length();j < k;j++) {
				if(ch == splitters.charAt(j)) {
					// The break falls after a splitter, so the splitter stays at the end of its
					// line.
					wordStart = Math.min(textLen,i + 1);
					foundBreak = true;
					wordWidth = 0;
				}
			}
			
			// 字母单词的开头可作为断点
			char prevChar = text.charAt(Math.max(0,i - 1));
			if(foundBreak == false
					&& ((ch >= 'A' && ch <= 'Z')
							|| (ch >= 'a' && ch <= 'z'))
					&& !((prevChar >= 'A' && prevChar <= 'Z')
							|| (prevChar >= 'a' && prevChar <= 'z'))) {
				wordStart = Math.min(textLen,i); // 字符为单词首字母……
				foundBreak = true;
			}
			
			// 尝试数字处理
			if(foundBreak == false) {
				// A run of digits is treated as one word that starts at its first digit.
				if(Character.isDigit(ch) && !Character.isDigit(prevChar)) {
					wordStart = Math.min(textLen,i);
				}
			}
		}
		
		// 末行的多余字符
		lines.addElement(text.substring(lineStart));
		widthCache.clear();
		
		return lines;
	}
	
	// 替换文件扩展名
	public static String replaceExtension(String path,String newExt) {
		// "e:/m/song.mp3" with "krc" gives "e:/m/song.krc". A path with no dot at all is returned
		// unchanged.
		int dot = path.lastIndexOf('.'); // 最后一个点
		if(dot == -1) {
			return path; // 无扩展名
		}
		return path.substring(0,dot + 1) + newExt;
	}
	
	// 把文件名放到新目录下
	public static String replaceDirectory(String path,String newDir) {
		// "e:/m/song.krc" with "e:/SongBox/lyrics/" gives "e:/SongBox/lyrics/song.krc". newDir
		// must end in '/', because nothing is added between the parts.
		int slash = path.lastIndexOf('/');
		if(slash == path.length() - 1) { // 路径为目录
			return newDir;
		}
		return newDir + path.substring(slash + 1);
	}
	
	// Hashtable转字符串向量
	public static Vector keysToVector(Hashtable table) {
		// The vector follows Hashtable's key enumeration order, which is unspecified.
		Enumeration keys = table.keys();
		Vector vec = new Vector();
		while(keys.hasMoreElements()) {
			vec.addElement(keys.nextElement());
		}
		return vec;
	}
	
	// 获取系统当前时间字符串
	public static String getCurrentTimeString() {
		if(timeZone == null) {
			timeZone = TimeZone.getDefault();
		}
		
		calendar = Calendar.getInstance(timeZone);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		
		// Zero-pads each field to two digits, as in "09:05".
		return (hour < 10 ? "0" + hour : hour + "")
			+ ":" + (minute < 10 ? "0" + minute : minute + "");
	}
	
	// 把字符串编码为"_字符码"序列
	public static final String encodeCharCodes(String str) {
		if(str == null) {
			return null;
		}
		
		String enc = "";
		// Each char becomes '_' plus its decimal code: "ab" gives "_97_98". An empty string gives
		// "".
		for(int i = 0,j = str.length();i < j;i++) {
			int code = str.charAt(i);
			enc = enc + '_' + code;
		}
		
		return enc;
	}
	
	// 路径编码文件名
	public static String buildFileName(String fileName,boolean encode) {
		// "e:/m/ab.mp3" encoded gives "e:/m/_97_98.mp3"; the parent path and extension pass
		// through unchanged.
		String baseName = getBaseName(fileName);
		if(encode) {
			baseName = encodeCharCodes(getBaseName(fileName));
		}
		int i = fileName.lastIndexOf('.');
		String ext = "";
		if(i > fileName.lastIndexOf('/')) { // 点只在目录名中时没有扩展名
			ext = fileName.substring(i);
		}
		
		return getParentPath(fileName) + baseName + ext;
	}
	
	// 解码文件名中的字符码
	public static String decodeCharCodes(String fileName) {
		String tmp = getBaseName(fileName);
		String decoded;
		
		if(tmp == null) {
			decoded = null;
		} else {
			StringBuffer buffer = new StringBuffer();
			int lastPos = 0,pos = 0;
			// Each pass reads the number between one underscore and the next underscore or the
			// end. For example, "_97_98" yields 97 and then 98, giving "ab".
			while((pos = tmp.indexOf('_',lastPos)) != -1) {
				lastPos = pos + 1;
				pos = tmp.indexOf('_',lastPos);
				if(pos == -1) {
					pos = tmp.length();
				}
				// Text between underscores that is not a number makes parseInt throw
				// NumberFormatException, and nothing here catches it.
				int charCode = Integer.parseInt(tmp.substring(lastPos,pos));
				buffer.append((char)charCode);
				lastPos = pos;
			}
			decoded = buffer.toString();
		}
		
		// The extension counts only when its dot comes after the last slash, matching
		// buildFileName, so the two round-trip.
		int i = fileName.lastIndexOf('.');
		String ext = "";
		if(i > fileName.lastIndexOf('/')) { // 点只在目录名中时没有扩展名
			ext = fileName.substring(i);
		}
		
		return getParentPath(fileName) + decoded + ext;
	}
	
	// 从长整型转换为4字节数组
	public static byte[] toBigEndianBytes(long big) {
		byte[] ret = new byte[4];
		
		ret[0] = ret[1] = ret[2] = ret[3] = 0;
		// Only the low 32 bits are kept: 0x01020304 gives {1,2,3,4}, and higher bits are lost.
		ret[0] |= (byte)(big >> 24);
		ret[1] |= (byte)(big >> 16);
		ret[2] |= (byte)(big >> 8);
		ret[3] |= (byte)(big);
		
		return ret;
	}
	
	// 字节数组转长整型
	public static long fromBigEndianBytes(byte[] bytes) {
		long ret = 0;
		
		// Masking with 0xFF reads each byte as unsigned, so the result falls in 0..4294967295. The
		// array needs at least four bytes.
		ret |= (bytes[0] & 0xFF);
		ret <<= 8;
		ret |= (bytes[1] & 0xFF);
		ret <<= 8;
		ret |= (bytes[2] & 0xFF);
		ret <<= 8;
		ret |= (bytes[3] & 0xFF);
		
		return ret;
	}
	
	// 文件名中不能有这些特殊字符
	public static boolean isValidFileName(String fileName) {
		// Any one of these ten characters makes the name invalid; an empty name passes.
		char[] reserved = {'\\','/',':','*','?','"','<','>','|','%'};
		
		for(int i = 0;i < reserved.length;i++) {
			if(fileName.indexOf(reserved[i]) != -1) {
				return false;
			}
		}
		
		return true;
	}
	
	//启动滚动提示
	public static void startTipTimer(String introStr,int tick) {
		// This resets the tick count, so restarting a tip always gives it the full duration.
		GlobalState.tipText = introStr;
		GlobalState.tipTicks = 0;
		GlobalState.isTipShown = true;
		GlobalState.tipDuration = tick;
	}
	
	//清除滚动提示
	public static void clearTip() {
		GlobalState.tipText = "";
		GlobalState.tipTicks = 0;
		GlobalState.isTipShown = false;
		GlobalState.tipDuration = 0;
	}
	
	//检测滚动提示是否结束
	public static void tickTip() {
		if(GlobalState.isTipShown) {
			// The post-increment compares the old count. With duration 2, the tip hides on the
			// fourth call, once tipTicks was 3.
			if(GlobalState.tipTicks++ > GlobalState.tipDuration) {
				GlobalState.isTipShown = false;

				if(GlobalState.tipText.equals(GlobalState.tipTexts[6]) 
						|| GlobalState.tipText.equals(GlobalState.tipTexts[2])) {
					if(GlobalState.isSingerLoadDone && GlobalState.isLyricLoadDone) {
						if(GlobalState.isSingerImageShown) {
							return;
						}
					}
				} else if(GlobalState.tipText.equals(GlobalState.tipTexts[9])) {
					// When tip 9 ends, tip 10 follows for 150 ticks, and tipIdleTicks is reset.
					startTipTimer(GlobalState.tipTexts[10],150);
					GlobalState.tipIdleTicks = 0;
				}
			}
		}
	}
	
	//获取当前时间相对于一天开始的秒数
	public static long getSecondsOfDay() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		// Seconds are ignored, so the result is always a multiple of 60: 13:45 gives 49500.
		return calendar.get(Calendar.HOUR_OF_DAY) * 3600
			+ calendar.get(Calendar.MINUTE) * 60;
	}
	
	//获取本地歌词搜寻词
	public static String[] getLyricPaths(final Song song) {
		// Format 0 gives krc only, 1 gives lrc only, and any other value gives both with krc
		// first. Each entry is the song's own path plus a copy in lyricFolder. The shared array is
		// replaced and also returned.
		if(GlobalState.lyricFormat == 0) {
			GlobalState.lyricPaths = new String[2];
			GlobalState.lyricPaths[0] = AppUtils.replaceExtension(song.getPath(),"krc");		//歌曲路径.krc
			GlobalState.lyricPaths[1] = AppUtils.replaceDirectory(GlobalState.lyricPaths[0],GlobalState.lyricFolder);	//默认歌词目录内krc
		} else if(GlobalState.lyricFormat == 1) { //纯lrc
			GlobalState.lyricPaths = new String[2];
			GlobalState.lyricPaths[0] = AppUtils.replaceExtension(song.getPath(),"lrc");		//歌曲路径.lrc
			GlobalState.lyricPaths[1] = AppUtils.replaceDirectory(GlobalState.lyricPaths[0],GlobalState.lyricFolder);	//默认歌词目录内lrc
		} else {
			GlobalState.lyricPaths = new String[4];
			GlobalState.lyricPaths[0] = AppUtils.replaceExtension(song.getPath(),"krc");		//歌曲路径.krc
			GlobalState.lyricPaths[1] = AppUtils.replaceDirectory(GlobalState.lyricPaths[0],GlobalState.lyricFolder);	//默认歌词目录内krc
			GlobalState.lyricPaths[2] = AppUtils.replaceExtension(song.getPath(),"lrc");		//歌曲路径.lrc
			GlobalState.lyricPaths[3] = AppUtils.replaceDirectory(GlobalState.lyricPaths[2],GlobalState.lyricFolder);	//默认歌词目录内lrc
		}
		
		return GlobalState.lyricPaths;
	}
	
	//检测点是否在矩形范围内
	public static boolean isPointInRect(int[] rect,int x,int y) {
		// rect holds {x, y, width, height}, and both far edges count as inside: with
		// {10,10,20,20}, x=30 is still a hit.
		if(x < rect[0] || x > (rect[0] + rect[2])) {
			return false;
		}
		
		if(y < rect[1] || y > (rect[1] + rect[3])) {
			return false;
		}
		
		return true;
	}
	
	//判断是否支持的型号
	public static boolean isKnownModel(String model) {
		for(int i = 0,j = deviceModels.length;i < j;i++) {
			// Names in the list are lower-cased and matched as substrings, so model must already
			// be lower case; "k750i" matches "k750".
			if(model.indexOf(deviceModels[i].toLowerCase()) != -1) {
				return true;
			}
		}
		
		return false;
	}
	
	//检测存储是否正常
	public static boolean isStorageAccessible() {
		if(GlobalState.hasFileConnection) {
			FileConnection fc = null;
			try {
				// Storage counts as accessible only if Connector.open on this fixed file under
				// defaultRoot succeeds.
				String fName = "file:///" + GlobalState.defaultRoot + "就微笑了.krc";
				fc = (FileConnection)Connector.open(fName,Connector.READ);
				fc.close();
				return true;
			} catch(Exception e) {
				return false;
			}
		}
		return false;
	}
	
	//绘制像素缓冲图像
	public static void drawImage(final ImageBuffer src,int x,int y,Graphics canvas) {
		int[] pixels = src.getPixels();
		int w = src.getWidth();
		int h = src.getHeight();
		// The scanline length equals the width, and processAlpha true blends the buffer's alpha
		// channel.
		canvas.drawRGB(pixels,0,w,x,y,w,h,true);
	}
	
	// 发短信
	public static boolean sendSms(String number,String text) {
		MessageConnection conn = null;
		try {
			// Port 5000 is part of the address used both to open the connection and as the message
			// destination.
			String uri = "sms://" + number + ":5000";
			conn = (MessageConnection)Connector.open(uri);
			TextMessage msg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setAddress(uri);
			msg.setPayloadText(text);
			conn.send(msg);
			conn.close();
			
			return true;
		} catch(Exception e) {
			// The connection is closed on failure too; an error while closing is ignored, and
			// false is still returned.
			try {
				if(conn != null) {
					conn.close();
				}
			} catch(Exception ex) {
			}
			return false;
		}
	}
	
	// 设置忙碌动画并清零帧数
	public static void setBusyAnimation(int kind) {
		// Setting the animation kind also resets GlobalState.maxPages to 0.
		GlobalState.networkIconStage = kind;
		GlobalState.maxPages = 0;
	}
	
}
