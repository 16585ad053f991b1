import java.io.IOException;
import java.io.InputStream;

/**
 * Parses the update answer into an {@link UpdateResult}:
 * &lt;errcode val="code" desc="message"/&gt; and &lt;update url="link"/&gt;.
 */
public final class ResponseReader {
	private XmlReader parser;
	private UpdateResult result;

	public ResponseReader() {
		parser = new XmlReader();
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
			// 1 marks the end of the document, 2 a start tag.
			while (parser.getEventType() != 1) {
				if (parser.next() != 2 || (section = parser.getName()) == null) {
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
		} catch (PositionException e) {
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
