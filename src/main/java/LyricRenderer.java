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
    private HttpConnector connector = new HttpConnector();
    private HttpConnector spareConnector = new HttpConnector();
    private int currentLine;  // 当前歌词行
    private long lineDuration;  // 当前行总时长
    private int scrollOffset;  // 滚动偏移
    private int pendingScroll;  // 待滚动量
    private int activeRow;  // 当前活跃行
    private int lineShift;  // 行偏移
    private int shiftCounter;  // 移位计数器
    private int currentChar;  // 当前字符索引
    private long charDuration;  // 当前字符时长
    private int unlitWidth;  // 当前字未高亮的宽度
    private long currentTime;  // 当前播放时间
    private int lineHeight;  // 行高
    private int waitTicks;  // 等待滚动计时
    private FileControl fileControl;
    private boolean ready;  // 歌词就绪
    private boolean enabled;  // 歌词启用
    private String currentFile;  // 当前歌词文件
    private Font font;  // 歌词字体
    private CharWidthCache measurer;  // 字符宽度测量缓存
    private int displayMode;  // 显示模式 (LRC/KRC)
    private static Font primaryFont, secondaryFont;  // LRC/KRC 字体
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
        if (GlobalState.isPaused) {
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
        this.enabled = enabled;
        if (this.enabled) {
            reset();
        }
    }

    /**
     * 绘制歌词到画布
     * @param x 起始 X 坐标
     * @param y 起始 Y 坐标
     * @param w 绘制区域宽度
     * @param ht 绘制区域高度
     * @param lines 可见歌词行数
     * @param g Graphics 对象
     * @param highlightColor 高亮颜色
     * @param normalColor 普通颜色
     */
    public final void paint(int x, int y, int w, int ht, int lines, Graphics g,
                             int highlightColor, int normalColor) {
        if (!this.ready || !this.enabled) {
            return;
        }
        switch (this.displayMode) {
            case 1:
                int normal = normalColor;
                int highlight = highlightColor;
                Graphics g1 = g;
                int visibleLines = lines;
                int height = ht;
                int width = w;
                int top = y;
                int left = x;
                LyricRenderer lyric = this;
                int clipX = g1.getClipX();
                int clipY = g1.getClipY();
                int clipWidth = g1.getClipWidth();
                int clipHeight = g1.getClipHeight();
                g1.setClip(left, top, width, height);
                if (LrcReader.lyricLines.length > 0) {
                    int centerY = top + (height >> 1);
                    int textY = 0;
                    g1.setFont(lyric.font);
                    if (lyric.currentLine >= 0) {
                        g1.setColor(highlight);
                    } else {
                        g1.setColor(normal);
                    }
                    int max = Math.max(0, lyric.currentLine);
                    String text = LrcReader.lyricLines[max];
                    if (alignMode == 3) {
                        int lineWidth;
                        int overflow;
                        if ((overflow = (lineWidth = lyric.measurer.stringWidth(text)) - width) <= 0) {
                            g1.drawString(text, left + (-overflow >> 1), top, 20);
                            g1.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        lyric.waitTicks++;
                        if (lyric.waitTicks < overflow + 10) {
                            g1.drawString(text, left - Math.max(0, lyric.waitTicks - 10), top, 20);
                        } else {
                            g1.drawString(text, left - overflow, top, 20);
                        }
                        if (lyric.waitTicks <= overflow + 20) {
                            g1.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        lyric.waitTicks = 0;
                    } else {
                        if (lyric.currentLine < 0) {
                            lyric.scrollOffset = lyric.lineHeight;
                        }
                        int lineCount = LrcReader.wrappedLineCounts[max];
                        int baseY = centerY - (lineCount - 1) * lyric.lineHeight;
                        for (int row = 0; row < lineCount; row++) {
                            textY = baseY + row * lyric.lineHeight + lyric.scrollOffset;
                            if (alignMode != 0) {
                                textY = baseY + row * lyric.lineHeight;
                            }
                            int start = row > 0
                                ? LrcReader.wrappedLineEnds[max][row - 1]
                                : 0;
                            int end = LrcReader.wrappedLineEnds[max][row];
                            g1.drawString(text.substring(start, Math.min(text.length(), end)),
                                    left + (width >> 1), textY, 33);
                        }
                        int textX = left + (width >> 1);
                        int halfWindow = (visibleLines - 1) / 2;
                        if (lyric.currentLine > 0) {
                            int rowY = textY;
                            int firstRow = Math.max(0, max - halfWindow);
                            for (int line = max; line > firstRow; line--) {
                                rowY -= (LrcReader.wrappedLineCounts[line - 1]
                                        + LrcReader.wrappedLineCounts[line]) * lyric.lineHeight;
                                String prev = LrcReader.lyricLines[line - 1];
                                int prevCount = LrcReader.wrappedLineCounts[line - 1];
                                for (int part = 0; part < prevCount; part++) {
                                    rowY += lyric.lineHeight;
                                    int start = part > 0
                                        ? LrcReader.wrappedLineEnds[line - 1][part - 1]
                                        : 0;
                                    int end = LrcReader.wrappedLineEnds[line - 1][part];
                                    String piece = prev.substring(start, Math.min(prev.length(), end));
                                    g1.setColor(normal);
                                    g1.drawString(piece, textX, rowY, 33);
                                }
                            }
                        }
                        if (max + 1 < LrcReader.lyricLines.length) {
                            int rowY = textY;
                            int lastRow = Math.min(LrcReader.lyricLines.length - 1,
                                    max + halfWindow);
                            for (int line = max; line < lastRow; line++) {
                                String next = LrcReader.lyricLines[line + 1];
                                int nextCount = LrcReader.wrappedLineCounts[line + 1];
                                for (int part = 0; part < nextCount; part++) {
                                    rowY += lyric.lineHeight;
                                    int start = part > 0
                                        ? LrcReader.wrappedLineEnds[line + 1][part - 1]
                                        : 0;
                                    int end = LrcReader.wrappedLineEnds[line + 1][part];
                                    String piece = next.substring(start,
                                            Math.min(next.length(), end));
                                    g1.setColor(normal);
                                    g1.drawString(piece, textX, rowY, 33);
                                }
                            }
                        }
                    }
                }
                g1.setClip(clipX, clipY, clipWidth, clipHeight);
                return;
            case 2:
                int normal2 = normalColor;
                int highlight2 = highlightColor;
                Graphics g2 = g;
                int visibleLines2 = lines;
                int height2 = ht;
                int width2 = w;
                int top2 = y;
                int left2 = x;
                LyricRenderer lyric2 = this;
                int clipX2 = g2.getClipX();
                int clipY2 = g2.getClipY();
                int clipWidth2 = g2.getClipWidth();
                int clipHeight2 = g2.getClipHeight();
                g2.setClip(left2, top2, width2, height2);
                int offsetX = 0;
                int rowY = 0;
                int max = Math.max(0, lyric2.currentLine);
                switch (alignMode) {
                    case 0:
                        if (lyric2.currentLine < 0) {
                            lyric2.scrollOffset = lyric2.lineHeight << 1;
                        }
                        rowY = top2 + (height2 >> 1)
                                - KrcLyricParser.wrappedLineCounts[max] * lyric2.lineHeight
                                + lyric2.scrollOffset;
                        break;
                    case 1:
                    case 2:
                        if (lyric2.currentLine < 0) {
                            lyric2.lineShift = lyric2.lineHeight;
                        }
                        rowY = top2 + (height2 >> 1) - lyric2.lineHeight + lyric2.lineShift;
                        break;
                    case 3:
                        if (lyric2.activeRow > 0 && lyric2.currentChar != 0) {
                            rowY = top2 - lyric2.activeRow * lyric2.lineHeight;
                            break;
                        }
                        rowY = top2;
                        break;
                }
                g2.setFont(lyric2.font);
                int wordRows = KrcLyricParser.wrappedLineCounts[max];
                for (int r = 0; r < wordRows; r++) {
                    int segEnd = KrcLyricParser.breakIndexes[max][r] + 1;
                    int segX = left2 + (width2 - KrcLyricParser.lineWidths[max][r] >> 1);
                    for (int c = r == 0
                            ? 0
                            : KrcLyricParser.breakIndexes[max][r - 1] + 1;
                            c < segEnd; c++) {
                        if (lyric2.currentLine < 0 || alignMode == 2 && r != lyric2.activeRow
                                || c >= lyric2.currentChar) {
                            g2.setColor(normal2);
                        } else {
                            g2.setColor(highlight2);
                        }
                        g2.drawString(KrcLyricParser.lineText[max][c], segX + offsetX, rowY, 20);
                        int charWidth = lyric2.measurer.stringWidth(KrcLyricParser.lineText[max][c]);
                        if (c == lyric2.currentChar) {
                            g2.setColor(highlight2);
                            g2.clipRect(segX + offsetX, rowY, charWidth - lyric2.unlitWidth,
                                    lyric2.lineHeight);
                            g2.drawString(KrcLyricParser.lineText[max][c], segX + offsetX, rowY, 20);
                            g2.setClip(left2, top2, width2, height2);
                        }
                        offsetX += charWidth;
                    }
                    offsetX = 0;
                    rowY += lyric2.lineHeight;
                }
                int halfWindow = (visibleLines2 - 1) / 2;
                g2.setColor(normal2);
                if (lyric2.currentLine > 0) {
                    int line = lyric2.currentLine;
                    int upY = rowY;
                    int firstRow = Math.max(0, lyric2.currentLine - halfWindow);
                    while (line > firstRow) {
                        upY -= (KrcLyricParser.wrappedLineCounts[line - 1]
                                + KrcLyricParser.wrappedLineCounts[line]) * lyric2.lineHeight;
                        int words = KrcLyricParser.wrappedLineCounts[line - 1];
                        for (int p = 0; p < words; p++) {
                            int start = p == 0
                                ? 0
                                : KrcLyricParser.breakIndexes[line - 1][p - 1] + 1;
                            int end = KrcLyricParser.breakIndexes[line - 1][p] + 1;
                            int segX = left2
                                    + (width2 - KrcLyricParser.lineWidths[line - 1][p] >> 1);
                            StringBuffer buffer = new StringBuffer();
                            for (int q = start; q < end; q++) {
                                buffer.append(KrcLyricParser.lineText[line - 1][q]);
                            }
                            g2.drawString(buffer.toString(), segX, upY, 20);
                            upY += lyric2.lineHeight;
                        }
                        line--;
                    }
                }
                g2.setColor(normal2);
                if (max + 1 < KrcLyricParser.lineText.length) {
                    int downY = rowY;
                    int lastRow = Math.min(KrcLyricParser.lineText.length - 1,
                            max + halfWindow);
                    for (int line = max; line < lastRow; line++) {
                        int words = KrcLyricParser.wrappedLineCounts[line + 1];
                        for (int p = 0; p < words; p++) {
                            int start = p == 0
                                ? 0
                                : KrcLyricParser.breakIndexes[line + 1][p - 1] + 1;
                            int end = KrcLyricParser.breakIndexes[line + 1][p] + 1;
                            int segX = left2
                                    + (width2 - KrcLyricParser.lineWidths[line + 1][p] >> 1);
                            StringBuffer buffer = new StringBuffer();
                            for (int q = start; q < end; q++) {
                                buffer.append(KrcLyricParser.lineText[line + 1][q]);
                            }
                            g2.drawString(buffer.toString(), segX, downY, 20);
                            downY += lyric2.lineHeight;
                        }
                    }
                }
                g2.setClip(clipX2, clipY2, clipWidth2, clipHeight2);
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
        this.currentTime = AppUtils.millisToSeconds(time);
        switch (this.displayMode) {
            case 1: {
                long now = this.currentTime;
                LyricRenderer lyric = this;
                int length = LrcReader.lyricLines.length;
                int line = lyric.currentLine;
                while (line < length) {
                    long lineStart = line < 0 ? 0 : LrcReader.lyricTimes[line];
                    long lineEnd = line == length - 1
                        ? Long.MAX_VALUE
                        : LrcReader.lyricTimes[line + 1];
                    if (now >= lineStart && now < lineEnd && lyric.currentLine != line) {
                        lyric.lineDuration = lineEnd - lineStart;
                        lyric.currentLine = line;
                        lyric.waitTicks = 0;
                        break;
                    }
                    line++;
                }
                if (lyric.currentLine >= 0) {
                    if (lyric.lineDuration > 0 && lyric.currentLine + 1 < length) {
                        long nextStart = LrcReader.lyricTimes[lyric.currentLine + 1];
                        lyric.scrollOffset = alignMode == 0
                            ? (int) ((nextStart - now) * LrcReader.wrappedLineCounts[lyric.currentLine]
                                    * lyric.lineHeight / lyric.lineDuration)
                            : LrcReader.wrappedLineCounts[lyric.currentLine] * lyric.lineHeight;
                        lyric.pendingScroll = LrcReader.wrappedLineCounts[lyric.currentLine]
                                * lyric.lineHeight;
                        break;
                    }
                    if (lyric.pendingScroll > 0) {
                        lyric.scrollOffset = lyric.pendingScroll--;
                    }
                }
                return;
            }
            case 2: {
                long now2 = this.currentTime;
                LyricRenderer lyric2 = this;
                if (this.currentLine >= 0 && lyric2.shiftCounter > 0) {
                    lyric2.shiftCounter -= 2;
                    lyric2.lineShift -= 2;
                }
                if (lyric2.currentLine < KrcLyricParser.lineText.length) {
                    if (lyric2.currentLine == -1) {
                        // 二分查找快速定位当前行
                        int length;
                        int mid = (length = KrcLyricParser.lineText.length) >> 1;
                        if (now2 > KrcLyricParser.lineTimes[mid]) {
                            int next;
                            for (; (next = mid + (length - mid + 1 >> 1)) < length
                                    && now2 > KrcLyricParser.lineTimes[next]; mid = next) {
                            }
                        } else {
                            while ((mid >>= 1) > 2 && now2 < KrcLyricParser.lineTimes[mid]) {
                            }
                            if (mid <= 2) {
                                mid = -1;
                            }
                        }
                        lyric2.currentLine = mid;
                    }
                    long lineBase = lyric2.currentLine > 0
                        ? KrcLyricParser.wordTimes[lyric2.currentLine][KrcLyricParser.lineText[lyric2.currentLine].length]
                                + KrcLyricParser.lineTimes[lyric2.currentLine]
                        : 0L;
                    int line = lyric2.currentLine;
                    while (line < KrcLyricParser.lineText.length) {
                        long lineStart = line < 0 ? 0 : KrcLyricParser.lineTimes[line];
                        long lineEnd = KrcLyricParser.lineTimes[line + 1];
                        if (now2 >= lineStart && now2 < lineEnd && now2 >= lineBase
                                && lyric2.currentLine != line) {
                            lyric2.lineDuration = lineEnd - lineStart;
                            lyric2.currentLine = line;
                            lyric2.currentChar = 0;
                            lyric2.lineShift = lyric2.lineHeight;
                            lyric2.shiftCounter = lyric2.lineHeight;
                            break;
                        }
                        line++;
                    }
                    if (lyric2.currentLine > 0
                            && now2 >= KrcLyricParser.wordTimes[KrcLyricParser.lineText.length - 1][KrcLyricParser.lineText[KrcLyricParser.lineText.length - 1].length]
                                    + KrcLyricParser.lineTimes[KrcLyricParser.lineText.length - 1]) {
                        lyric2.currentLine = KrcLyricParser.lineText.length - 1;
                        lyric2.currentChar = 0;
                    }
                }
                if (lyric2.currentLine >= 0) {
                    if (lyric2.lineDuration > 0
                            && lyric2.currentLine < KrcLyricParser.lineText.length) {
                        long nextStart = KrcLyricParser.lineTimes[lyric2.currentLine + 1];
                        lyric2.scrollOffset = alignMode != 0 && alignMode != 3
                            ? KrcLyricParser.wrappedLineCounts[lyric2.currentLine] * lyric2.lineHeight
                            : nextStart < now2 ? 0
                                : (int) ((nextStart - now2)
                                        * KrcLyricParser.wrappedLineCounts[lyric2.currentLine]
                                        * lyric2.lineHeight / lyric2.lineDuration);
                    } else {
                        lyric2.scrollOffset = KrcLyricParser.wrappedLineCounts[lyric2.currentLine]
                                * lyric2.lineHeight;
                    }
                }
                if (lyric2.currentLine >= 0) {
                    long lineBase = KrcLyricParser.lineTimes[lyric2.currentLine];
                    int i = lyric2.currentChar;
                    while (i < KrcLyricParser.lineText[lyric2.currentLine].length) {
                        long charStart = i < 0 ? 0
                            : KrcLyricParser.wordTimes[lyric2.currentLine][i] + lineBase;
                        long charEnd = KrcLyricParser.wordTimes[lyric2.currentLine][i + 1] + lineBase;
                        if (now2 >= charStart && now2 < charEnd) {
                            if (i != lyric2.currentChar) {
                                int length = KrcLyricParser.breakIndexes[lyric2.currentLine].length;
                                for (int i1 = 0; i1 < length; i1++) {
                                    if (lyric2.currentChar < KrcLyricParser.breakIndexes[lyric2.currentLine][i1]) {
                                        lyric2.activeRow = i1;
                                        break;
                                    }
                                    if (lyric2.currentChar == KrcLyricParser.breakIndexes[lyric2.currentLine][i1]) {
                                        if (lyric2.shiftCounter != 0) {
                                            lyric2.lineShift = 0;
                                        }
                                        lyric2.shiftCounter = lyric2.lineHeight;
                                        lyric2.activeRow = i1 + 1;
                                        break;
                                    }
                                }
                            }
                            lyric2.charDuration = charEnd - charStart;
                            lyric2.currentChar = i;
                            break;
                        }
                        i++;
                    }
                    if (i >= KrcLyricParser.lineText[lyric2.currentLine].length) {
                        lyric2.currentChar = KrcLyricParser.lineText[lyric2.currentLine].length - 1;
                    }
                    if (lyric2.charDuration > 0
                            && lyric2.currentChar < KrcLyricParser.lineText[lyric2.currentLine].length) {
                        long charEnd = KrcLyricParser.wordTimes[lyric2.currentLine][lyric2.currentChar + 1]
                                + lineBase;
                        if (alignMode == 2) {
                            lyric2.unlitWidth = (int) ((charEnd - now2)
                                    * secondaryFont.stringWidth(KrcLyricParser.lineText[lyric2.currentLine][lyric2.currentChar])
                                    / lyric2.charDuration);
                        } else {
                            lyric2.unlitWidth = (int) ((charEnd - now2)
                                    * primaryFont.stringWidth(KrcLyricParser.lineText[lyric2.currentLine][lyric2.currentChar])
                                    / lyric2.charDuration);
                        }
                    } else {
                        lyric2.unlitWidth--;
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
        alignMode = mode;
    }

    /**
     * 加载并解析歌词文件
     * @param path 歌词文件路径
     * @param width 显示区域宽度
     * @param unused 未使用参数
     */
    public final synchronized void load(String path, int width, int unused) {
        this.ready = false;
        this.currentFile = path;
        primaryFont = Resources.fonts[Resources.fontIndex[0]];
        secondaryFont = Resources.fonts[Resources.fontIndex[1]];
        if (this.displayMode == MODE_LINE) {
            if (LrcReader.lyricTags != null) {
                for (int i2 = 0; i2 < LrcReader.lyricTags.length; i2++) {
                    LrcReader.lyricTags[i2] = null;
                }
                LrcReader.lyricTags = null;
            }
            if (LrcReader.lyricLines != null) {
                for (int i2 = 0; i2 < LrcReader.lyricLines.length; i2++) {
                    LrcReader.lyricLines[i2] = null;
                }
                LrcReader.lyricLines = null;
            }
            LrcReader.lyricTimes = null;
            if (LrcReader.wrappedLineEnds != null) {
                for (int i2 = 0; i2 < LrcReader.wrappedLineEnds.length; i2++) {
                    LrcReader.wrappedLineEnds[i2] = null;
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
        if (this.measurer != null) {
            this.measurer.clear();
        } else {
            this.measurer = new CharWidthCache(this.font);
        }
        boolean loaded;
        if (path.endsWith(".lrc")) {
            this.displayMode = MODE_LINE;
            if (loaded = LrcReader.loadFile(path)) {
                LrcReader.wrappedLineEnds = new int[LrcReader.lyricLines.length][];
                LrcReader.wrappedLineCounts = new int[LrcReader.lyricLines.length];
                int length = LrcReader.lyricLines.length;
                for (int i3 = 0; i3 < length; i3++) {
                    Vector vector = AppUtils.wrapText(LrcReader.lyricLines[i3], primaryFont,
                            width, " /,.!?，。！？");
                    LrcReader.wrappedLineCounts[i3] = vector.size();
                    LrcReader.wrappedLineEnds[i3] = new int[vector.size()];
                    int size = vector.size();
                    for (int i4 = 0; i4 < size; i4++) {
                        LrcReader.wrappedLineEnds[i3][i4] = (i4 > 0 ? LrcReader.wrappedLineEnds[i3][i4 - 1] : 0) + ((String) vector.elementAt(i4)).length();
                    }
                    vector.removeAllElements();
                }
            }
        } else if (path.endsWith(".krc")) {
            this.displayMode = MODE_WORD;
            if (loaded = KrcLyricParser.loadFile(path)) {
                loaded = KrcLyricParser.splitLines(width, primaryFont);
            }
        } else {
            loaded = false;
            this.displayMode = -1;
            System.out.println("无适配的格式!!");
        }
        if (20 < Resources.lineHeights[Resources.fontIndex[1]]) {
            this.lineHeight = Resources.lineHeights[Resources.fontIndex[1]];
        } else {
            this.lineHeight = 20;
        }
        reset();
        if (loaded) {
            this.ready = true;
            this.enabled = true;
        } else {
            deleteLyricFile();
            AppUtils.startTipTimer(GlobalState.uiStrings[18], 20);
        }
    }

    /**
     * 关闭歌词显示并删除当前歌词文件
     */
    public final void deleteLyricFile() {
        if (this.currentFile != null) {
            this.ready = false;
            this.enabled = false;
            if (GlobalState.isRepeat) {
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
        if (type == 2 || type == 3) {
            if (GlobalState.isSeeking) {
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
        int useKrc = 0;
        if (mode == 0 || mode == 2) {
            useKrc = 1;
        }
        while (true) {
            String path = AppUtils.replaceExtension(song.getPath(), useKrc != 0 ? "krc" : "lrc");
            if (!GlobalState.isRepeat) {
                path = AppUtils.buildFileName(path, true);
            }
            if (FileControl.fileExists(path)) {
                load(path, Resources.fontIndex[2], 20);
                return;
            }
            System.out.println(new StringBuffer().append("目录").append(path).append("找不到歌词").toString());
            String altPath = AppUtils.replaceDirectory(path, GlobalState.currentRoot);
            if (!GlobalState.isRepeat) {
                altPath = AppUtils.buildFileName(altPath, true);
            }
            if (FileControl.fileExists(altPath)) {
                load(altPath, Resources.fontIndex[2], 20);
                return;
            }
            System.out.println(new StringBuffer().append("目录").append(altPath).append("找不到歌词").toString());
            if (mode != 2 || useKrc == 0) {
                if (GlobalState.isSeeking) {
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
        if (this.worker != null) {
            this.worker = null;
        }
        GlobalState.isShowingLyric = false;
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

    static void logLyric(String message) {
        logMessage(message);
    }

    static HttpConnector getConnector(LyricRenderer lyric) {
        return lyric.connector;
    }
}
