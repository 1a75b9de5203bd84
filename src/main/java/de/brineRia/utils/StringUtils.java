package de.brineRia.utils;

import java.nio.charset.Charset;

public class StringUtils {

	/**
	 * Returns s with prefix in front, added only where s does not start with it already.
	 */
	public static String includePrefix( String s, String prefix ) {
		// An empty prefix leaves s unchanged, because every string starts with "".
		return s.startsWith( prefix ) ? s : prefix + s;
	}

	/**
	 * Returns s with suffix at its end, added only where s does not end with it already.
	 */
	public static String includeSuffix( String s, String suffix ) {
		return s.endsWith( suffix ) ? s : s + suffix;
	}

	/**
	 * Returns the UTF-8 bytes of s as one char each (0 to 255), for writers that keep only the low
	 * byte of each char, such as DataOutputStream.writeBytes.
	 */
	public static String toUTF8( String s ) {
		// Each UTF-8 byte becomes the ISO-8859-1 char of the same value, so "ü" (two bytes in
		// UTF-8) turns into two chars.
		return new String( s.getBytes( Charset.forName( "UTF-8" ) ), Charset.forName( "ISO-8859-1" ) );
	}
}
