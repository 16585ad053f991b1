/*
 * Reads an XML response with a kXML pull parser and copies attributes of the errcode, ImgSinger,
 * item and update tags into one reusable SingerInfo. Each parse call first clears that object,
 * then walks the events until the end of the document, looking only at start tags. Element text
 * and end tags are never read. On a parse or I/O error the object is cleared again, so callers of
 * getInfo see either a full result or an empty one.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses XML responses into an {@link SingerInfo}.
 */
public final class XmlResponseParser {
	/**
	 * The XML parsing engine.
	 */
	private KXmlParser parser;
	/**
	 * The parsing result.
	 */
	private SingerInfo info;

	/**
	 * Creates an object of parser.
	 */
	public XmlResponseParser() {
		// Both objects live as long as this parser; every parse call overwrites the same
		// SingerInfo returned by getInfo.
		parser = new KXmlParser();
		info = new SingerInfo();
	}

	/**
	 * Parses the XML entity from the given input stream.
	 */
	public final void parse(InputStream in) {
		// A null stream returns before clearing, so the previous result stays readable.
		if (parser == null || info == null || in == null) {
			return;
		}
		info.clear();
		// Parse the XML text.
		try {
			// A null encoding leaves encoding detection to the parser.
			parser.setInput(in, null);
			String section = null;
			String name;
			int count;
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (parser.next()) {
				case XmlPullParser.START_TAG:
					section = parser.getName();
					log(parser.getName());
					if (section == null) {
						break;
					}
					// Parse the "errcode" section.
					if (section.equals("errcode")) {
						// Attribute names are matched exactly and case-sensitively; a repeated tag
						// overwrites the earlier values.
						if ((count = parser.getAttributeCount()) > 0) {
							for (int i = 0; i < count; i++) {
								name = parser.getAttributeName(i);
								if (name.equals("val")) {
									info.setErrorCode(parser.getAttributeValue(i));
								} else if (name.equals("desc")) {
									info.setDesc(parser.getAttributeValue(i));
								}
							}
						}
					}
					// Parse the Singer Image section.
					else if (section.equals("ImgSinger")) {
						if ((count = parser.getAttributeCount()) > 0) {
							for (int i = 0; i < count; i++) {
								name = parser.getAttributeName(i);
								if (name.equals("Singer")) {
									info.setSinger(parser.getAttributeValue(i));
								} else if (name.equals("song")) {
									parser.getAttributeValue(i);
								}
							}
						}
					}
					// Parse multiple resource items.
					else if (section.equals("item")) {
						if ((count = parser.getAttributeCount()) > 0) {
							String url = null;
							String md5 = null;
							for (int i = 0; i < count; i++) {
								name = parser.getAttributeName(i);
								if (name.equals("url")) {
									url = parser.getAttributeValue(i);
								} else if (name.equals("MD5")) {
									md5 = parser.getAttributeValue(i);
								}
							}
							// An item with any attribute is stored even if url or MD5 is absent,
							// so <item url="a"/> adds ("a", null).
							info.addItem(url, md5);
						}
					}
					// Parse the single "update" section.
					else if (section.equals("update")) {
						if ((count = parser.getAttributeCount()) > 0) {
							for (int i = 0; i < count; i++) {
								name = parser.getAttributeName(i);
								if (name.equals("val")) {
									info.setUpdateCode(parser.getAttributeValue(i));
								} else if (name.equals("url")) {
									info.setUpdateUrl(parser.getAttributeValue(i));
								}
							}
						}
					}
					break;
				}
			}
		} catch (XmlPullParserException e) {
			log(e.toString());
			// After clearing, getErrorCode reports 0 because the stored code is null.
			info.clear(); // 解析失败：不留半份结果
		} catch (IOException e) {
			log(e.toString());
			info.clear();
		}
	}

	/**
	 * Returns the parsing result.
	 */
	public final SingerInfo getInfo() {
		return info;
	}

	/**
	 * Logs the message for debugging.
	 */
	private static void log(String msg) {
		System.out.println(new StringBuffer().append("XmlParser@").append(msg).toString());
	}
}
