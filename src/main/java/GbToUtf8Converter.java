import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class GbToUtf8Converter {

  private static byte[] gbTable;
  private byte[] outputBuffer;
  private int outputLength;

  public GbToUtf8Converter() throws IOException {
    if (gbTable == null) {
		InputStream in = getClass().getResourceAsStream("/gb2u.dat");

		//初始化字符转换表
		gbTable = new byte[15228];
		new DataInputStream(in).readFully(gbTable);
		in.close();
    }
  }

  public final String convert(byte abyte0[]) throws UnsupportedEncodingException {
    outputBuffer = new byte[abyte0.length + abyte0.length / 2 + 3];
    outputLength = 0;
    int i = 0;
    int j = 0;
    do {
      if (j >= abyte0.length || abyte0[j] < 0 && j + 1 >= abyte0.length) {
        break;
      }
      if (abyte0[j] < 0) {
        int k;
		int l;
		int i1;
		int j1;
        k = abyte0[j++];
        k += 256;
        l = abyte0[j++];
        l += 256;
        i1 = k - 160 - 1;
        j1 = l - 160 - 1;
        if (i1 < 9) {
          if ((i = i1 * 94 + j1 << 1) >= 0 && i < gbTable.length) {
            int k1 = toUnsigned(gbTable[i]);
            int l1 = toUnsigned(gbTable[i + 1]);
            int j2 = k1 << 8 | l1;
            writeCodePoint(j2);
          }
        } else
        if (i1 >= 9 && i1 <= 14)
            writeCodePoint(0);
        else
        if (i1 > 14) {
          i1 -= 6;
          if ((i = i1 * 94 + j1 << 1) >= 0 && i < gbTable.length) {
            int k2 = toUnsigned(gbTable[i]);
            int l2 = toUnsigned(gbTable[i + 1]);
            int i3 = k2 << 8 | l2;
            writeCodePoint(i3);
          }
        } else {
          writeCodePoint(0);
        }
      } else {
        writeCodePoint(abyte0[j++]);
      }
    } while (true);
    return new String(outputBuffer, 0, outputLength, "UTF-8");
  }

  private void writeCodePoint(int i) {
    int l = i;
    try {
      if (i <= 127) {
        outputBuffer[outputLength++] = (byte)l;
        return;
      }
      if (l >= 128 && l <= 2047) {
        byte byte0 = (byte)(0xc0 | l >> 6);
        byte byte2 = (byte)(0x80 | l & 0x3f);
        outputBuffer[outputLength++] = byte0;
        outputBuffer[outputLength++] = byte2;
        return;
      }
      if (l >= 2048 && l <= 65535) {
        byte byte1 = (byte)(0xe0 | l >> 12);
        byte byte3 = (byte)(0x80 | l >> 6 & 0x3f);
        byte byte5 = (byte)(0x80 | l & 0x3f);
        outputBuffer[outputLength++] = byte1;
        outputBuffer[outputLength++] = byte3;
        outputBuffer[outputLength++] = byte5;
        return;
      }
      if (l >= 65536 && l <= 2097151) {
        byte byte4 = (byte)(0x1e | l >> 18);
        byte byte6 = (byte)(0x80 | l >> 12 & 0x3f);
        byte byte7 = (byte)(0x80 | l >> 6 & 0x3f);
        byte byte8 = (byte)(0x80 | l & 0x3f);
        outputBuffer[outputLength++] = byte4;
        outputBuffer[outputLength++] = byte6;
        outputBuffer[outputLength++] = byte7;
        outputBuffer[outputLength++] = byte8;
        return;
      }
      if (l >= 2097152 && l <= 67108863) {
        byte byte9 = (byte)(0x3e | l >> 24);
        byte byte10 = (byte)(0x80 | l >> 18 & 0x3f);
        byte byte11 = (byte)(0x80 | l >> 12 & 0x3f);
        byte byte12 = (byte)(0x80 | l >> 6 & 0x3f);
        byte byte13 = (byte)(0x80 | l & 0x3f);
        outputBuffer[outputLength++] = byte9;
        outputBuffer[outputLength++] = byte10;
        outputBuffer[outputLength++] = byte11;
        outputBuffer[outputLength++] = byte12;
        outputBuffer[outputLength++] = byte13;
        return;
      }
      if (l >= 67108864 && l <= 0x7fffffff) {
        byte byte14 = (byte)(0x7e | l >> 30);
        byte byte15 = (byte)(0x80 | l >> 24 & 0x3f);
        byte byte16 = (byte)(0x80 | l >> 18 & 0x3f);
        byte byte17 = (byte)(0x80 | l >> 12 & 0x3f);
        byte byte18 = (byte)(0x80 | l >> 6 & 0x3f);
        byte byte19 = (byte)(0x80 | l & 0x3f);
        outputBuffer[outputLength++] = byte14;
        outputBuffer[outputLength++] = byte15;
        outputBuffer[outputLength++] = byte16;
        outputBuffer[outputLength++] = byte17;
        outputBuffer[outputLength++] = byte18;
        outputBuffer[outputLength++] = byte19;
        return;
      }
    }
    catch(Exception exception) {
      exception.printStackTrace();
      System.out.println("OUT");
    }
  }

  private static int toUnsigned(byte byte0) {
    if (byte0 < 0) {
      return byte0 + 256;
    } else {
      return byte0;
    }
  }
}
