/*
 * Measures text width in one Font, caching each character's width in a lazily created Hashtable so
 * a repeated character queries the font only once. Characters above the cut-off all share one
 * width measured up front. clear() drops the table, and the next lookup builds a new one.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public final class CharWidthCache {
    private Hashtable cache;
    private Font font;
    private int defaultWidth;

    public CharWidthCache(Font font) {
        this.font = font;
        // One sample character from the high range stands in for all of them.
        this.defaultWidth = font.charWidth('\u9177');
    }

    public final void clear() {
        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }
    }

    public final int stringWidth(String str) {
        int width = 0;
        if (str == null) {
            return 0;
        }
        // Null and empty strings both give 0; otherwise the width is the sum of each character's
        // width.
        for (int i = str.length() - 1; i >= 0; i--) {
            char c = str.charAt(i);
            width += charWidth(c);
        }
        return width;
    }

    public final int charWidth(char c) {
        // Characters above U+4DFF are assumed to share one fixed width
        if (c > 19967) {
            return this.defaultWidth;
        }
        if (this.cache == null) {
            this.cache = new Hashtable();
        }
        Character key = new Character(c);
        Integer cachedWidth = (Integer) this.cache.get(key);
        if (cachedWidth == null) {
            int width = this.font.charWidth(c);
            this.cache.put(key, new Integer(width));
            return width;
        }
        return cachedWidth.intValue();
    }
}
