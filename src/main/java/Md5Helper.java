/**
 * MD5 (RFC 1321) message digest, returned as 32 lowercase hex characters.
 */
public final class Md5Helper {
	private static final int[] SHIFTS = {
		7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21
	};

	private static final int[] SINES = new int[64];

	static {
		for (int i = 0; i < 64; i++) {
			SINES[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
		}
	}

	public Md5Helper() {
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes of the text.
	 */
	public final String hash(String text) {
		byte[] data;
		try {
			data = text.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			data = text.getBytes();
		}
		int[] state = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
		int blocks = (data.length + 8) / 64 + 1;
		byte[] msg = new byte[blocks * 64];
		System.arraycopy(data, 0, msg, 0, data.length);
		msg[data.length] = (byte) 0x80;
		long bits = (long) data.length * 8;
		for (int i = 0; i < 8; i++) {
			msg[msg.length - 8 + i] = (byte) (bits >>> (8 * i));
		}
		int[] x = new int[16];
		for (int b = 0; b < blocks; b++) {
			for (int i = 0; i < 16; i++) {
				int p = b * 64 + i * 4;
				x[i] = (msg[p] & 0xff) | (msg[p + 1] & 0xff) << 8 | (msg[p + 2] & 0xff) << 16 | (msg[p + 3] & 0xff) << 24;
			}
			int a = state[0], bb = state[1], c = state[2], d = state[3];
			for (int i = 0; i < 64; i++) {
				int f, g;
				if (i < 16) {
					f = (bb & c) | (~bb & d);
					g = i;
				} else if (i < 32) {
					f = (bb & d) | (c & ~d);
					g = (5 * i + 1) & 15;
				} else if (i < 48) {
					f = bb ^ c ^ d;
					g = (3 * i + 5) & 15;
				} else {
					f = c ^ (bb | ~d);
					g = (7 * i) & 15;
				}
				int t = d;
				d = c;
				c = bb;
				int s = SHIFTS[(i >> 4) * 4 + (i & 3)];
				int sum = a + f + SINES[i] + x[g];
				bb = bb + ((sum << s) | (sum >>> (32 - s)));
				a = t;
			}
			state[0] += a;
			state[1] += bb;
			state[2] += c;
			state[3] += d;
		}
		StringBuffer hex = new StringBuffer(32);
		for (int i = 0; i < 16; i++) {
			int v = (state[i >> 2] >>> (8 * (i & 3))) & 0xff;
			hex.append("0123456789abcdef".charAt(v >> 4));
			hex.append("0123456789abcdef".charAt(v & 15));
		}
		return hex.toString();
	}
}
