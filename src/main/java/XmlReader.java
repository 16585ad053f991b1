import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over kXML 2: the calls the response parsers make, with the parser's
 * exceptions given as {@link PositionException}.
 */
public final class XmlReader {
	private final KXmlParser parser = new KXmlParser();

	public XmlReader() {
	}

	public final void setInput(InputStream in, String encoding) throws PositionException {
		try {
			parser.setInput(in, encoding);
		} catch (XmlPullParserException e) {
			throw convert(e);
		}
	}

	/**
	 * 1 = end of document, 2 = start tag.
	 */
	public final int getEventType() throws PositionException {
		try {
			return parser.getEventType();
		} catch (XmlPullParserException e) {
			throw convert(e);
		}
	}

	public final int next() throws PositionException, IOException {
		try {
			return parser.next();
		} catch (XmlPullParserException e) {
			throw convert(e);
		}
	}

	public final String getName() {
		return parser.getName();
	}

	public final int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public final String getAttributeName(int index) {
		return parser.getAttributeName(index);
	}

	public final String getAttributeValue(int index) {
		return parser.getAttributeValue(index);
	}

	private PositionException convert(XmlPullParserException e) {
		return new PositionException(e.getMessage(), null, null);
	}
}
