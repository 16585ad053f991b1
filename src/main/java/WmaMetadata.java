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
        if (url != null && is != null && url.toLowerCase().endsWith(".wma")) {
            try {
                byte[] buf = new byte[90000];
                int got = 0;
                int n;
                while (got < buf.length && (n = is.read(buf, got, buf.length - got)) > 0) {
                    got += n;
                }
                if (!matchesGuid(buf, this.asfHeaderId, 0)) {
                    return false;
                }
                int pos = this.asfHeaderId.length + 0;
                int asfHeaderSize = readInt(buf, pos);
                int pos2 = pos + 8;
                System.out.println(asfHeaderSize);
                int nHeaderCount = readInt(buf, pos2);
                int pos3 = pos2 + 6;
                System.out.println(nHeaderCount);
                System.out.println("startPos:" + pos3);
                byte[] idArray = new byte[16];
                int pos4 = pos3;
                for (int i = 1; i <= nHeaderCount; i++) {
                    System.arraycopy(buf, pos4, idArray, 0, idArray.length);
                    pos4 += idArray.length;
                    int sectionSize = readInt(buf, pos4);
                    int pos5 = pos4 + 4;
                    int endPos = pos5 + (sectionSize - 4 - idArray.length);
                    if (matchesGuid(idArray, this.audioStreamId, 0)) {
                        int nBlockAlign = readShort(buf, pos5 + 60);
                        switch (nBlockAlign) {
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
                        this.sampleRate = readInt(buf, pos5 + 62);
                        this.bitRate = (readInt(buf, pos5 + 66) << 3) / 1000;
                    } else if (matchesGuid(idArray, this.extendedContentId, 0)) {
                        readExtendedContent(buf, pos5 + 4);
                    } else if (matchesGuid(idArray, this.contentDescriptionId, 0)) {
                        readContentDescription(buf, pos5 + 4);
                    }
                    pos4 = endPos;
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
        int[] lengths = new int[5];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = readShort(data, offset + offsetPos);
            offsetPos += 2;
        }
        for (int i2 = 0; i2 < 5; i2++) {
            if (lengths[i2] > 0) {
                String text = readString(data, offset + offsetPos, lengths[i2]);
                offsetPos += lengths[i2];
                switch (i2) {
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
        int count = readShort(data, offset);
        int pos2 = 0 + 2;
        for (int i = 1; i <= count; i++) {
            int nLen = readShort(data, offset + pos2);
            int pos3 = pos2 + 2;
            String key = readString(data, offset + pos3, nLen);
            int pos4 = pos3 + nLen;
            int type = readShort(data, offset + pos4);
            int pos5 = pos4 + 2;
            int vLen = readShort(data, offset + pos5);
            int pos6 = pos5 + 2;
            switch (type) {
                case 0:
                    String value = readString(data, offset + pos6, vLen);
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
                    pos2 = pos6 + vLen;
                    break;
                case 3:
                    int value2 = 0;
                    switch (vLen / 2) {
                        case 2:
                            value2 = readShort(data, offset + pos6);
                            break;
                        case 4:
                            value2 = readInt(data, offset + pos6);
                            break;
                    }
                    if (key != null && key.equals("WM/TrackNumber")) {
                        this.trackNumber = "" + value2;
                    }
                    pos2 = pos6 + vLen;
                    break;
                default:
                    pos2 = pos6 + vLen;
                    break;
            }
            System.out.println(key + ": " + type);
        }
        return null;
    }

    // Decodes a UTF-16LE string, dropping the trailing terminator
    private static String readString(byte[] data, int offset, int length) {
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
        if (index + len > buf.length || len < 2) {
            return null;
        }
        char[] name = new char[(len - 2) / 2];
        for (int i2 = 0; i2 < name.length; i2++) {
            name[i2] = (char) ((buf[index + 1] << 8) | (buf[index] & 255));
            index += 2;
        }
        return new String(name);
    }
}
