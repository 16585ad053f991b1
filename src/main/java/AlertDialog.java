import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 提示框：标题、可滚动的多行内容、左右软键文字
 */
final class AlertDialog {

    private final String title;
    private final String message;
    private final String leftLabel;   // 左软键（确定），可为 null
    private final String rightLabel;  // 右软键（取消），可为 null
    private final int fontIndex;      // Resources.fonts 的下标
    private Vector lines;             // 按宽度折好的内容行
    private int wrapWidth = -1;
    private int topLine;              // 首个可见行
    private int visibleLines = 1;

    AlertDialog(String title, String message, String leftLabel, String rightLabel, int fontIndex) {
        this.title = title;
        this.message = message;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.fontIndex = fontIndex;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String toString() {
        return this.message;
    }

    public final boolean hasConfirm() {
        return this.leftLabel != null;
    }

    public final boolean hasCancel() {
        return this.rightLabel != null;
    }

    public final void scrollUp() {
        if (this.topLine > 0) {
            this.topLine--;
        }
    }

    public final void scrollDown() {
        if (this.lines != null && this.topLine + this.visibleLines < this.lines.size()) {
            this.topLine++;
        }
    }

    public final void paint(Graphics g, int x, int y, int w, int h, int unused) {
        Font font = Resources.fonts[this.fontIndex];
        int fh = font.getHeight();
        int pad = 4;
        g.setClip(x, y, w, h);
        g.setColor(0x202020);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
        g.setFont(font);
        //标题
        if (this.title != null) {
            g.drawString(this.title, x + (w >> 1), y + pad, Graphics.TOP | Graphics.HCENTER);
        }
        int top = y + pad + fh + pad;
        g.drawLine(x + pad, top - (pad >> 1), x + w - pad, top - (pad >> 1));
        int bottom = y + h - pad - fh - pad;
        //内容：按宽度折行，从 topLine 起画满可见区域
        if (this.lines == null || this.wrapWidth != w) {
            this.wrapWidth = w;
            this.lines = AppUtils.wrapText(this.message == null ? "" : this.message, font, w - (pad << 1), " ");
            this.topLine = 0;
        }
        this.visibleLines = Math.max(1, (bottom - top) / fh);
        g.setClip(x, top, w, bottom - top);
        for (int i = 0; i < this.visibleLines && this.topLine + i < this.lines.size(); i++) {
            String line = (String) this.lines.elementAt(this.topLine + i);
            if (line.length() > 0 && line.charAt(0) == '\n') {
                line = line.substring(1);
            }
            g.drawString(line, x + pad, top + i * fh, Graphics.TOP | Graphics.LEFT);
        }
        //软键文字
        g.setClip(x, y, w, h);
        if (this.leftLabel != null) {
            g.drawString(this.leftLabel, x + pad, y + h - pad, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.rightLabel != null) {
            g.drawString(this.rightLabel, x + w - pad, y + h - pad, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
