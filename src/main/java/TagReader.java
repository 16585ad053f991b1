import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * 读取歌曲文件的标签和音频信息
 * MP3: ID3v2 标签(没有时用 ID3v1)，第一个 MPEG 帧(码率、采样率、声道)，Xing/Info/VBRI 头(可变码率)
 * WMA: 交给 WmaMetadata
 */
public final class TagReader {

    public String title;
    public String artist;
    public String album;
    public String composer;
    public String genre;
    public String lyrics;
    public String channels;
    public int bitrate = -1;
    public int sampleRate = -1;
    public long fileSize = -1L;
    public long dataOffset;
    public boolean variableBitrate;

    // 已从流中读过的字节数
    private long position;

    private static final String[] GENRES = {
        "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop", "Jazz", "Metal",
        "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno", "Industrial",
        "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk",
        "Fusion", "Trance", "Classical", "Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel", "Noise",
        "AlternRock", "Bass", "Soul", "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic",
        "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta",
        "Top 40", "Christian Rap", "Pop/Funk", "Jungle", "Native American", "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes",
        "Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll", "Hard Rock"
    };

    // 码率表(kbit/s): MPEG1 层1/2/3，MPEG2/2.5 层1，MPEG2/2.5 层2/3
    private static final int[][] BITRATES = {
        {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
        {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}
    };

    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private static final String[] CHANNEL_MODES = {"Stereo", "Joint Stereo", "Dual Channel", "Mono"};

    public TagReader() {
    }

    /**
     * @param path      不带 file:/// 的路径
     * @param audioInfo 读取码率、采样率、声道
     * @param tags      读取标签
     * @param mode      调用方的模式(0 音频信息, 1 标签, 2 两者)，已由前两个参数表达
     * @param flag      调用方总是传 false
     */
    public final void read(String path, boolean audioInfo, boolean tags, int mode, boolean flag) throws IOException {
        FileConnection connection = (FileConnection) Connector.open("file:///" + path, Connector.READ);
        InputStream in = null;
        try {
            this.fileSize = connection.fileSize();
            in = connection.openInputStream();
            this.position = 0L;
            if (path.toLowerCase().endsWith(".wma")) {
                WmaMetadata wma = new WmaMetadata();
                if (wma.parse(path, in)) {
                    if (tags) {
                        this.title = wma.title;
                        this.artist = wma.author;
                        this.album = wma.album;
                        this.composer = wma.composer;
                        this.genre = wma.genre;
                    }
                    if (audioInfo) {
                        this.bitrate = wma.bitRate;
                        this.sampleRate = wma.sampleRate;
                        this.channels = wma.channelMode;
                    }
                }
                return;
            }
            byte[] header = new byte[10];
            if (readFully(in, header, 10) == 10 && header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
                int size = syncSafe(header, 6);
                this.dataOffset = size + 10 + ((header[5] & 0x10) != 0 ? 10 : 0);
                if (tags) {
                    readId3v2(in, header[3], header[5], size);
                }
            }
            if (audioInfo && path.toLowerCase().endsWith(".mp3")) {
                skipTo(in, this.dataOffset);
                byte[] frame = new byte[4096];
                // 没有 ID3v2 标签时，文件开头已读进 header，放回帧缓冲的开头
                int kept = this.dataOffset == 0 ? (int) this.position : 0;
                // 读帧时不越过 ID3v1 标签
                long limit = tags ? this.fileSize - 128L - this.position : frame.length;
                int length = readFully(in, frame, limit < frame.length - kept ? (int) Math.max(limit, 0L) : frame.length - kept);
                System.arraycopy(frame, 0, frame, kept, length);
                System.arraycopy(header, 0, frame, 0, kept);
                readFrameHeader(frame, kept + length);
            }
            if (tags && this.fileSize >= 128L && this.position <= this.fileSize - 128L
                    && (this.title == null || this.artist == null || this.album == null)) {
                skipTo(in, this.fileSize - 128L);
                byte[] tag = new byte[128];
                if (readFully(in, tag, 128) == 128 && tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G') {
                    readId3v1(tag);
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            connection.close();
        }
    }

    private void readId3v2(InputStream in, int version, int flags, int size) throws IOException {
        long end = this.position + size;
        int idLength = version == 2 ? 3 : 4;
        byte[] frameHeader = new byte[version == 2 ? 6 : 10];
        if ((flags & 0x40) != 0 && version != 2) {
            // 扩展头
            if (readFully(in, frameHeader, 4) < 4) {
                return;
            }
            skipTo(in, this.position - 4 + (version == 4 ? syncSafe(frameHeader, 0) : bigEndian(frameHeader, 0, 4) + 4));
        }
        while (this.position + frameHeader.length <= end) {
            if (readFully(in, frameHeader, frameHeader.length) < frameHeader.length || frameHeader[0] == 0) {
                return;
            }
            String id = new String(frameHeader, 0, idLength);
            int frameSize;
            if (version == 2) {
                frameSize = bigEndian(frameHeader, 3, 3);
            } else if (version == 4) {
                frameSize = syncSafe(frameHeader, 4);
            } else {
                frameSize = bigEndian(frameHeader, 4, 4);
            }
            if (frameSize < 0 || this.position + frameSize > end) {
                return;
            }
            int field = frameField(id);
            if (field < 0 || frameSize < 2) {
                skipTo(in, this.position + frameSize);
                continue;
            }
            byte[] data = new byte[frameSize];
            if (readFully(in, data, frameSize) < frameSize) {
                return;
            }
            int encoding = data[0];
            int start = 1;
            if (field == 5) {
                // USLT: 编码, 语言(3), 描述, 歌词
                start = textEnd(data, 4, encoding);
                start += (encoding == 1 || encoding == 2) ? 2 : 1;
                if (start > data.length) {
                    continue;
                }
            }
            String text = decode(data, start, textEnd(data, start, encoding) - start, encoding);
            if (text.length() == 0) {
                continue;
            }
            switch (field) {
                case 0:
                    this.title = text;
                    break;
                case 1:
                    this.artist = text;
                    break;
                case 2:
                    this.album = text;
                    break;
                case 3:
                    this.composer = text;
                    break;
                case 4:
                    this.genre = genreName(text);
                    break;
                default:
                    this.lyrics = text;
                    break;
            }
        }
    }

    // 帧对应的字段: 0 歌名, 1 歌手, 2 专辑, 3 作曲, 4 流派, 5 歌词
    private static int frameField(String id) {
        String[] ids = {"TIT2", "TPE1", "TALB", "TCOM", "TCON", "USLT"};
        String[] oldIds = {"TT2", "TP1", "TAL", "TCM", "TCO", "ULT"};
        for (int i = 0; i < ids.length; i++) {
            if (id.equals(ids[i]) || id.equals(oldIds[i])) {
                return i;
            }
        }
        return -1;
    }

    private void readId3v1(byte[] tag) throws IOException {
        if (this.title == null) {
            this.title = v1Text(tag, 3);
        }
        if (this.artist == null) {
            this.artist = v1Text(tag, 33);
        }
        if (this.album == null) {
            this.album = v1Text(tag, 63);
        }
        if (this.genre == null && (tag[127] & 0xff) < GENRES.length) {
            this.genre = GENRES[tag[127] & 0xff];
        }
    }

    private static String v1Text(byte[] tag, int offset) throws IOException {
        int end = textEnd(tag, offset, 0);
        String text = decode(tag, offset, (end > offset + 30 ? offset + 30 : end) - offset, 0).trim();
        return text.length() == 0 ? null : text;
    }

    // 流派可以写成 "(17)"、"17" 或文字
    private static String genreName(String text) {
        String number = text;
        if (text.startsWith("(") && text.indexOf(')') > 0) {
            if (text.indexOf(')') < text.length() - 1) {
                return text.substring(text.indexOf(')') + 1);
            }
            number = text.substring(1, text.indexOf(')'));
        }
        try {
            int index = Integer.parseInt(number);
            if (index >= 0 && index < GENRES.length) {
                return GENRES[index];
            }
        } catch (NumberFormatException e) {
        }
        return text;
    }

    private void readFrameHeader(byte[] buf, int length) {
        for (int i = 0; i + 4 <= length; i++) {
            if ((buf[i] & 0xff) != 0xff || (buf[i + 1] & 0xe0) != 0xe0) {
                continue;
            }
            int version = (buf[i + 1] >> 3) & 3;
            int layer = (buf[i + 1] >> 1) & 3;
            int bitrateIndex = (buf[i + 2] >> 4) & 15;
            int rateIndex = (buf[i + 2] >> 2) & 3;
            if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                continue;
            }
            int channelMode = (buf[i + 3] >> 6) & 3;
            this.bitrate = BITRATES[version == 3 ? 3 - layer : (layer == 3 ? 3 : 4)][bitrateIndex];
            this.sampleRate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : (version == 2 ? 1 : 2));
            this.channels = CHANNEL_MODES[channelMode];
            // Xing/Info 头在边信息之后，VBRI 头在帧头后 32 字节处
            int xing = i + 4 + (version == 3 ? (channelMode == 3 ? 17 : 32) : (channelMode == 3 ? 9 : 17));
            this.variableBitrate = matches(buf, length, xing, "Xing") || matches(buf, length, xing, "Info")
                    || matches(buf, length, i + 36, "VBRI");
            return;
        }
    }

    private static boolean matches(byte[] buf, int length, int offset, String id) {
        if (offset + 4 > length) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (buf[offset + i] != id.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    // 文本结束处(结束符的位置，没有结束符时为数组长度)
    private static int textEnd(byte[] data, int start, int encoding) {
        if (encoding == 1 || encoding == 2) {
            for (int i = start; i + 1 < data.length; i += 2) {
                if (data[i] == 0 && data[i + 1] == 0) {
                    return i;
                }
            }
            return data.length - ((data.length - start) & 1);
        }
        for (int i = start; i < data.length; i++) {
            if (data[i] == 0) {
                return i;
            }
        }
        return data.length;
    }

    // 编码: 0 本地编码(GB2312)，1 带 BOM 的 UTF-16，2 UTF-16BE，3 UTF-8
    private static String decode(byte[] data, int offset, int length, int encoding) throws IOException {
        if (length <= 0) {
            return "";
        }
        if (encoding == 3) {
            return new String(data, offset, length, "UTF-8");
        }
        if (encoding == 1 || encoding == 2) {
            boolean littleEndian = false;
            if (encoding == 1 && length >= 2) {
                if ((data[offset] & 0xff) == 0xff && (data[offset + 1] & 0xff) == 0xfe) {
                    littleEndian = true;
                    offset += 2;
                    length -= 2;
                } else if ((data[offset] & 0xff) == 0xfe && (data[offset + 1] & 0xff) == 0xff) {
                    offset += 2;
                    length -= 2;
                }
            }
            char[] chars = new char[length / 2];
            for (int i = 0; i < chars.length; i++) {
                int high = data[offset + 2 * i + (littleEndian ? 1 : 0)] & 0xff;
                int low = data[offset + 2 * i + (littleEndian ? 0 : 1)] & 0xff;
                chars[i] = (char) (high << 8 | low);
            }
            return new String(chars);
        }
        // 中文歌曲的 ISO-8859-1 文本实际是 GB2312
        byte[] text = new byte[length];
        System.arraycopy(data, offset, text, 0, length);
        if (GlobalState.hasGb2312) {
            return new String(text, "GB2312");
        }
        return new GbToUtf8Converter().convert(text);
    }

    private static int syncSafe(byte[] b, int offset) {
        return (b[offset] & 0x7f) << 21 | (b[offset + 1] & 0x7f) << 14 | (b[offset + 2] & 0x7f) << 7 | (b[offset + 3] & 0x7f);
    }

    private static int bigEndian(byte[] b, int offset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = value << 8 | (b[offset + i] & 0xff);
        }
        return value;
    }

    private int readFully(InputStream in, byte[] buf, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int n = in.read(buf, total, length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        this.position += total;
        return total;
    }

    private void skipTo(InputStream in, long target) throws IOException {
        while (this.position < target) {
            long n = in.skip(target - this.position);
            if (n <= 0) {
                if (in.read() < 0) {
                    return;
                }
                n = 1;
            }
            this.position += n;
        }
    }
}
