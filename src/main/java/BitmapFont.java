import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {


    public BitmapFont(Image image, int i, int j, char ac[]) {
        charIndex = new int[128];
        fontImage = image;
        charWidth = i;
        charHeight = j;
        for (int k = 0; k < charIndex.length; k++) {
            charIndex[k] = -1;
        }

        for (int l = 0; l < ac.length; l++) {
            Character character = new Character(ac[l]);
            charIndex[character.hashCode()] = l;
        }

    }

    public final void drawString(String s, int i, int j, int k, Graphics g) {
        char c = '\0';
        for (int l = 0; l < s.length(); l++) {
            if (c == ':') {
                i--;
            }
            c = s.charAt(l);
            Graphics g1 = g;
            int i1 = j;
            int j1 = i;
            char c1 = c;
            BitmapFont bitmapfont = this;
            char c2 = ' ';
            if (c1 != c2) {
                Character character = new Character(c1);
                int k1 = character.hashCode();
                if (k1 < bitmapfont.charIndex.length && bitmapfont.charIndex[k1] >= 0) {
                    g1.setClip(j1, i1, bitmapfont.charWidth, bitmapfont.charHeight);
                    g1.drawImage(bitmapfont.fontImage, j1 - bitmapfont.charIndex[k1] * bitmapfont.charWidth, i1, 20);
                }
            }
            i += k;
            if (l + 1 < s.length() && s.charAt(l + 1) == ':') {
                i--;
            }
        }

    }

    private Image fontImage;
    private int charWidth;
    private int charHeight;
    private int charIndex[];
}
