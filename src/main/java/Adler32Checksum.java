/**
 * Computes the Adler-32 checksum of a byte range, continuing from a previous value. The low 16
 * bits hold s1, which is 1 plus the sum of the bytes, and the high 16 bits hold s2, the sum of
 * every running s1, both modulo 65521. Passing 1 starts a new checksum: update(1, {97}, 0, 1)
 * gives s1 = 98 and s2 = 98, so it returns 0x00620062.
 */
final class Adler32Checksum {
    // Adler-32 update; sums are reduced at most every 5552 bytes to avoid overflow
    static long update(long adler, byte[] buf, int offset, int length) {
        // A null buffer returns 1, the starting value, whatever adler was passed in.
        if (buf == null) {
            return 1;
        }
        long s1 = adler & 65535;
        long s2 = (adler >> 16) & 65535;
        while (length > 0) {
            // Each pass takes at most 5552 bytes and then reduces both sums before the next pass.
            // A length of zero or less skips the loop and returns the input sums recombined.
            int k = length < 5552 ? length : 5552;
            length -= k;
            // Handles sixteen bytes per iteration, unrolled; the remaining 0 to 15 bytes of the
            // chunk go through the single-byte loop below.
            while (k >= 16) {
                s1 += buf[offset] & 255;
                s2 += s1;
                int offset2 = offset + 1;
                s1 += buf[offset2] & 255;
                s2 += s1;
                int offset3 = offset2 + 1;
                s1 += buf[offset3] & 255;
                s2 += s1;
                int offset4 = offset3 + 1;
                s1 += buf[offset4] & 255;
                s2 += s1;
                int offset5 = offset4 + 1;
                s1 += buf[offset5] & 255;
                s2 += s1;
                int offset6 = offset5 + 1;
                s1 += buf[offset6] & 255;
                s2 += s1;
                int offset7 = offset6 + 1;
                s1 += buf[offset7] & 255;
                s2 += s1;
                int offset8 = offset7 + 1;
                s1 += buf[offset8] & 255;
                s2 += s1;
                int offset9 = offset8 + 1;
                s1 += buf[offset9] & 255;
                s2 += s1;
                int offset10 = offset9 + 1;
                s1 += buf[offset10] & 255;
                s2 += s1;
                int offset11 = offset10 + 1;
                s1 += buf[offset11] & 255;
                s2 += s1;
                int offset12 = offset11 + 1;
                s1 += buf[offset12] & 255;
                s2 += s1;
                int offset13 = offset12 + 1;
                s1 += buf[offset13] & 255;
                s2 += s1;
                int offset14 = offset13 + 1;
                s1 += buf[offset14] & 255;
                s2 += s1;
                int offset15 = offset14 + 1;
                s1 += buf[offset15] & 255;
                s2 += s1;
                offset = offset15 + 1;
                s1 += buf[offset++] & 255;
                s2 += s1;
                k -= 16;
            }
            if (k != 0) {
                do {
                    s1 += buf[offset] & 255;
                    offset++;
                    s2 += s1;
                    k--;
                } while (k != 0);
            }
            s1 %= 65521;
            s2 %= 65521;
        }
        // s1 and s2 each fit in 16 bits here, so shifting s2 up by 16 and OR-ing keeps the two
        // sums apart.
        return (s2 << 16) | s1;
    }
}
