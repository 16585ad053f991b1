import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the update answer into an {@link UpdateResult}:
 * &lt;errcode val="code" desc="message"/&gt; and &lt;update url="link"/&gt;.
 */
public final class ResponseReader {
	private KXmlParser parser;
	private UpdateResult result;

	public ResponseReader() {
		parser = new KXmlParser();
		result = new UpdateResult();
	}

	/**
	 * Parses the XML entity from the given input stream.
	 */
	public final void parse(InputStream in) {
		if (parser == null || result == null || in == null) {
			return;
		}
		result.clear();
		try {
			parser.setInput(in, null);
			String section;
			String name;
			int count;
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.next() != XmlPullParser.START_TAG || (section = parser.getName()) == null) {
					continue;
				}
				count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					name = parser.getAttributeName(i);
					if (section.equals("errcode")) {
						if (name.equals("val")) {
							result.setErrorCode(parser.getAttributeValue(i));
						} else if (name.equals("desc")) {
							result.setDesc(parser.getAttributeValue(i));
						}
					} else if (section.equals("update") && name.equals("url")) {
						result.setUrl(parser.getAttributeValue(i));
					}
				}
			}
		} catch (XmlPullParserException e) {
			log(e.toString());
		} catch (IOException e) {
			log(e.toString());
		}
	}

	/**
	 * Returns the parsing result.
	 */
	public final UpdateResult getResult() {
		return result;
	}

	private static void log(String msg) {
		System.out.println(new StringBuffer().append("ResponseReader@").append(msg).toString());
	}
}
