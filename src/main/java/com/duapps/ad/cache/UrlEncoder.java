/*
 * Builds form-encoded query strings from name/value pairs. The static block fills bit sets indexed
 * by byte value 0–255. buildQueryString passes each name and value through encodeComponent, which
 * percent-encodes their UTF-8 bytes and keeps only bytes found in unreservedChars as literal
 * characters.
 */
package com.duapps.ad.cache;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.BitSet;

public final class UrlEncoder {
	public static final Charset UTF8 = Charset.forName("UTF-8");

	private final static char[] reservedChars = { '&', ';' };
	private final static String reservedPattern = "[" + new String(reservedChars)
			+ "]";

	private static final BitSet formSafeChars = new BitSet(256);
	private static final BitSet subDelims = new BitSet(256);
	private static final BitSet queryAllowed = new BitSet(256);
	private static final BitSet fullUriAllowed = new BitSet(256);
	private static final BitSet pathSegmentAllowed = new BitSet(256);
	private static final BitSet unreservedChars = new BitSet(256);
	private static final BitSet reservedUriChars = new BitSet(256);

	static {
		for (int i = 'a'; i <= 'z'; i++) {
			formSafeChars.set(i);
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			formSafeChars.set(i);
		}
		for (int i = '0'; i <= '9'; i++) {
			formSafeChars.set(i);
		}
		formSafeChars.set('_');
		formSafeChars.set('-');
		formSafeChars.set('.');
		formSafeChars.set('*');

		// The copy is taken here, before the marks below are added, so unreservedChars holds only
		// letters, digits and _ - . *; moving this line would let ! ~ ' ( ) through unencoded.
		unreservedChars.or(formSafeChars);

		formSafeChars.set('!');
		formSafeChars.set('~');
		formSafeChars.set('\'');
		formSafeChars.set('(');
		formSafeChars.set(')');

		subDelims.set(',');
		subDelims.set(';');
		subDelims.set(':');
		subDelims.set('$');
		subDelims.set('&');
		subDelims.set('+');
		subDelims.set('=');

		queryAllowed.or(formSafeChars);
		queryAllowed.or(subDelims);

		pathSegmentAllowed.or(formSafeChars);
		pathSegmentAllowed.set('/');
		pathSegmentAllowed.set(';');
		pathSegmentAllowed.set(':');
		pathSegmentAllowed.set('@');
		pathSegmentAllowed.set('&');
		pathSegmentAllowed.set('=');
		pathSegmentAllowed.set('+');
		pathSegmentAllowed.set('$');
		pathSegmentAllowed.set(',');

		reservedUriChars.set(';');
		reservedUriChars.set('/');
		reservedUriChars.set('?');
		reservedUriChars.set(':');
		reservedUriChars.set('@');
		reservedUriChars.set('&');
		reservedUriChars.set('=');
		reservedUriChars.set('+');
		reservedUriChars.set('$');
		reservedUriChars.set(',');
		reservedUriChars.set('[');
		reservedUriChars.set(']');

		fullUriAllowed.or(reservedUriChars);
		fullUriAllowed.or(formSafeChars);
	}

	/**
	 * Pairs are joined with '&'. A null value gives the bare name with no '=', and an empty
	 * iterable gives an empty string. For example, (q, "a b") and (x, null) give q=a+b&x.
	 */
	public static String buildQueryString(
			final Iterable<? extends NameValuePair> parameters) {
		Charset charset = UrlEncoder.UTF8;
		StringBuilder result = new StringBuilder();
		for (final NameValuePair parameter : parameters) {
			final String encodedName = encodeComponent(parameter.name, charset);
			final String encodedValue = encodeComponent(parameter.value, charset);
			if (result.length() > 0)
				result.append('&');
			result.append(encodedName);
			if (encodedValue != null) {
				result.append("=");
				result.append(encodedValue);
			}
		}
		return result.toString();
	}

	private static String encodeComponent(final String content, final Charset charset) {
		if (content == null)
			return null;
		return percentEncode(content, charset != null ? charset : UTF8,
				unreservedChars);
	}

	/**
	 * Works on encoded bytes rather than chars, so a multi-byte character becomes several escapes:
	 * é in UTF-8 is C3 A9 and yields %C3%A9.
	 */
	private static String percentEncode(final String content, final Charset charset,
			final BitSet safechars) {
		if (content == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		ByteBuffer bb = charset.encode(content);
		while (bb.hasRemaining()) {
			// Masking turns the signed byte into 0–255 so it can index the BitSet; byte -61
			// becomes 195, which is written as C3.
			int b = bb.get() & 0xff;
			if (safechars.get(b)) {
				buf.append((char) b);
			} else if (b == 0x20) {// space to plus
				buf.append('+');
			} else {
				buf.append("%");
				// Writes the high and low nibbles as uppercase hex: 195 >> 4 is 12, giving 'C',
				// and 195 & 0xF is 3, giving '3'.
				char hex1 = Character.toUpperCase(Character.forDigit(
						(b >> 4) & 0xF, 16));
				char hex2 = Character.toUpperCase(Character.forDigit(b & 0xF, 16));
				buf.append(hex1);
				buf.append(hex2);
			}
		}
		return buf.toString();
	}
}
