/**
 * Decodes a byte container by reading a fixed header and a comment, then recovering the payload.
 * The payload is reversed in blocks of 32 bytes, and each byte is XOR-ed with a slice of a
 * 144-byte key chosen by payload length modulo 6. The console output shows header fields and free
 * memory and does not change the result.
 */
public final class EncryptedFileReader
{

    public EncryptedFileReader()
    {
    }

    /**
     * Fields read are bytes 0–7 identifier, 8–11 version, 12–15 payload length and 24–27 comment
     * length. The comment starts at byte 28 and the payload follows it. Input shorter than these
     * offsets throws ArrayIndexOutOfBoundsException.
     */
    public final byte[] decrypt(byte data[])
    {
        byte id[] = {
            data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]
        };
        byte version[] = {
            data[8], data[9], data[10], data[11]
        };
        byte lengthBytes[] = {
            data[12], data[13], data[14], data[15]
        };
        byte commentLengthBytes[] = {
            data[24], data[25], data[26], data[27]
        };
        System.out.println(Runtime.getRuntime().freeMemory() / 1024L);
        // Length fields are little-endian: byte 27 becomes the most significant, so the bytes 05
        // 00 00 00 give 5.
        int commentLength = bytesToInt(commentLengthBytes[3], commentLengthBytes[2], commentLengthBytes[1], commentLengthBytes[0]);
        System.out.println((new StringBuffer()).append("len:").append(commentLength).toString());
        byte comment[] = new byte[commentLength];
        for(int j = 0; j < commentLength; j++)
            comment[j] = data[j + 28];

        int commentEnd = commentLength + 27;
        System.out.println((new StringBuffer()).append("\u6587\u4EF6\u6807\u8BC6\uff1a").append(new String(id)).toString());
        System.out.println((new StringBuffer()).append("\u7248\u672C\u53F7\uff1a").append(new String(version)).toString());
        System.out.println((new StringBuffer()).append("\u6CE8\u91CA\uff1a").append(new String(comment)).toString());
        int length = bytesToInt(lengthBytes[3], lengthBytes[2], lengthBytes[1], lengthBytes[0]);
        System.out.println((new StringBuffer()).append("\u539F\u6587\u4EF6\u957F\u5EA6\uff1a").append(length).toString());
        byte payload[] = new byte[length];
        byte plain[] = new byte[length];
        // commentEnd + 1 equals 28 + commentLength, the first byte after the comment.
        System.arraycopy(data, commentEnd + 1, payload, 0, payload.length);
        System.out.println(Runtime.getRuntime().freeMemory() / 1024L);
        int keyRange[] = new int[2];
        // Picks the start and span of the key slice. For example, length 14 gives 14 % 6 = 2, so
        // start 40 and span 32. The largest start plus span, 112 + 32, equals the key size.
        switch(length % 6)
        {
        case 0:
            keyRange[0] = 0;
            keyRange[1] = 16;
            break;

        case 1:
            keyRange[0] = 16;
            keyRange[1] = 24;
            break;

        case 2:
            keyRange[0] = 40;
            keyRange[1] = 32;
            break;

        case 3:
            keyRange[0] = 72;
            keyRange[1] = 16;
            break;

        case 4:
            keyRange[0] = 88;
            keyRange[1] = 24;
            break;

        case 5:
            keyRange[0] = 112;
            keyRange[1] = 32;
            break;
        }
        System.out.println((new StringBuffer()).append("offset = ").append(keyRange[0]).toString());
        System.out.println((new StringBuffer()).append("magicLen = ").append(keyRange[1]).toString());
        int pos = 0;
        byte block[] = new byte[32];
        byte plainBlock[] = new byte[32];
        // A length of 70 is processed as blocks of 32, 32 and 6. A zero length runs once with an
        // empty block and returns an empty array.
        do
        {
            int blockLength;
            if(length - pos > 32)
            {
                System.arraycopy(payload, pos, block, 0, block.length);
                blockLength = block.length;
                pos += block.length;
            } else
            {
                System.arraycopy(payload, pos, block, 0, length - pos);
                blockLength = length - pos;
                pos += length - pos;
            }
            for(int k = 0; k < blockLength; k++)
            {
                // Bytes are written in reverse order within the block, and the key index follows
                // the output position. With a 32-byte block and span 16, input byte 0 goes to
                // position 31 and uses key byte 15 of the slice.
                int keyIndex = (blockLength - 1 - k) % keyRange[1];
                plainBlock[blockLength - 1 - k] = (byte)(block[k] ^ xorKey[keyIndex + keyRange[0]]);
            }

            // pos has already moved past this block, so pos - blockLength is where the block
            // starts in the output.
            System.arraycopy(plainBlock, 0, plain, pos - blockLength, blockLength);
        } while(pos < length);
        return plain;
    }

    /**
     * b0 is the most significant byte; masking with 0xff stops negative bytes from sign-extending.
     */
    private static int bytesToInt(byte b0, byte b1, byte b2, byte b3)
    {
        return (b0 & 0xff) << 24 | (b1 & 0xff) << 16 | (b2 & 0xff) << 8 | b3 & 0xff;
    }

    // Placeholder for the 144-byte XOR key
    private static byte xorKey[] = new byte[144];

}
