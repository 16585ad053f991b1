/*
 * Pull-parses an XML response into one reused BgImageResult. parse clears the result and then
 * walks the start tags. An errcode tag's val sets the error code, each Item adds its url and MD5
 * pair, and an update tag's val and url set the update mode and address. A parse or I/O error
 * clears the result, and getResult returns the same object after every parse, so a later parse
 * replaces earlier data.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParser {

    private KXmlParser parser;
    private BgImageResult result;

    public XmlParser() {
        this.parser = new KXmlParser();
        this.result = new BgImageResult();
    }

    public final void parse(final InputStream inputStream) {
        // Null input returns before clear, leaving the previous result in place.
        if (this.parser == null || this.result == null || inputStream == null) {
            return;
        }
        this.result.clear();
        try {
            // A null encoding leaves detection of the encoding to the parser.
            this.parser.setInput(inputStream, null);
            // The loop checks the event reached by the previous next(), so it stops right after
            // END_DOCUMENT is returned.
            while (this.parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (this.parser.next()) {
                    case XmlPullParser.START_TAG:
                        final String tag = this.parser.getName();
                        // Every start tag's name is printed, whether or not it matches.
                        log(this.parser.getName());
                        if (tag == null) {
                            break;
                        }
                        int attrCount;
                        if (tag.equals("errcode")) {
                            if ((attrCount = this.parser.getAttributeCount()) <= 0) {
                                // Here continue and break both lead back to the while loop, so a
                                // tag without attributes is simply skipped.
                                continue;
                            }
                            for (int i = 0; i < attrCount; ++i) {
                                final String attrName;
                                if ((attrName = this.parser.getAttributeName(i)).equals("val")) {
                                    this.result.setErrorCode(this.parser.getAttributeValue(i));
                                } else if (attrName.equals("desc")) {
                                    this.parser.getAttributeValue(i);
                                }
                            }
                        } else if (tag.equals("ImgSubject")) {
                            if ((attrCount = this.parser.getAttributeCount()) <= 0) {
                                continue;
                            }
                            for (int i = 0; i < attrCount; ++i) {
                                final String attrName;
                                if ((attrName = this.parser.getAttributeName(i)).equals("name")) {
                                    this.parser.getAttributeValue(i);
                                }
                            }
                        } else if (tag.equals("Item")) {
                            if ((attrCount = this.parser.getAttributeCount()) <= 0) {
                                continue;
                            }
                            // Either value stays null when its attribute is missing; attribute
                            // names are matched case-sensitively, so the attribute must be spelled
                            // exactly MD5.
                            String url = null;
                            String md5 = null;
                            for (int i = 0; i < attrCount; ++i) {
                                final String attrName;
                                if ((attrName = this.parser.getAttributeName(i)).equals("url")) {
                                    url = this.parser.getAttributeValue(i);
                                } else if (attrName.equals("MD5")) {
                                    md5 = this.parser.getAttributeValue(i);
                                }
                            }
                            // Added once for each Item tag that has at least one attribute.
                            this.result.addItem(url, md5);
                        } else if (tag.equals("update") && (attrCount = this.parser.getAttributeCount()) > 0) {
                            for (int i = 0; i < attrCount; ++i) {
                                final String attrName;
                                if ((attrName = this.parser.getAttributeName(i)).equals("val")) {
                                    this.result.setUpdateMode(this.parser.getAttributeValue(i));
                                } else if (attrName.equals("url")) {
                                    this.result.setUpdateUrl(this.parser.getAttributeValue(i));
                                }
                            }
                            break;
                        }
                        break;
                    default:
                        continue;
                }
            }
        } catch (XmlPullParserException e) {
            log(e.toString());
            this.result.clear(); // 解析失败：不留半份列表
        } catch (IOException e2) {
            log(e2.toString());
            this.result.clear();
        }
    }

    public final BgImageResult getResult() {
        return this.result;
    }

    /**
     * Writes to standard output with an XmlParser@ prefix.
     */
    private static void log(final String str) {
        System.out.println(new StringBuffer().append("XmlParser@").append(str)
                .toString());
    }
}
