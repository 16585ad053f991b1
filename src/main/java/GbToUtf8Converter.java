/*
 * Converts GB2312-style double-byte text to a Java String by way of UTF-8. A 15228-byte table of
 * big-endian 16-bit code points is loaded once from the resource /gb2u.dat into a static field
 * shared by all instances. convert looks each two-byte pair up in that table, and writeCodePoint
 * appends the UTF-8 bytes of each result to a per-call buffer that is decoded at the end.
 * outputBuffer and outputLength are instance fields reset on each call, so one instance must not
 * run convert from two threads at once.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class GbToUtf8Converter {

  /**
   * Holds 7614 two-byte entries, that is 81 rows of 94 columns.
   */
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

  public final String convert(byte gbBytes[]) throws UnsupportedEncodingException {
    // Bytes below 128 yield one output byte each, and each pair yields at most three because table
    // values fit in 16 bits. This size therefore always suffices.
    outputBuffer = new byte[gbBytes.length + gbBytes.length / 2 + 3];
    outputLength = 0;
    int offset = 0;
    int pos = 0;
    do {
      // A lead byte with the high bit set that is also the last input byte ends the loop and is
      // dropped.
      if (pos >= gbBytes.length || gbBytes[pos] < 0 && pos + 1 >= gbBytes.length) {
        break;
      }
      if (gbBytes[pos] < 0) {
        int high;
		int low;
		int row;
		int column;
        high = gbBytes[pos++];
        high += 256;
        low = gbBytes[pos++];
        low += 256;
        // Rows and columns count from 0 at byte 0xA1. For example, B0 A1 gives high 176 and low
        // 161, so row 15 and column 0.
        row = high - 160 - 1;
        column = low - 160 - 1;
        // Table rows 0–8 are stored directly, and rows 9–14 have no entries and emit a zero byte.
        // Later rows are shifted down by 6, so row 15 reads table row 9 at offset (9 * 94 + 0) <<
        // 1 = 1692.
        if (row < 9) {
          // Shift binds looser than +, so this is (row * 94 + column) << 1. Offsets are even and
          // the table length is even, so offset + 1 is in range too. Pairs outside the table emit
          // nothing.
          if ((offset = row * 94 + column << 1) >= 0 && offset < gbTable.length) {
            writeCodePoint(toUnsigned(gbTable[offset]) << 8 | toUnsigned(gbTable[offset + 1]));
          }
        } else
        if (row >= 9 && row <= 14)
            writeCodePoint(0);
        else
        if (row > 14) {
          row -= 6;
          if ((offset = row * 94 + column << 1) >= 0 && offset < gbTable.length) {
            writeCodePoint(toUnsigned(gbTable[offset]) << 8 | toUnsigned(gbTable[offset + 1]));
          }
        } else {
          writeCodePoint(0);
        }
      } else {
        // Bytes 0–127 pass through unchanged as single UTF-8 bytes.
        writeCodePoint(gbBytes[pos++]);
      }
    } while (true);
    return new String(outputBuffer, 0, outputLength, "UTF-8");
  }

  /**
   * Appends one code point in UTF-8 at outputLength. For example, 0x4E2D becomes E4 B8 AD. Any
   * exception, such as running past the buffer, is printed and that code point is lost.
   */
  private void writeCodePoint(int codePoint) {
    try {
      if (codePoint <= 127) {
        outputBuffer[outputLength++] = (byte)codePoint;
        return;
      }
      if (codePoint >= 128 && codePoint <= 2047) {
        outputBuffer[outputLength++] = (byte)(0xc0 | codePoint >> 6);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint & 0x3f);
        return;
      }
      if (codePoint >= 2048 && codePoint <= 65535) {
        outputBuffer[outputLength++] = (byte)(0xe0 | codePoint >> 12);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint >> 6 & 0x3f);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint & 0x3f);
        return;
      }
      if (codePoint >= 65536 && codePoint <= 2097151) {
        outputBuffer[outputLength++] = (byte)(0x1e | codePoint >> 18);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint >> 12 & 0x3f);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint >> 6 & 0x3f);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint & 0x3f);
        return;
      }
      if (codePoint >= 2097152 && codePoint <= 67108863) {
        outputBuffer[outputLength++] = (byte)(0x3e | codePoint >> 24);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint >> 18 & 0x3f);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint >> 12 & 0x3f);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint >> 6 & 0x3f);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint & 0x3f);
        return;
      }
      if (codePoint >= 67108864 && codePoint <= 0x7fffffff) {
        outputBuffer[outputLength++] = (byte)(0x7e | codePoint >> 30);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint >> 24 & 0x3f);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint >> 18 & 0x3f);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint >> 12 & 0x3f);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint >> 6 & 0x3f);
        outputBuffer[outputLength++] = (byte)(0x80 | codePoint & 0x3f);
        return;
      }
    }
    catch(Exception exception) {
      exception.printStackTrace();
      System.out.println("OUT");
    }
  }

  /**
   * Maps -128..-1 to 128..255 and leaves other values unchanged.
   */
  private static int toUnsigned(byte value) {
    if (value < 0) {
      return value + 256;
    } else {
      return value;
    }
  }
}
