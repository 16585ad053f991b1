public final class EncryptedFileReader
{

    public EncryptedFileReader()
    {
    }

    public final byte[] decrypt(byte abyte0[])
    {
        byte abyte1[] = {
            abyte0[0], abyte0[1], abyte0[2], abyte0[3], abyte0[4], abyte0[5], abyte0[6], abyte0[7]
        };
        byte abyte2[] = {
            abyte0[8], abyte0[9], abyte0[10], abyte0[11]
        };
        byte abyte3[] = {
            abyte0[12], abyte0[13], abyte0[14], abyte0[15]
        };
        byte abyte5[] = {
            abyte0[24], abyte0[25], abyte0[26], abyte0[27]
        };
        System.out.println(Runtime.getRuntime().freeMemory() / 1024L);
        int i = bytesToInt(abyte5[3], abyte5[2], abyte5[1], abyte5[0]);
        System.out.println((new StringBuffer()).append("len:").append(i).toString());
        byte abyte6[] = new byte[i];
        for(int j = 0; j < i; j++)
            abyte6[j] = abyte0[j + 28];

        int k = i + 27;
        System.out.println((new StringBuffer()).append("\u6587\u4EF6\u6807\u8BC6\uff1a").append(new String(abyte1)).toString());
        System.out.println((new StringBuffer()).append("\u7248\u672C\u53F7\uff1a").append(new String(abyte2)).toString());
        System.out.println((new StringBuffer()).append("\u6CE8\u91CA\uff1a").append(new String(abyte6)).toString());
        int l = bytesToInt(abyte3[3], abyte3[2], abyte3[1], abyte3[0]);
        System.out.println((new StringBuffer()).append("\u539F\u6587\u4EF6\u957F\u5EA6\uff1a").append(l).toString());
        byte abyte7[] = new byte[l];
        byte abyte8[] = new byte[l];
        System.arraycopy(abyte0, k + 1, abyte7, 0, abyte7.length);
        System.out.println(Runtime.getRuntime().freeMemory() / 1024L);
        int ai[] = new int[2];
        switch(l % 6)
        {
        case 0:
            ai[0] = 0;
            ai[1] = 16;
            break;

        case 1:
            ai[0] = 16;
            ai[1] = 24;
            break;

        case 2:
            ai[0] = 40;
            ai[1] = 32;
            break;

        case 3:
            ai[0] = 72;
            ai[1] = 16;
            break;

        case 4:
            ai[0] = 88;
            ai[1] = 24;
            break;

        case 5:
            ai[0] = 112;
            ai[1] = 32;
            break;
        }
        int ai1[] = ai;
        System.out.println((new StringBuffer()).append("offset = ").append(ai1[0]).toString());
        System.out.println((new StringBuffer()).append("magicLen = ").append(ai1[1]).toString());
        int i1 = 0;
        byte abyte9[] = new byte[32];
        byte abyte10[] = new byte[32];
        do
        {
            int j1;
            if(l - i1 > 32)
            {
                System.arraycopy(abyte7, i1, abyte9, 0, abyte9.length);
                j1 = abyte9.length;
                i1 += abyte9.length;
            } else
            {
                System.arraycopy(abyte7, i1, abyte9, 0, l - i1);
                j1 = l - i1;
                i1 += l - i1;
            }
            for(int k1 = 0; k1 < j1; k1++)
            {
                int l1 = (j1 - 1 - k1) % ai1[1];
                abyte10[j1 - 1 - k1] = (byte)(abyte9[k1] ^ xorKey[l1 + ai1[0]]);
            }

            System.arraycopy(abyte10, 0, abyte8, i1 - j1, j1);
        } while(i1 < l);
        return abyte8;
    }

    private static int bytesToInt(byte byte0, byte byte1, byte byte2, byte byte3)
    {
        int i;
        return i = (byte0 & 0xff) << 24 | (byte1 & 0xff) << 16 | (byte2 & 0xff) << 8 | byte3 & 0xff;
    }

    // Placeholder for the 144-byte XOR key
    private static byte xorKey[] = new byte[144];

}
