package com.dorridex.utils.network;

import java.io.UnsupportedEncodingException;

public class URLEncoder {
	public static String decode(byte[] buf, String enc) {
		String str = null;
		
		// Bytes 0xE0 to 0xFA map to U+05D0 to U+05EA, so 0xE0 becomes U+05D0. Other bytes are
		// taken as Latin-1.
		if (enc.equals("ISO-8859-8")) {
			char[] s = new char[buf.length];
			for (int i = 0; i < buf.length; ++i)
				if ((buf[i] & 0xFF) >= 0xe0 && (buf[i] & 0xFF) <= 0xfa) 
					s[i] = (char) ((buf[i] & 0xFF) + 0x5d0 - 0xe0);
				else s[i] = (char) (buf[i] & 0xFF);
				
			str = new String(s);
		}
		else 
			try {
				str = new String(buf, enc);
			}catch (UnsupportedEncodingException e) {
				// An unsupported encoding makes the method return null.
				e.printStackTrace();
			}
		return str;
	}
	public static String encode(String str, String enc) {
		final StringBuffer sb = new StringBuffer();
		
		// Every character is percent-encoded, ASCII included, as two lowercase hex digits: 'A'
		// becomes %41 and a tab %09. A character with no byte in ISO-8859-8 becomes '?'.
		if (enc.equals("ISO-8859-8")) {
			final char[] s = str.toCharArray();
			
			for (int i = 0; i < s.length; ++i)
				if (s[i] >= 0x5d0 && s[i] <= 0x5ea) 
					sb.append("%" + Integer.toHexString((s[i] - 0x5d0 + 0xe0)));
				else sb.append(String.format("%%%02x", (int) (s[i] > 0xff ? '?' : s[i])));
				
			return sb.toString();
		}
		
		// Matched case-insensitively. Each UTF-16 unit is written as hex, two digits below 0x100 and
		// %u with four above, so U+05D0 becomes %u05d0.
		if (enc.toLowerCase().equals("unicode")) {
			final char[] s = str.toCharArray();
			
			for (int i = 0; i < s.length; ++i)
				sb.append(String.format(s[i] > 0xff ? "%%u%04x" : "%%%02x", (int) s[i]));
			return sb.toString();
		}
		
		// Any other encoding gives null.
		return null;
	}
}
