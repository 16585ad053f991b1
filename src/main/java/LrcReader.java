/*
 * Turns an LRC-style lyrics file, where lines are prefixed by [mm:ss.xx] time tags, into static
 * arrays shared by every user of the class. loadFile reads the whole file into memory and passes
 * the bytes to parseLyrics, which decodes them as UTF-8 or GB2312, stores ar, ti, al and by header
 * values in lyricTags, applies an offset tag, and fills lyricLines and lyricTimes. sortByTime then
 * orders both arrays together by time, and each parse replaces the previous result.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LrcReader {
	/**
	 * Holds up to four header values in the order their tags appear, not by tag name; the text of
	 * further header tags is skipped.
	 */
	static String[] lyricTags;
	/**
	 * Reset to 0 on each parse and subtracted from every time tag read after the offset tag, not
	 * from earlier ones.
	 */
	static long timeOffset;
	static String[] lyricLines;
	/**
	 * Filled alongside lyricLines; sortByTime moves the entries at one index of both arrays
	 * together.
	 */
	static long[] lyricTimes;
	static int[][] wrappedLineEnds;
	static int[] wrappedLineCounts;

	/**
	 * 刷新，重置画布
	 */

	public final void resetClip(Graphics g, int clipStartX, int clipStartY) {
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		Font oldFont = g.getFont();
		g.setClip(clipStartX, clipStartY, 0, 0);
		g.setFont(oldFont);
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * Returns false for a missing or empty file, a SecurityException on open, or an IOException
	 * while reading; otherwise it returns parseLyrics' result for the full file contents.
	 */
	public static boolean loadFile(String path) {
		logMessage("获取数据流...");
		FileHandle file;
		InputStream in;
		try {
			file = new FileHandle(path);
			file.open();
			if (file.exists() != true) {
				logMessage("文件不存在!!");
				file.close();
				return false;
			} else if (file.size() <= 0) {
				logMessage("文件为空!!");
				file.close();
				return false;
			}
			in = file.openInputStream();

		} catch (SecurityException e) {
			return false;
		}
		logMessage("加载数据...");
		byte[] bytes;
		try {
			bytes = new byte[file.size()];
			file.close();

			new DataInputStream(in).readFully(bytes);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				in.close();
			} catch (IOException e2) {
			}
			return false;
		}

		logMessage("加载完毕.");
		return parseLyrics(bytes);
	}

	public static boolean parseLyrics(byte[] bytes) {
		logMessage("编码判断...");
		String s;
		try { // utf-8 or gb2312
			if (AppUtils.isUtf8Text(bytes)) {
				logMessage("UTF-8");
				s = new String(bytes, "UTF-8");
			} else {
				logMessage("GB2312");
				if (GlobalState.hasGb2312) {
					s = new String(bytes, "GB2312");
				} else {
					logMessage("机型不支持,编码转换...");
					GbToUtf8Converter converter = new GbToUtf8Converter();
					s = converter.convert(bytes);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		s = s.trim();

		logMessage("编码检测完毕，开始读取数据...");
		lyricTags = new String[4];
		timeOffset = 0;

		// Working buffers of 256 slots, doubled by growTimes and growTexts when full, and copied
		// into exact-size arrays after the scan.
		String[] textArray = new String[256];
		long[] timeArray = new long[256];
		int timeIndex = 0; // number of time tags read
		int lineIndex = 0;
		int fieldStart = 0; // start of the current tag
		int tagCount = 0; // next free slot in lyricTags
		int samePasses = 0; // same lyric lines counter in the same time
		int hundredths = 0; // 一百分之一秒
		int totalLength = s.length();
		// One pass over the text: '[' only marks where a tag starts, and ':' decides whether that
		// tag is a header, an offset, empty, or a time.
		for (int i = 0; i < totalLength; ++i) {
			switch (s.charAt(i)) {
				case '[':
					fieldStart = i + 1;
					continue;
				case ':':
					String tag = s.substring(fieldStart, i).toLowerCase();
					if (tag.equals("ar") || tag.equals("ti") || tag.equals("al") || tag.equals("by")) {
						int end = s.indexOf(']', i);
						if (tagCount < lyricTags.length)
							lyricTags[(tagCount++)] = s.substring(i + 1, end);
						i = end + 1; // next read offset
					} else if (tag.equals("offset")) {
						int end = s.indexOf(']', i);
						String offset = s.substring(i + 1, end);
						if (offset == null || offset.equals("")) {
							offset = "0";
						}
						// A leading '+' is dropped before parsing, so [offset:+500] and
						// [offset:500] both give 500 and move later times 500 ms earlier;
						// [offset:-500] moves them 500 ms later.
						timeOffset = Long.parseLong(offset.startsWith("+") ? offset.substring(1) : offset);
						System.out.println(timeOffset);
						i = end + 1;
					} else if (tag.equals("")) { // [:]
						i = s.indexOf(']', i);
						continue;
					} else {
						if (!Character.isDigit(tag.charAt(0))) { // invalid
							// tag []
							i = s.indexOf(']', fieldStart);
							continue;
						}
						int minutes = 0, seconds = 0; hundredths = 0;
						if (fieldStart + 2 >= totalLength) {
							continue; // invalid index
						}
						tag = s.substring(fieldStart, i);
						if (tag == null || tag.equals("")) {
							tag = "0";
						}
						minutes = Integer.parseInt(tag);
						if (minutes < 0) {
							i = s.indexOf('[', fieldStart);
							continue;
						}
						fieldStart = i + 1;
						int end = s.indexOf(']', i);
						if (fieldStart + 2 >= totalLength || end == -1) {
							continue; // invalid index
						}
						// Example [01:02.5]: minutes 1, seconds 2 (the digits up to the '.'), and
						// hundredths from "5" padded to "50", giving 60000 + 2000 + 500 = 62500 ms
						// before the offset; [01:02] has no '.', so hundredths stay 0 and the time
						// is 62000.
						int dotIndex = fieldStart; // times like 00:02.66: the seconds end at the '.'
						while (dotIndex < end && Character.isDigit(s.charAt(dotIndex)))
							++dotIndex;
						tag = s.substring(fieldStart, dotIndex);
						if (tag == null || tag.equals("")) {
							tag = "0";
						}
						seconds = Integer.parseInt(tag);
						if (seconds < 0) {
							i = s.indexOf('[', fieldStart);
							continue;
						}
						fieldStart = dotIndex + 1;
						if (fieldStart + 2 >= totalLength) {
							continue; // invalid index
						}
						// Only the first two digits after the '.' count: [00:02.123] gives 12
						// hundredths, that is 120 ms.
						tag = (s.substring(Math.min(fieldStart, end), end) + "00").substring(0, 2); // hundredths
						if (tag == null || tag.equals("")) {
							tag = "0";
						}
						if (dotIndex != -1 && dotIndex < s.indexOf(']', i)) {
							hundredths = Integer.parseInt(tag);
							if (hundredths < 0) {
								i = s.indexOf('[', fieldStart);
								continue;
							}
							fieldStart = end + 1;
						}

						i = fieldStart;
						if (fieldStart >= totalLength) {
							continue; // invalid index
						}
						if (timeIndex == timeArray.length)
							timeArray = growTimes(timeArray);
						timeArray[(timeIndex++)] = (minutes * 60 * 1000 + seconds * 1000 + hundredths * 10 - timeOffset);

						// Several time tags before one text, as in [00:10][01:20]text, each add a
						// time; samePasses counts the extra tags so the loop below stores the text
						// once for each of them.
						if (s.charAt(i) == '[') { // several time tags share one lyric line
							++samePasses;
							++fieldStart;
							++i;
							continue;
						}
						// The text runs to the next newline, or to the end for the last line; trim
						// also removes a carriage return before the newline.
						int stop = s.indexOf('\n', fieldStart);
						if (stop == -1)
							stop = totalLength; // last lyric text
						String lyric = "";
						if (fieldStart < stop)
							lyric = s.substring(fieldStart, stop);
						for (int k = 0; k <= samePasses; ++k) { // for the same
							// time,
							// put the same
							// lyric in n
							// times
							if (lineIndex == textArray.length)
								textArray = growTexts(textArray);
							textArray[(lineIndex++)] = lyric.trim();
						}
						i = stop;
						samePasses = 0;
						if (s.indexOf('[', stop) == -1) // last lyric
							// message,using
							// to end
							// scannning the
							// lyric
							i = s.length();
						break;
					}
			}
		}
		System.gc();
		lyricLines = new String[lineIndex];
		System.arraycopy(textArray, 0, lyricLines, 0, lyricLines.length);

		lyricTimes = new long[timeIndex];
		System.arraycopy(timeArray, 0, lyricTimes, 0, lyricTimes.length);

		logMessage("读取成功!进行歌词排序...");
		// Needed because shared tags break time order: [00:10][01:20]a followed by [00:20]b yields
		// times 10000, 80000, 20000 before sorting.
		sortByTime();
		logMessage("排序完毕");
		return true;
	}

	/**
	 * Shell sort with gaps from the 1, 4, 13, 40 sequence: for 20 lines h grows to 13, then passes
	 * run with gaps 13, 4 and 1. Each move shifts a time and its line together.
	 */
	private static void sortByTime() {
		int h = 1;
		int n = lyricLines.length;
		while (h <= n / 3)
			h = h * 3 + 1;
		while (h > 0) {
			for (int outer = h; outer < n; ++outer) {
				long tmpTime = lyricTimes[outer];
				String tmpLyric = lyricLines[outer];
				int inner = outer;
				while ((inner - h >= 0) && (lyricTimes[(inner - h)] > tmpTime)) {
					lyricTimes[inner] = lyricTimes[(inner - h)];
					lyricLines[inner] = lyricLines[(inner - h)];
					inner -= h;
				}
				lyricTimes[inner] = tmpTime;
				lyricLines[inner] = tmpLyric;
			}
			h = (h - 1) / 3;
		}
	}

	/**
	 * Returns a copy twice as long; the caller swaps it in when the write index reaches the old
	 * length.
	 */
	private static long[] growTimes(long[] a) {
		long[] b = new long[a.length * 2];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	private static String[] growTexts(String[] a) {
		String[] b = new String[a.length * 2];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	private static void logMessage(String s) {
		System.out.println("LRCreader@ " + s);
	}
}
