/*
 * Keeps a list of text rows, the selected row and the first visible row, and paints a window of
 * those rows with a highlight, an optional icon column and an optional scrollbar. setItems and
 * addItem wrap each label in an ImageLabel and reset selection and scroll state. moveUp and
 * moveDown wrap around both ends and rely on visibleCount. Only paint computes visibleCount, from
 * the height passed to it, so it is zero until the first paint. paint is meant to run repeatedly,
 * and each call advances the marquee of a selected label too wide for its row.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceMenu {

    /**
     * Gates the marquee scroll of the selected label in paint.
     */
    private boolean scrollEnabled;
    private int selectedIndex;
    private int topIndex;
    /**
     * Counts paint calls since the marquee last stopped; movement starts only once this passes
     * scrollDelay.
     */
    private int scrollTicks;
    private int scrollStep;
    /**
     * Horizontal pixel shift of the selected label, ranging from 0 down to minus the overflow
     * width.
     */
    private int scrollOffset;
    private String title;
    private int itemCount;
    private int visibleCount;
    private int scrollbarWidth;
    private int scrollDelay;
    private int thumbHeight;
    /**
     * paint draws the row icon column only when this is not 3; the constructor sets it to 3.
     */
    private int scrollMode;
    private boolean scrollbarShown;
    /**
     * Marquee direction: true moves the label left, so the offset decreases.
     */
    private boolean scrollForward;
    private Vector items;

    /**
     * Sets the scroll defaults of a 5-pixel scrollbar, a 5-tick marquee delay and 2 pixels per
     * step, and starts with an empty item list.
     */
    public ChoiceMenu(String title, int i) {
        this.scrollEnabled = true;
        this.scrollbarWidth = 5;
        this.scrollDelay = 5;
        this.scrollStep = 2;
        this.title = title;
        this.scrollMode = 3;
        this.items = new Vector(0);
        this.resetScroll();
    }

    /**
     * Replaces all items with one ImageLabel per text label; textItems must be non-null because
     * its length is read first.
     */
    public final void setItems(String[] textItems, Image[] imageItems) {
        this.items.removeAllElements();
        this.itemCount = 0;
        this.resetScroll();

        final int count = textItems.length;
        this.items = new Vector(count);
        for (int i = 0; i < count; ++i) {
            this.items.addElement(new ImageLabel(this, textItems != null ? textItems[i] : null, null));
        }
        this.itemCount = this.items.size();
        this.resetScroll();
    }

    /**
     * Appends one label and returns the new item count; like setItems, it puts the selection back
     * on the first row.
     */
    public final int addItem(String label, Image image) {
        this.items.addElement(new ImageLabel(this, label, null));
        final int total = this.itemCount = this.items.size();
        this.resetScroll();
        return total;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public final String getItem(int index) {
        if (index >= 0 && index < this.itemCount) {
            return ((ImageLabel) this.items.elementAt(index)).label;
        }
        return null;
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    public final void enableScrollbar(boolean enabled) {
        this.scrollbarShown = enabled;
    }

    /**
     * Example with 10 items and 4 visible: at top 0 and selected 0, the window jumps to top max(0,
     * 10-4) = 6 and the selection wraps to 9, so the last page shows.
     */
    public final void moveUp() {
        if (this.selectedIndex - 1 < this.topIndex) {
            this.topIndex = ((this.topIndex - 1 < 0) ? Math.max(0, this.itemCount - this.visibleCount)
                    : (this.topIndex - 1));
        }
        this.selectedIndex = ((this.selectedIndex - 1 < 0) ? (this.itemCount - 1) : (this.selectedIndex - 1));
        // Restarts the marquee for the newly selected row, with offset 0, moving forward and the
        // delay counted again.
        this.scrollTicks = 0;
        this.scrollForward = true;
        this.scrollOffset = 0;
    }

    /**
     * Example with 10 items and 4 visible: at top 6 and selected 9, 9+1 >= 10, so top would become
     * 7; that exceeds 6, so the window wraps to 0 and the selection goes to 0.
     */
    public final void moveDown() {
        if (this.selectedIndex + 1 >= this.topIndex + this.visibleCount) {
            this.topIndex = ((this.topIndex + 1 > Math.max(0, this.itemCount - this.visibleCount)) ? 0
                    : (this.topIndex + 1));
        }
        this.selectedIndex = ((this.selectedIndex + 1 > this.itemCount - 1) ? 0 : (this.selectedIndex + 1));
        this.scrollTicks = 0;
        this.scrollForward = true;
        this.scrollOffset = 0;
    }

    /**
     * Draws rows from topIndex down from y, each rowHeight tall, inside a box width by h at x. It
     * also recomputes visibleCount and thumbHeight, which navigation and the scrollbar depend on.
     */
    public final void paint(int x, int y, int width, int h, Graphics g) {
        // The text area leaves a 5-pixel margin on each side, matching the highlight drawn from
        // x-5 with width textWidth+10; the icon column and the scrollbar take further room.
        int textWidth = width - 10;
        if (this.scrollMode != 3 && Skin.rowIcons != null) {
            textWidth -= Skin.rowIcons[0].getWidth();
        }
        if (this.scrollbarShown) {
            textWidth -= this.scrollbarWidth - 3;
        }

        int listY = y;
        g.setFont(Skin.fonts[Skin.listStyle[0]]);
        final int rowHeight = Skin.fontHeights[Skin.listStyle[0]] + 2;
        // Example: an h of 100 and a 16-pixel font give rowHeight 18 and 5 full rows; with 20
        // items the thumb is 5*100/20 = 25 pixels, and when all rows fit it fills h.
        this.visibleCount = h / rowHeight;
        if (this.scrollbarShown) {
            this.thumbHeight = ((this.visibleCount < this.itemCount) ? (this.visibleCount * h / this.itemCount) : h);
        }

        // Draws one row beyond visibleCount so that a partly visible last row still appears,
        // capped at itemCount.
        for (int last = Math.min(this.itemCount, this.topIndex + this.visibleCount + 1), i = this.topIndex; i < last; ++i) {
            final ImageLabel item = (ImageLabel) this.items.elementAt(i);
            item.color = Skin.listStyle[2];

            if (i == this.selectedIndex) {
                // The width is measured on AppUtils.getBaseName of the label and compared against
                // textWidth to decide whether the row scrolls.
                final int stringWidth = item.font
                        .stringWidth(AppUtils.getBaseName(item.label));
                // a label wider than the row scrolls back and forth after a short delay
                if (this.scrollEnabled && stringWidth > textWidth && this.scrollTicks++ > this.scrollDelay) {
                    // Trace for a 150-pixel label in a 100-pixel row: scrollTicks must exceed 5,
                    // so motion starts on the seventh paint. The label then moves 2 pixels per
                    // paint until the offset reaches -50, where it clamps, reverses and waits
                    // again; the way back stops at 0.
                    if (this.scrollForward) {
                        this.scrollOffset -= this.scrollStep;
                        if (-this.scrollOffset >= stringWidth - textWidth) {
                            this.scrollOffset = -(stringWidth - textWidth);
                            this.scrollForward = (!this.scrollForward);
                            this.scrollTicks = 0;
                        }
                    } else {
                        this.scrollOffset += this.scrollStep;
                        if (this.scrollOffset >= 0) {
                            this.scrollOffset = 0;
                            this.scrollForward = (!this.scrollForward);
                            this.scrollTicks = 0;
                        }
                    }
                }

                // Clips to the text area so the highlight and the shifted label stay out of the
                // icon column and the scrollbar.
                g.setClip(x, y, textWidth, h);
                g.setColor(ThemeUtil.accentColors[GlobalState.themeIndex]);
                g.fillRect(x - 5, listY - 1, textWidth + 10, rowHeight + 2);
                g.setClip(x, y, textWidth, h);
                // Only the selected row is drawn with scrollOffset applied.
                item.paint(x + this.scrollOffset, listY + 2, g);
            } else {
                item.paint(x, listY + 2, g);
            }
            // The icon is drawn with alpha at the right edge of the text area, shifted down by
            // half of rowHeight minus the icon's width.
            if (this.scrollMode != 3 && Skin.rowIcons != null) {
                g.clipRect(x, listY, width, rowHeight);
                final ImageBuffer imageBuffer = Skin.rowIcons[0];
                g.drawRGB(imageBuffer.getPixels(), 0, imageBuffer.getWidth(), x + textWidth,
                        listY + (rowHeight - Skin.rowIcons[0].getWidth() >> 1), imageBuffer.getWidth(), imageBuffer.getHeight(),
                        true);
            }
            listY += rowHeight;
        }

        // The scrollbar outline spans the full height at the right edge, and the thumb position is
        // proportional to topIndex.
        if (this.scrollbarShown) {
            final int sbX = x + width - this.scrollbarWidth - 3;
            g.setClip(sbX, y, this.scrollbarWidth + 3, h + 1);
            g.setColor(Skin.listStyle[2]);
            g.drawRect(sbX, y, this.scrollbarWidth + 2, h);
            g.setColor(Skin.listStyle[1]);
            // Example: h 100, thumb 25, 20 items and 5 visible with top 15 gives y+1+75*15/15 =
            // y+76, the bottom; top 0 falls through to the next branch and sits at the top.
            if (this.topIndex > 0 && this.topIndex <= this.itemCount - this.visibleCount) {
                final int thumbY = y + 1 + (h - this.thumbHeight) * this.topIndex
                        / (this.itemCount - this.visibleCount);
                g.fillRect(sbX + 1, thumbY, this.scrollbarWidth, this.thumbHeight - 1);
            } else if (this.topIndex < this.visibleCount) {
                g.fillRect(sbX + 1, y + 1, this.scrollbarWidth, this.thumbHeight - 1);
            } else if (this.topIndex > this.itemCount - this.visibleCount) {
                g.fillRect(sbX + 1, y + 1 + h - this.thumbHeight, this.scrollbarWidth, this.thumbHeight - 1);
            }
        }
    }

    /**
     * Returns to the first row with the marquee at rest; called whenever the item list changes.
     */
    private void resetScroll() {
        this.topIndex = 0;
        this.selectedIndex = 0;
        this.scrollTicks = 0;
        this.scrollForward = true;
        this.scrollOffset = 0;
    }
}
