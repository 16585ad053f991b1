/*
 * Draws text from one horizontal strip image of fixed-size glyph cells. The constructor maps each
 * character code below 128 to its cell number, and drawString clips to one cell per character and
 * draws the strip shifted so that only the matching glyph shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {


    /**
     * Character.hashCode is the char value, so every entry of chars must be below 128 or the store
     * throws. A repeated character keeps its last position, and unmapped codes stay -1.
     */
    public BitmapFont(Image image, int width, int height, char chars[]) {
        charIndex = new int[128];
        fontImage = image;
        charWidth = width;
        charHeight = height;
        for (int k = 0; k < charIndex.length; k++) {
            charIndex[k] = -1;
        }

        for (int l = 0; l < chars.length; l++) {
            Character character = new Character(chars[l]);
            charIndex[character.hashCode()] = l;
        }

    }

    /**
     * Spaces and characters without a cell still move x by advance. The clip stays set to the last
     * cell drawn, so the caller must reset it.
     */
    public final void drawString(String s, int x, int y, int advance, Graphics g) {
        char c = '\0';
        for (int l = 0; l < s.length(); l++) {
            // Each colon is drawn 1 pixel closer to its neighbours. For "1:2" with advance 6, '1'
            // is at x, ':' at x+5 and '2' at x+10.
            if (c == ':') {
                x--;
            }
            c = s.charAt(l);
            if (c != ' ') {
                Character character = new Character(c);
                int code = character.hashCode();
                if (code < charIndex.length && charIndex[code] >= 0) {
                    g.setClip(x, y, charWidth, charHeight);
                    // Shifting the strip left by cell number times charWidth puts the wanted glyph
                    // under the clip at x.
                    g.drawImage(fontImage, x - charIndex[code] * charWidth, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            x += advance;
            if (l + 1 < s.length() && s.charAt(l + 1) == ':') {
                x--;
            }
        }

    }

    private Image fontImage;
    private int charWidth;
    private int charHeight;
    private int charIndex[];
}
