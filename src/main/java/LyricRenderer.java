/*
 * Shows lyrics in step with playback. load clears the previously loaded lyric data held in
 * LrcReader or KrcLyricParser, parses a .lrc or .krc file, and precomputes line wrapping for the
 * given width. updateTime turns the playback time into the current line, the current word, the
 * scroll and slide offsets, and the unlit width of the current word. paint draws the current line,
 * with neighbouring lines above and below, from that state. fetchLyric looks for a lyric file
 * beside the song and in the lyric folder, and starts a LyricFetchTask thread when none exists.
 * paint and updateTime do nothing until a load succeeds and display is enabled.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 歌词渲染器
 * 负责歌词的加载、解析和同步显示
 * 支持 LRC 和 KRC 两种歌词格式
 */
public final class LyricRenderer {
    /**
     * connector is handed out by getConnector and cancelled by release. spareConnector is the one
     * this class's onTimeout cancels.
     */
    private HttpConnector connector = new HttpConnector();
    private HttpConnector spareConnector = new HttpConnector();
    private int currentLine;  // 当前歌词行
    private long lineDuration;  // 当前行总时长
    /**
     * Vertical push-down of the current line. With alignMode 0 it shrinks toward zero as the next
     * line's start time approaches.
     */
    private int scrollOffset;  // 滚动偏移
    /**
     * LRC only: the current line's full height. On the last line it is counted down one pixel per
     * update into scrollOffset.
     */
    private int pendingScroll;  // 待滚动量
    /**
     * Index of the wrapped row, within the current KRC line, that holds the current word.
     */
    private int activeRow;  // 当前活跃行
    /**
     * KRC alignModes 1 and 2: vertical offset of the current line. It starts at one line height on
     * a new line and drops by 2 per update while shiftCounter is positive.
     */
    private int lineShift;  // 行偏移
    private int shiftCounter;  // 移位计数器
    private int currentChar;  // 当前字符索引
    private long charDuration;  // 当前字符时长
    /**
     * Pixels at the right end of the current word that are still drawn in the normal colour.
     */
    private int unlitWidth;  // 当前字未高亮的宽度
    private long currentTime;  // 当前播放时间
    private int lineHeight;  // 行高
    /**
     * Counts paint calls for the sideways scroll of a too-wide line in LRC alignMode 3. It is
     * reset whenever a new line becomes current.
     */
    private int waitTicks;  // 等待滚动计时
    private FileControl fileControl;
    private boolean ready;  // 歌词就绪
    private boolean enabled;  // 歌词启用
    private String currentFile;  // 当前歌词文件
    private Font font;  // 歌词字体
    private CharWidthCache measurer;  // 字符宽度测量缓存
    /**
     * 0 before any load, MODE_LINE after a .lrc, MODE_WORD after a .krc, and -1 after any other
     * extension. paint and updateTime draw or update only for 1 and 2.
     */
    private int displayMode;  // 显示模式 (LRC/KRC)
    private static Font primaryFont, secondaryFont;  // LRC/KRC 字体
    /**
     * Static, so one setting applies to every renderer. paint uses values 0 to 3 to choose the
     * layout.
     */
    private static int alignMode;  // 对齐模式
    private static int MODE_LINE = 1;  // 行模式
    private static int MODE_WORD = 2;  // 逐字模式
    static int STATE_A = 3;
    static int STATE_B = 4;
    static int STATE_C = 5;
    static int STATE_D = 6;
    static int STATE_E = 7;
    Thread worker;  // 后台加载线程
    Timer timer;  // 歌词定时器

    public LyricRenderer() {
        // The file checks and deletes below use static FileControl methods, so they do not depend
        // on this instance.
        if (GlobalState.hasFileConnection) {
            this.fileControl = new FileControl();
        }
        this.currentFile = null;
        this.displayMode = 0;
        this.ready = false;
        this.enabled = false;
        reset();
    }

    /**
     * 重置歌词状态到初始值
     */
    public final void reset() {
        // Restarts synchronisation only. -1 for line and word means "before the first one". The
        // loaded lyric data, font, ready and enabled are kept.
        this.currentLine = -1;
        this.currentChar = -1;
        this.currentTime = 0;
        this.lineDuration = 0;
        this.charDuration = 0;
        this.scrollOffset = 0;
        this.lineShift = 0;
        this.unlitWidth = 0;
        this.activeRow = 0;
        this.shiftCounter = 0;
        this.pendingScroll = 0;
    }

    /**
     * 启用或禁用歌词显示
     * @param enabled 是否启用
     */
    public final void setEnabled(boolean enabled) {
        // Re-enabling restarts synchronisation so updateTime searches from before the first line
        // again. Disabling keeps the current position.
        this.enabled = enabled;
        if (this.enabled) {
            reset();
        }
    }

    /**
     * 绘制歌词到画布
     * @param left 起始 X 坐标
     * @param top 起始 Y 坐标
     * @param width 绘制区域宽度
     * @param height 绘制区域高度
     * @param visibleLines 可见歌词行数
     * @param g Graphics 对象
     * @param highlightColor 高亮颜色
     * @param normalColor 普通颜色
     */
    public final void paint(int left, int top, int width, int height, int visibleLines, Graphics g,
                             int highlightColor, int normalColor) {
        // Nothing is drawn until a load has succeeded and display is enabled.
        if (!this.ready || !this.enabled) {
            return;
        }
        switch (this.displayMode) {
            case 1:
                // The caller's clip is saved here and restored before each return, so drawing
                // stays inside the lyric area.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                g.setClip(left, top, width, height);
                if (LrcReader.lyricLines.length > 0) {
                    int centerY = top + (height >> 1);
                    int textY = 0;
                    g.setFont(this.font);
                    if (this.currentLine >= 0) {
                        g.setColor(highlightColor);
                    } else {
                        g.setColor(normalColor);
                    }
                    int shownLine = Math.max(0, this.currentLine);
                    String text = LrcReader.lyricLines[shownLine];
                    // Mode 3 shows only the current line on one row, scrolling it sideways when it
                    // is wider than the area.
                    if (alignMode == 3) {
                        int overflow;
                        // A negative overflow centres the text. For example, width 176 and text
                        // width 150 give overflow -26, so the text is drawn at left+13.
                        if ((overflow = this.measurer.stringWidth(text) - width) <= 0) {
                            g.drawString(text, left + (-overflow >> 1), top, Graphics.TOP | Graphics.LEFT);
                            g.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        // Scroll cycle, for overflow 30: ticks 1 to 10 hold at left. Ticks 11 to
                        // 39 shift left by tick-10. Ticks 40 to 50 hold at left-30. Tick 51 draws
                        // at left-30 and resets waitTicks to 0, restarting the cycle.
                        this.waitTicks++;
                        if (this.waitTicks < overflow + 10) {
                            g.drawString(text, left - Math.max(0, this.waitTicks - 10), top, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawString(text, left - overflow, top, Graphics.TOP | Graphics.LEFT);
                        }
                        if (this.waitTicks <= overflow + 20) {
                            g.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        this.waitTicks = 0;
                    } else {
                        // Before the first timed line, the line is pushed down one line height.
                        if (this.currentLine < 0) {
                            this.scrollOffset = this.lineHeight;
                        }
                        int lineCount = LrcReader.wrappedLineCounts[shownLine];
                        // The last wrapped row's bottom sits at centerY and earlier rows stack
                        // above it. With 3 rows and lineHeight 20, the bottoms fall at centerY-40,
                        // centerY-20 and centerY before scrollOffset.
                        int baseY = centerY - (lineCount - 1) * this.lineHeight;
                        for (int row = 0; row < lineCount; row++) {
                            textY = baseY + row * this.lineHeight + this.scrollOffset;
                            // Only alignMode 0 applies scrollOffset; other modes keep the line
                            // fixed.
                            if (alignMode != 0) {
                                textY = baseY + row * this.lineHeight;
                            }
                            // wrappedLineEnds holds cumulative end indexes. Row r runs from the
                            // end of row r-1 to its own end, clamped to the text length.
                            int start = row > 0
                                ? LrcReader.wrappedLineEnds[shownLine][row - 1]
                                : 0;
                            int end = LrcReader.wrappedLineEnds[shownLine][row];
                            g.drawString(text.substring(start, Math.min(text.length(), end)),
                                    left + (width >> 1), textY, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        int textX = left + (width >> 1);
                        // Number of neighbouring lines on each side. For example, visibleLines 7
                        // gives 3 above and 3 below.
                        int halfWindow = (visibleLines - 1) / 2;
                        if (this.currentLine > 0) {
                            // After the loop, textY is the bottom of the current line's last row.
                            int rowY = textY;
                            int firstRow = Math.max(0, shownLine - halfWindow);
                            for (int line = shownLine; line > firstRow; line--) {
                                // rowY first moves up by the earlier line's rows plus the rows of
                                // the line below it. It then steps down one line height before
                                // each row, so the earlier line ends directly above the line below
                                // it.
                                rowY -= (LrcReader.wrappedLineCounts[line - 1]
                                        + LrcReader.wrappedLineCounts[line]) * this.lineHeight;
                                String prev = LrcReader.lyricLines[line - 1];
                                int prevCount = LrcReader.wrappedLineCounts[line - 1];
                                for (int part = 0; part < prevCount; part++) {
                                    rowY += this.lineHeight;
                                    int start = part > 0
                                        ? LrcReader.wrappedLineEnds[line - 1][part - 1]
                                        : 0;
                                    int end = LrcReader.wrappedLineEnds[line - 1][part];
                                    String piece = prev.substring(start, Math.min(prev.length(), end));
                                    g.setColor(normalColor);
                                    g.drawString(piece, textX, rowY, Graphics.HCENTER | Graphics.BOTTOM);
                                }
                            }
                        }
                        // Following lines are stacked one line height per row under the current
                        // line. The count is limited to halfWindow lines or the end of the lyrics.
                        if (shownLine + 1 < LrcReader.lyricLines.length) {
                            int rowY = textY;
                            int lastRow = Math.min(LrcReader.lyricLines.length - 1,
                                    shownLine + halfWindow);
                            for (int line = shownLine; line < lastRow; line++) {
                                String next = LrcReader.lyricLines[line + 1];
                                int nextCount = LrcReader.wrappedLineCounts[line + 1];
                                for (int part = 0; part < nextCount; part++) {
                                    rowY += this.lineHeight;
                                    int start = part > 0
                                        ? LrcReader.wrappedLineEnds[line + 1][part - 1]
                                        : 0;
                                    int end = LrcReader.wrappedLineEnds[line + 1][part];
                                    String piece = next.substring(start,
                                            Math.min(next.length(), end));
                                    g.setColor(normalColor);
                                    g.drawString(piece, textX, rowY, Graphics.HCENTER | Graphics.BOTTOM);
                                }
                            }
                        }
                    }
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                return;
            case 2:
                int clipX2 = g.getClipX();
                int clipY2 = g.getClipY();
                int clipWidth2 = g.getClipWidth();
                int clipHeight2 = g.getClipHeight();
                g.setClip(left, top, width, height);
                // Accumulates word widths within a row so each word starts where the previous one
                // ended. It is zeroed at each new row.
                int offsetX = 0;
                int rowY = 0;
                int shownLine = Math.max(0, this.currentLine);
                switch (alignMode) {
                    // Rows are drawn with a top anchor, so the last row ends at the vertical
                    // middle plus scrollOffset. Before the first line the offset is two line
                    // heights.
                    case 0:
                        if (this.currentLine < 0) {
                            this.scrollOffset = this.lineHeight << 1;
                        }
                        rowY = top + (height >> 1)
                                - KrcLyricParser.wrappedLineCounts[shownLine] * this.lineHeight
                                + this.scrollOffset;
                        break;
                    // The first row starts one line height above the middle, lowered by lineShift,
                    // which updateTime slides toward 0.
                    case 1:
                    case 2:
                        if (this.currentLine < 0) {
                            this.lineShift = this.lineHeight;
                        }
                        rowY = top + (height >> 1) - this.lineHeight + this.lineShift;
                        break;
                    // Mode 3 aligns to the top. Once the current word is past the line's first
                    // word and on a later row, the line moves up by activeRow rows.
                    case 3:
                        if (this.activeRow > 0 && this.currentChar != 0) {
                            rowY = top - this.activeRow * this.lineHeight;
                            break;
                        }
                        rowY = top;
                        break;
                }
                g.setFont(this.font);
                int wordRows = KrcLyricParser.wrappedLineCounts[shownLine];
                for (int row = 0; row < wordRows; row++) {
                    // breakIndexes holds the index of the last word in each row, so row r covers
                    // words breakIndexes[r-1]+1 through breakIndexes[r]. lineWidths gives the
                    // row's pixel width, used for centring.
                    int segEnd = KrcLyricParser.breakIndexes[shownLine][row] + 1;
                    int segX = left + (width - KrcLyricParser.lineWidths[shownLine][row] >> 1);
                    for (int word = row == 0
                            ? 0
                            : KrcLyricParser.breakIndexes[shownLine][row - 1] + 1;
                            word < segEnd; word++) {
                        // Words before the current word are highlighted. In alignMode 2, words
                        // outside the active row stay unhighlighted.
                        if (this.currentLine < 0 || alignMode == 2 && row != this.activeRow
                                || word >= this.currentChar) {
                            g.setColor(normalColor);
                        } else {
                            g.setColor(highlightColor);
                        }
                        g.drawString(KrcLyricParser.lineText[shownLine][word], segX + offsetX, rowY, Graphics.TOP | Graphics.LEFT);
                        int charWidth = this.measurer.stringWidth(KrcLyricParser.lineText[shownLine][word]);
                        // The current word is redrawn in the highlight colour, clipped to its
                        // leftmost charWidth-unlitWidth pixels, so the highlight sweeps across it.
                        // A 16-pixel word with unlitWidth 6 shows 10 highlighted pixels.
                        if (word == this.currentChar) {
                            g.setColor(highlightColor);
                            g.clipRect(segX + offsetX, rowY, charWidth - this.unlitWidth,
                                    this.lineHeight);
                            g.drawString(KrcLyricParser.lineText[shownLine][word], segX + offsetX, rowY, Graphics.TOP | Graphics.LEFT);
                            g.setClip(left, top, width, height);
                        }
                        offsetX += charWidth;
                    }
                    offsetX = 0;
                    rowY += this.lineHeight;
                }
                int halfWindow = (visibleLines - 1) / 2;
                g.setColor(normalColor);
                // upY starts below the current line. It moves up past the current line's rows and
                // the earlier line's rows, then down one row per piece. Each row's words are
                // joined and drawn unhighlighted.
                if (this.currentLine > 0) {
                    int line = this.currentLine;
                    int upY = rowY;
                    int firstRow = Math.max(0, this.currentLine - halfWindow);
                    while (line > firstRow) {
                        upY -= (KrcLyricParser.wrappedLineCounts[line - 1]
                                + KrcLyricParser.wrappedLineCounts[line]) * this.lineHeight;
                        int prevCount = KrcLyricParser.wrappedLineCounts[line - 1];
                        for (int part = 0; part < prevCount; part++) {
                            int start = part == 0
                                ? 0
                                : KrcLyricParser.breakIndexes[line - 1][part - 1] + 1;
                            int end = KrcLyricParser.breakIndexes[line - 1][part] + 1;
                            int segX = left
                                    + (width - KrcLyricParser.lineWidths[line - 1][part] >> 1);
                            StringBuffer buffer = new StringBuffer();
                            for (int word = start; word < end; word++) {
                                buffer.append(KrcLyricParser.lineText[line - 1][word]);
                            }
                            g.drawString(buffer.toString(), segX, upY, Graphics.TOP | Graphics.LEFT);
                            upY += this.lineHeight;
                        }
                        line--;
                    }
                }
                g.setColor(normalColor);
                // Following lines start at rowY, the row just below the current line, one line
                // height per row.
                if (shownLine + 1 < KrcLyricParser.lineText.length) {
                    int downY = rowY;
                    int lastRow = Math.min(KrcLyricParser.lineText.length - 1,
                            shownLine + halfWindow);
                    for (int line = shownLine; line < lastRow; line++) {
                        int nextCount = KrcLyricParser.wrappedLineCounts[line + 1];
                        for (int part = 0; part < nextCount; part++) {
                            int start = part == 0
                                ? 0
                                : KrcLyricParser.breakIndexes[line + 1][part - 1] + 1;
                            int end = KrcLyricParser.breakIndexes[line + 1][part] + 1;
                            int segX = left
                                    + (width - KrcLyricParser.lineWidths[line + 1][part] >> 1);
                            StringBuffer buffer = new StringBuffer();
                            for (int word = start; word < end; word++) {
                                buffer.append(KrcLyricParser.lineText[line + 1][word]);
                            }
                            g.drawString(buffer.toString(), segX, downY, Graphics.TOP | Graphics.LEFT);
                            downY += this.lineHeight;
                        }
                    }
                }
                g.setClip(clipX2, clipY2, clipWidth2, clipHeight2);
                return;
            default:
                return;
        }
    }

    /**
     * 根据当前播放时间更新歌词显示
     * @param time 当前播放时间（毫秒）
     */
    public final void updateTime(long time) {
        if (!this.ready || !this.enabled) {
            return;
        }
        // Every comparison below uses this converted value against the parsed lyric times.
        this.currentTime = AppUtils.millisToSeconds(time);
        switch (this.displayMode) {
            case 1: {
                long now = this.currentTime;
                int length = LrcReader.lyricLines.length;
                // The search only moves forward from the current line. Returning to an earlier
                // line needs reset first.
                int line = this.currentLine;
                while (line < length) {
                    long lineStart = line < 0 ? 0 : LrcReader.lyricTimes[line];
                    // The last line ends at Long.MAX_VALUE, so it stays current to the end of
                    // playback.
                    long lineEnd = line == length - 1
                        ? Long.MAX_VALUE
                        : LrcReader.lyricTimes[line + 1];
                    // A line that is already current is not selected again, so waitTicks keeps
                    // counting.
                    if (now >= lineStart && now < lineEnd && this.currentLine != line) {
                        this.lineDuration = lineEnd - lineStart;
                        this.currentLine = line;
                        this.waitTicks = 0;
                        break;
                    }
                    line++;
                }
                if (this.currentLine >= 0) {
                    if (this.lineDuration > 0 && this.currentLine + 1 < length) {
                        long nextStart = LrcReader.lyricTimes[this.currentLine + 1];
                        // Share of the line's height still left before the next line. For example,
                        // 2 rows at lineHeight 20, a duration of 4000 and 1000 remaining give
                        // 1000*2*20/4000 = 10.
                        this.scrollOffset = alignMode == 0
                            ? (int) ((nextStart - now) * LrcReader.wrappedLineCounts[this.currentLine]
                                    * this.lineHeight / this.lineDuration)
                            : LrcReader.wrappedLineCounts[this.currentLine] * this.lineHeight;
                        this.pendingScroll = LrcReader.wrappedLineCounts[this.currentLine]
                                * this.lineHeight;
                        break;
                    }
                    // On the last line, or with a zero duration, the offset shrinks by one pixel
                    // per update.
                    if (this.pendingScroll > 0) {
                        this.scrollOffset = this.pendingScroll--;
                    }
                }
                return;
            }
            case 2: {
                long now = this.currentTime;
                // The slide advances 2 pixels per update, finishing after lineHeight/2 updates.
                if (this.currentLine >= 0 && this.shiftCounter > 0) {
                    this.shiftCounter -= 2;
                    this.lineShift -= 2;
                }
                if (this.currentLine < KrcLyricParser.lineText.length) {
                    // After a reset, the starting line is found by halving instead of a scan. If
                    // now is past the middle line, mid jumps forward by half the remaining gap
                    // while later lines have begun. Otherwise mid halves until its line is not
                    // after now, becoming -1 at 2 or less. With 40 lines and now before
                    // lineTimes[10], mid goes 20, 10, 5, 2, then -1.
                    if (this.currentLine == -1) {
                        // 二分查找快速定位当前行
                        int length;
                        int mid = (length = KrcLyricParser.lineText.length) >> 1;
                        if (now > KrcLyricParser.lineTimes[mid]) {
                            int next;
                            for (; (next = mid + (length - mid + 1 >> 1)) < length
                                    && now > KrcLyricParser.lineTimes[next]; mid = next) {
                            }
                        } else {
                            while ((mid >>= 1) > 2 && now < KrcLyricParser.lineTimes[mid]) {
                            }
                            if (mid <= 2) {
                                mid = -1;
                            }
                        }
                        this.currentLine = mid;
                    }
                    // wordTimes has one more entry than the line has words. Its last entry plus
                    // the line start is when the line's final word ends. A later line is accepted
                    // only after that time, so the current line finishes its highlight first.
                    long lineBase = this.currentLine > 0
                        ? KrcLyricParser.wordTimes[this.currentLine][KrcLyricParser.lineText[this.currentLine].length]
                                + KrcLyricParser.lineTimes[this.currentLine]
                        : 0L;
                    int line = this.currentLine;
                    while (line < KrcLyricParser.lineText.length) {
                        long lineStart = line < 0 ? 0 : KrcLyricParser.lineTimes[line];
                        long lineEnd = KrcLyricParser.lineTimes[line + 1];
                        if (now >= lineStart && now < lineEnd && now >= lineBase
                                && this.currentLine != line) {
                            this.lineDuration = lineEnd - lineStart;
                            this.currentLine = line;
                            // A new line restarts word tracking at its first word and starts the
                            // slide from one line height.
                            this.currentChar = 0;
                            this.lineShift = this.lineHeight;
                            this.shiftCounter = this.lineHeight;
                            break;
                        }
                        line++;
                    }
                    // Once now passes the end of the final line's last word, that line stays
                    // current.
                    if (this.currentLine > 0
                            && now >= KrcLyricParser.wordTimes[KrcLyricParser.lineText.length - 1][KrcLyricParser.lineText[KrcLyricParser.lineText.length - 1].length]
                                    + KrcLyricParser.lineTimes[KrcLyricParser.lineText.length - 1]) {
                        this.currentLine = KrcLyricParser.lineText.length - 1;
                        this.currentChar = 0;
                    }
                }
                if (this.currentLine >= 0) {
                    if (this.lineDuration > 0
                            && this.currentLine < KrcLyricParser.lineText.length) {
                        long nextStart = KrcLyricParser.lineTimes[this.currentLine + 1];
                        // Modes 0 and 3 scroll in proportion to the time left, clamped to 0 once
                        // the next line has started. The other modes use the full line height.
                        this.scrollOffset = alignMode != 0 && alignMode != 3
                            ? KrcLyricParser.wrappedLineCounts[this.currentLine] * this.lineHeight
                            : nextStart < now ? 0
                                : (int) ((nextStart - now)
                                        * KrcLyricParser.wrappedLineCounts[this.currentLine]
                                        * this.lineHeight / this.lineDuration);
                    } else {
                        this.scrollOffset = KrcLyricParser.wrappedLineCounts[this.currentLine]
                                * this.lineHeight;
                    }
                }
                if (this.currentLine >= 0) {
                    long lineBase = KrcLyricParser.lineTimes[this.currentLine];
                    // The word search moves forward from the current word. wordTimes are offsets
                    // added to the line's start time.
                    int i = this.currentChar;
                    while (i < KrcLyricParser.lineText[this.currentLine].length) {
                        long charStart = i < 0 ? 0
                            : KrcLyricParser.wordTimes[this.currentLine][i] + lineBase;
                        long charEnd = KrcLyricParser.wordTimes[this.currentLine][i + 1] + lineBase;
                        if (now >= charStart && now < charEnd) {
                            // currentChar still holds the previous word here. If that word ended a
                            // row, the next row becomes active and the slide restarts; a slide
                            // already in progress is cut short by zeroing lineShift.
                            if (i != this.currentChar) {
                                int length = KrcLyricParser.breakIndexes[this.currentLine].length;
                                for (int row = 0; row < length; row++) {
                                    if (this.currentChar < KrcLyricParser.breakIndexes[this.currentLine][row]) {
                                        this.activeRow = row;
                                        break;
                                    }
                                    if (this.currentChar == KrcLyricParser.breakIndexes[this.currentLine][row]) {
                                        if (this.shiftCounter != 0) {
                                            this.lineShift = 0;
                                        }
                                        this.shiftCounter = this.lineHeight;
                                        this.activeRow = row + 1;
                                        break;
                                    }
                                }
                            }
                            this.charDuration = charEnd - charStart;
                            this.currentChar = i;
                            break;
                        }
                        i++;
                    }
                    // When no word matched, the last word of the line stays current.
                    if (i >= KrcLyricParser.lineText[this.currentLine].length) {
                        this.currentChar = KrcLyricParser.lineText[this.currentLine].length - 1;
                    }
                    // unlitWidth is the share of the word's width whose time has not yet passed.
                    // It uses secondaryFont in alignMode 2 and primaryFont otherwise. A 16-pixel
                    // word lasting 300 with 120 left gives 120*16/300 = 6.
                    if (this.charDuration > 0
                            && this.currentChar < KrcLyricParser.lineText[this.currentLine].length) {
                        long charEnd = KrcLyricParser.wordTimes[this.currentLine][this.currentChar + 1]
                                + lineBase;
                        if (alignMode == 2) {
                            this.unlitWidth = (int) ((charEnd - now)
                                    * secondaryFont.stringWidth(KrcLyricParser.lineText[this.currentLine][this.currentChar])
                                    / this.charDuration);
                        } else {
                            this.unlitWidth = (int) ((charEnd - now)
                                    * primaryFont.stringWidth(KrcLyricParser.lineText[this.currentLine][this.currentChar])
                                    / this.charDuration);
                        }
                    } else {
                        this.unlitWidth--;
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * 设置歌词对齐模式
     * @param mode 对齐模式
     */
    public static void setAlignMode(int mode) {
        // Static, so the new mode applies to every renderer from its next paint or update.
        alignMode = mode;
    }

    /**
     * 加载并解析歌词文件
     * @param path 歌词文件路径
     * @param width 显示区域宽度
     * @param unused 未使用参数
     */
    public final synchronized void load(String path, int width, int unused) {
        // ready is cleared first so paint and updateTime skip drawing while the shared lyric
        // arrays are replaced.
        this.ready = false;
        this.currentFile = path;
        // primaryFont is used for wrapping and unlit-width measuring. secondaryFont is used only
        // for unlit width in alignMode 2.
        primaryFont = Resources.fonts[Resources.fontIndex[0]];
        secondaryFont = Resources.fonts[Resources.fontIndex[1]];
        // Clears the data of the format loaded last, because displayMode is only changed further
        // down. Elements are nulled and the arrays dropped before System.gc().
        if (this.displayMode == MODE_LINE) {
            if (LrcReader.lyricTags != null) {
                for (int i = 0; i < LrcReader.lyricTags.length; i++) {
                    LrcReader.lyricTags[i] = null;
                }
                LrcReader.lyricTags = null;
            }
            if (LrcReader.lyricLines != null) {
                for (int i = 0; i < LrcReader.lyricLines.length; i++) {
                    LrcReader.lyricLines[i] = null;
                }
                LrcReader.lyricLines = null;
            }
            LrcReader.lyricTimes = null;
            if (LrcReader.wrappedLineEnds != null) {
                for (int i = 0; i < LrcReader.wrappedLineEnds.length; i++) {
                    LrcReader.wrappedLineEnds[i] = null;
                }
                LrcReader.wrappedLineEnds = null;
            }
            LrcReader.wrappedLineCounts = null;
            System.gc();
        } else {
            if (this.displayMode == MODE_WORD) {
                KrcLyricParser.clear();
            }
        }
        this.font = Resources.fonts[Resources.fontIndex[0]];
        // An existing width cache is emptied and reused. It is created only on the first load.
        if (this.measurer != null) {
            this.measurer.clear();
        } else {
            this.measurer = new CharWidthCache(this.font);
        }
        boolean loaded;
        if (path.endsWith(".lrc")) {
            this.displayMode = MODE_LINE;
            if (loaded = LrcReader.loadFile(path)) {
                // Each line is wrapped to width at the listed spaces and punctuation, and only the
                // cumulative end index of each piece is kept. Pieces "abc" and "de" give a count
                // of 2 and ends {3, 5}.
                LrcReader.wrappedLineEnds = new int[LrcReader.lyricLines.length][];
                LrcReader.wrappedLineCounts = new int[LrcReader.lyricLines.length];
                int length = LrcReader.lyricLines.length;
                for (int line = 0; line < length; line++) {
                    Vector pieces = AppUtils.wrapText(LrcReader.lyricLines[line], primaryFont,
                            width, " /,.!?，。！？");
                    LrcReader.wrappedLineCounts[line] = pieces.size();
                    LrcReader.wrappedLineEnds[line] = new int[pieces.size()];
                    int size = pieces.size();
                    for (int part = 0; part < size; part++) {
                        LrcReader.wrappedLineEnds[line][part] = (part > 0 ? LrcReader.wrappedLineEnds[line][part - 1] : 0) + ((String) pieces.elementAt(part)).length();
                    }
                    pieces.removeAllElements();
                }
            }
        } else if (path.endsWith(".krc")) {
            this.displayMode = MODE_WORD;
            // The file must both parse and split into rows for the load to count as successful.
            if (loaded = KrcLyricParser.loadFile(path)) {
                loaded = KrcLyricParser.splitLines(width, primaryFont);
            }
        } else {
            loaded = false;
            this.displayMode = -1;
            System.out.println("无适配的格式!!");
        }
        // Line height is the height for fontIndex[1], but never below 20.
        if (20 < Resources.lineHeights[Resources.fontIndex[1]]) {
            this.lineHeight = Resources.lineHeights[Resources.fontIndex[1]];
        } else {
            this.lineHeight = 20;
        }
        // Restarts synchronisation from before the first line for the new lyrics.
        reset();
        if (loaded) {
            this.ready = true;
            this.enabled = true;
        } else {
            // A file that failed to load is deleted, and the tip uiStrings[18] is shown.
            deleteLyricFile();
            AppUtils.startTipTimer(GlobalState.uiStrings[18], 20);
        }
    }

    /**
     * 关闭歌词显示并删除当前歌词文件
     */
    public final void deleteLyricFile() {
        // Does nothing until a load has recorded a path. Without Unicode file names, the path is
        // first converted by AppUtils.buildFileName.
        if (this.currentFile != null) {
            this.ready = false;
            this.enabled = false;
            if (GlobalState.hasUnicodeFileNames) {
                FileControl.deleteFile(this.currentFile);
                return;
            }
            FileControl.deleteFile(AppUtils.buildFileName(this.currentFile, false));
        }
    }

    /**
     * 查找本地歌词，找不到时启动后台获取任务
     * @param song 歌曲对象
     * @param duration 歌曲时长，传给获取任务
     * @param mode 模式
     * @param type 类型，为 2 或 3 时跳过本地查找
     */
    public final void fetchLyric(Song song, long duration, int mode, int type) {
        if (song == null) {
            return;
        }
        // Types 2 and 3 skip the local search. They start a fetch thread, or show tip
        // uiStrings[11] when an update is required.
        if (type == 2 || type == 3) {
            if (GlobalState.isUpdateRequired) {
                AppUtils.startTipTimer(GlobalState.uiStrings[11], 50);
                return;
            } else {
                this.worker = new Thread(new LyricFetchTask(this, mode, song, type, duration));
                if (this.worker != null) {
                    this.worker.setPriority(Thread.MAX_PRIORITY);
                    this.worker.start();
                }
                return;
            }
        }
        // Modes 0 and 2 look for .krc first; every other mode looks only for .lrc.
        int useKrc = 0;
        if (mode == 0 || mode == 2) {
            useKrc = 1;
        }
        while (true) {
            // Each pass tries the song's own directory, then GlobalState.lyricFolder. The first
            // existing file is loaded with Resources.fontIndex[2] passed as the width.
            String path = AppUtils.replaceExtension(song.getPath(), useKrc != 0 ? "krc" : "lrc");
            if (!GlobalState.hasUnicodeFileNames) {
                path = AppUtils.buildFileName(path, true);
            }
            if (FileControl.fileExists(path)) {
                load(path, Resources.fontIndex[2], 20);
                return;
            }
            System.out.println(new StringBuffer().append("目录").append(path).append("找不到歌词").toString());
            String altPath = AppUtils.replaceDirectory(path, GlobalState.lyricFolder);
            if (!GlobalState.hasUnicodeFileNames) {
                altPath = AppUtils.buildFileName(altPath, true);
            }
            if (FileControl.fileExists(altPath)) {
                load(altPath, Resources.fontIndex[2], 20);
                return;
            }
            System.out.println(new StringBuffer().append("目录").append(altPath).append("找不到歌词").toString());
            // Only mode 2 runs a second pass for .lrc after .krc fails. For mode 2 the order is
            // song.krc, folder .krc, song.lrc, folder .lrc, then a fetch.
            if (mode != 2 || useKrc == 0) {
                if (GlobalState.isUpdateRequired) {
                    AppUtils.startTipTimer(GlobalState.uiStrings[11], 50);
                    return;
                }
                this.worker = new Thread(new LyricFetchTask(this, mode, song, type, duration));
                if (this.worker != null) {
                    this.worker.setPriority(Thread.MAX_PRIORITY);
                    this.worker.start();
                    return;
                }
                return;
            }
            useKrc = 0;
        }
    }

    /**
     * 释放歌词资源
     */
    public final void release() {
        AppUtils.clearTip();
        // In alignMode 2 the lyrics stay ready and enabled, so they keep being drawn.
        if (alignMode != 2) {
            this.ready = false;
            this.enabled = false;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.connector != null) {
            this.connector.onTimeout();
        }
        // Only the reference is cleared, so isIdle reports idle from here on.
        if (this.worker != null) {
            this.worker = null;
        }
        GlobalState.isNetworkActive = false;
    }

    /**
     * 处理超时
     */
    public final void onTimeout() {
        logMessage("来不及！！");
        if (this.spareConnector != null) {
            this.spareConnector.onTimeout();
        }
    }

    /**
     * 检查歌词获取是否空闲
     * @return true 如果线程空闲
     */
    public final boolean isIdle() {
        // Idle when no fetch thread has been started or the last one has finished.
        if (this.worker == null || !this.worker.isAlive()) {
            return true;
        }
        return false;
    }

    /**
     * 检查歌词是否启用
     * @return true 如果启用
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * 输出日志消息到控制台
     * @param message 日志消息
     */
    private static void logMessage(String message) {
        System.out.println(new StringBuffer().append("Lyrics@").append(message).toString());
    }

    /**
     * Lets other classes log with the same "Lyrics@" prefix.
     */
    static void logLyric(String message) {
        logMessage(message);
    }

    /**
     * Gives other classes the renderer's primary connector, the one release cancels.
     */
    static HttpConnector getConnector(LyricRenderer lyric) {
        return lyric.connector;
    }
}
