/*
 * Percent-encodes text for URLs. Letters, digits and "-_.*" pass through as they are, a space
 * becomes %20, and every other char is encoded in the requested charset, falling back to
 * microedition.encoding or UTF-8. Each resulting byte becomes %XX in upper case, so "é" in UTF-8
 * gives "%C3%A9". The original string is returned when nothing needed changing.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder {
	
	/**
	 * A table indexed by char code that marks which chars are kept literally; codes of 256 and
	 * above are never in it.
	 */
	private static boolean[] safeChars;
	private static String defaultEncoding;
	
	static {
		defaultEncoding = "";
		safeChars = new boolean[256];
		
		// 允许一般字母数字字符
		for(int i = 'a';i <= 'z';i++) {
			safeChars[i] = true;
		}
		
		for(int i = 'A';i <= 'Z';i++) {
			safeChars[i] = true;
		}
		
		for(int i = '0';i <= '9';i++) {
			safeChars[i] = true;
		}
		
		// 一些符号
		safeChars[' '] = true;
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;
		
		// 一般机型的默认值
		if((defaultEncoding = System.getProperty("microedition.encoding")) == null
				|| defaultEncoding.trim().length() == 0) {
			defaultEncoding = "UTF-8";
		}
	}
	
	// 不初始化
	private UrlEncoder() {
	}
	
	// URL手动编码
	public static String encode(String text,String encoding) {
		boolean needToChange = false;
		boolean wroteUnencodedChar = false;
		
		StringBuffer out = new StringBuffer(text.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = null;
		
		try {
			writer = new OutputStreamWriter(buf,encoding);
		} catch(UnsupportedEncodingException e) {
			// 后备
			try {
				writer = new OutputStreamWriter(buf,defaultEncoding);
			} catch(UnsupportedEncodingException ex) {
			}
		}
		
		for(int i = 0;i < text.length();i++) {
			int c = text.charAt(i);
			if(c < 256 && safeChars[c]) {
				// 安全字符直接就添加
				if(c == ' ') {
					out.append("%20"); // 路径和参数里都通用（'+'在路径里不表示空格）
					needToChange = true;
					continue;
				}
				out.append((char)c);
				wroteUnencodedChar = true;
				continue;
			}
			
			// 要编码或不支持编码
			try {
				// A fresh writer is created over the same buffer after any literal char has been
				// written.
				if(wroteUnencodedChar) {
					writer = new OutputStreamWriter(buf,encoding);
					wroteUnencodedChar = false;
				}
				
				if(writer != null) {
					writer.write(c);
				}
				// 代理对字符
				if(c >= 0xD800 && c <= 0xDBFF
						&& (i+1) < text.length() && (text.charAt(i+1) >= 0xDC00 && text.charAt(i+1) <= 0xDFFF)) {
					writer.write(text.charAt(i+1));
					i++;
				}
				
				writer.flush();
			} catch(IOException e) {
				// 不应到此
				buf.reset();
				// On a write error, that char's bytes are discarded and nothing is emitted for it.
				continue;
			}
			
			byte[] bytes = buf.toByteArray();
			
			for(int i2 = 0;i2 < bytes.length;i2++) {
				out.append('%');
				// The mask removes sign extension: byte 0xC3 (-61) >> 4 is -4, and & 0xF makes it
				// 0xC.
				char ch = toHexDigit(bytes[i2] >> 4 & 0xF,16);
				// 转大写
				if(isAsciiLetter(ch)) {
					// Subtracting 0x20 turns 'a'..'f' into 'A'..'F'.
					ch -= 0x20;
				}
				out.append(ch);
				
				ch = toHexDigit(bytes[i2] & 0xF,16);
				// 转大写
				if(isAsciiLetter(ch)) {
					ch -= 0x20;
				}
				out.append(ch);
			}
			// The buffer is reset so the next char's bytes start empty.
			buf.reset();
			needToChange = true;
		}
		
		return needToChange ? out.toString() : text;
	}
	
	// 代替 Character.isLetter() 之直接字符比较
	private static boolean isAsciiLetter(char c) {
		if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return true;
		} else {
			return false;
		}
	}
	
	// 转十六进制数字
	private static char toHexDigit(int i,int radix) {
		// Values outside 0..15 give '\0'; the radix argument is not used.
		if(i >= 16 || i < 0) {
			return '\0';
		}
		if(i < 10) {
			return (char)('0' + i);
		} else {
			return (char)('a' + (i - 10));
		}
	}
	
}
