/*
 * Extracts tags and audio parameters from the start of a .wma file. parse clears every public
 * field, reads up to 90000 bytes, checks for the ASF header GUID, then walks the header's child
 * objects by their declared sizes. The audio stream object supplies channel mode, sample rate and
 * bit rate; the content description object supplies title and author; the extended content object
 * supplies album, genre, year, composer, publisher and track number. The little-endian readers and
 * readString decode the raw bytes, results stay in the public fields, and parse returns false on
 * any failure.
 */
import java.io.InputStream;

public final class WmaMetadata {
    public String author;
    public String title;
    public String album;
    public String genre;
    public String year;
    public String composer;
    public String trackNumber;
    public String publisher;
    public String channelMode;
    public int sampleRate;
    public int bitRate;
    public boolean accessDenied;
    // ASF object GUIDs, byte by byte
    private final int[] asfHeaderId = new int[]{48, 38, 178, 117, 142, 102, 207, 17, 166, 217, 0, 170, 0, 98, 206, 108};
    private final int[] audioStreamId = new int[]{145, 7, 220, 183, 183, 169, 207, 17, 142, 230, 0, 192, 12, 32, 83, 101};
    private final int[] contentDescriptionId = new int[]{51, 38, 178, 117, 142, 102, 207, 17, 166, 217, 0, 170, 0, 98, 206, 108};
    private final int[] extendedContentId = new int[]{64, 164, 208, 210, 7, 227, 210, 17, 151, 240, 0, 160, 201, 94, 168, 80};

    public WmaMetadata() {
        reset();
    }

    private void reset() {
        this.bitRate = 0;
        this.sampleRate = 0;
        this.channelMode = null;
        this.author = null;
        this.title = null;
        this.album = null;
        this.genre = null;
        this.year = null;
        this.composer = null;
        this.publisher = null;
        this.trackNumber = null;
        this.accessDenied = false;
    }

    public final boolean parse(String url, InputStream is) {
        reset();
        // Only a non-null stream for a URL ending in .wma, in any letter case, is parsed. Anything
        // else returns false with every field cleared.
        if (url != null && is != null && url.toLowerCase().endsWith(".wma")) {
            try {
                byte[] buf = new byte[90000];
                int got = 0;
                int n;
                // Reads until the 90000-byte buffer is full or read returns 0 or -1; unread bytes
                // stay zero.
                while (got < buf.length && (n = is.read(buf, got, buf.length - got)) > 0) {
                    got += n;
                }
                if (!matchesGuid(buf, this.asfHeaderId, 0)) {
                    return false;
                }
                // The header object is its 16-byte id, then an 8-byte size of which only the low 4
                // bytes are read, then the object count. pos moves 16 to 24 to 30, the last step
                // skipping the 4-byte count and the two single bytes after it.
                int pos = this.asfHeaderId.length + 0;
                int asfHeaderSize = readInt(buf, pos);
                pos += 8;
                System.out.println(asfHeaderSize);
                int nHeaderCount = readInt(buf, pos);
                pos += 6;
                System.out.println(nHeaderCount);
                System.out.println("startPos:" + pos);
                byte[] idArray = new byte[16];
                for (int i = 1; i <= nHeaderCount; i++) {
                    System.arraycopy(buf, pos, idArray, 0, idArray.length);
                    pos += idArray.length;
                    // Each child object is a 16-byte id and a size, and only the size's low 4
                    // bytes are read. pos therefore ends 20 bytes past the object start, and
                    // endPos works out to start + size: an object at 30 with size 100 gives pos 50
                    // and endPos 50 + 80 = 130.
                    int sectionSize = readInt(buf, pos);
                    pos += 4;
                    int endPos = pos + (sectionSize - 4 - idArray.length);
                    if (matchesGuid(idArray, this.audioStreamId, 0)) {
                        // Offsets from pos are 20 short of their distance from the object start.
                        // The code reads the 16-bit channel count at pos + 60, the 32-bit sample
                        // rate at pos + 62 and the bytes-per-second figure at pos + 66.
                        int channelCount = readShort(buf, pos + 60);
                        switch (channelCount) {
                            case 1:
                                this.channelMode = "Mono";
                                break;
                            case 2:
                                this.channelMode = "Stereo";
                                break;
                            default:
                                this.channelMode = "Unkown";
                                break;
                        }
                        this.sampleRate = readInt(buf, pos + 62);
                        // Bytes per second times 8, divided by 1000, gives kilobits per second;
                        // for example, 16000 gives 128.
                        this.bitRate = (readInt(buf, pos + 66) << 3) / 1000;
                    } else if (matchesGuid(idArray, this.extendedContentId, 0)) {
                        // pos + 4 skips the unread upper half of the size and lands on the object
                        // body.
                        readExtendedContent(buf, pos + 4);
                    } else if (matchesGuid(idArray, this.contentDescriptionId, 0)) {
                        readContentDescription(buf, pos + 4);
                    }
                    // Every object, known or not, is skipped by its declared size.
                    pos = endPos;
                }
                return true;
            } catch (SecurityException e) {
                this.accessDenied = true;
                return false;
            } catch (Exception e2) {
                return false;
            }
        }
        return false;
    }

    private static boolean matchesGuid(byte[] idBytes, int[] idPattern, int startIndex) {
        boolean isSame = true;
        int i = 0;
        // Compares as many leading bytes as the shorter array holds, so passing the whole
        // 90000-byte buffer checks only its first 16 bytes.
        while (i < idBytes.length && i < idPattern.length) {
            if ((idBytes[i] & 255) != idPattern[i]) {
                isSame = false;
                break;
            }
            i++;
        }
        return isSame;
    }

    // Little-endian 32-bit value
    private static int readInt(byte[] data, int offset) {
        return ((data[offset + 3] & 255) << 24) | ((data[offset + 2] & 255) << 16) | ((data[offset + 1] & 255) << 8) | (data[offset] & 255);
    }

    // Little-endian 16-bit value
    private static int readShort(byte[] data, int offset) {
        return ((data[offset + 1] & 255) << 8) | (data[offset] & 255);
    }

    private String readContentDescription(byte[] data, int offset) {
        int offsetPos = 0;
        // The body starts with five 16-bit byte lengths, then the strings in the same order. Only
        // the first two are stored, as title and author, but every non-empty one advances the
        // offset.
        int[] lengths = new int[5];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = readShort(data, offset + offsetPos);
            offsetPos += 2;
        }
        for (int field = 0; field < 5; field++) {
            // A zero length means the string is absent and takes no bytes.
            if (lengths[field] > 0) {
                String text = readString(data, offset + offsetPos, lengths[field]);
                offsetPos += lengths[field];
                switch (field) {
                    case 0:
                        this.title = text;
                        break;
                    case 1:
                        this.author = text;
                        break;
                }
            }
        }
        return null;
    }

    private String readExtendedContent(byte[] data, int offset) {
        // Each descriptor holds a name length, a UTF-16LE name, a value type, a value length and
        // the value. pos is relative to offset and always advances by vLen, so unrecognised types
        // and keys are skipped.
        int count = readShort(data, offset);
        int pos = 2;
        for (int i = 1; i <= count; i++) {
            int nLen = readShort(data, offset + pos);
            pos += 2;
            String key = readString(data, offset + pos, nLen);
            pos += nLen;
            int type = readShort(data, offset + pos);
            pos += 2;
            int vLen = readShort(data, offset + pos);
            pos += 2;
            // Type 0 values are read as strings and type 3 values as numbers; other types are
            // skipped.
            switch (type) {
                case 0:
                    String value = readString(data, offset + pos, vLen);
                    if (key != null) {
                        if (key.equals("WM/AlbumTitle")) {
                            this.album = value;
                        } else if (key.equals("WM/Genre")) {
                            this.genre = value;
                        } else if (key.equals("WM/Year")) {
                            this.year = value;
                        } else if (key.equals("WM/Composer")) {
                            this.composer = value;
                        } else if (key.equals("WM/Publisher")) {
                            this.publisher = value;
                        }
                    }
                    pos += vLen;
                    break;
                case 3:
                    int number = 0;
                    // vLen / 2 picks the read: lengths 4 and 5 read a 16-bit value, 8 and 9 a
                    // 32-bit one, and any other length leaves 0.
                    switch (vLen / 2) {
                        case 2:
                            number = readShort(data, offset + pos);
                            break;
                        case 4:
                            number = readInt(data, offset + pos);
                            break;
                    }
                    if (key != null && key.equals("WM/TrackNumber")) {
                        this.trackNumber = "" + number;
                    }
                    pos += vLen;
                    break;
                default:
                    pos += vLen;
                    break;
            }
            System.out.println(key + ": " + type);
        }
        return null;
    }

    // Decodes a UTF-16LE string, dropping the trailing terminator
    private static String readString(byte[] data, int offset, int length) {
        // length is in bytes and becomes whole characters capped at 4096, so at most 8192 bytes
        // are copied and an odd final byte is dropped.
        int strLen = length / 2;
        if (strLen > 4096) {
            strLen = 4096;
        }
        byte[] buf = new byte[strLen << 1];
        System.arraycopy(data, offset, buf, 0, buf.length);
        int index = 0;
        int len = buf.length;
        if (buf == null) {
            return null;
        }
        // Fewer than two bytes yields null.
        if (index + len > buf.length || len < 2) {
            return null;
        }
        // The final character is taken as the terminator: a length of 6 gives three characters, of
        // which two are kept.
        char[] name = new char[(len - 2) / 2];
        for (int i = 0; i < name.length; i++) {
            // The low byte comes first; the cast to char keeps only 16 bits, so sign extension of
            // the high byte has no effect.
            name[i] = (char) ((buf[index + 1] << 8) | (buf[index] & 255));
            index += 2;
        }
        return new String(name);
    }
}
