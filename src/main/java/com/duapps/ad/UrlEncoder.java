/*
 * Builds form-encoded parameter strings from name/value pairs. encodeFormWith percent-encodes each
 * name and value against the FORM_SAFE set, with spaces turned into '+', and joins the pairs with
 * the chosen separator. The static block builds every character set once when the class loads.
 */
package com.duapps.ad;

import com.duapps.ad.cache.NameValuePair;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.BitSet;

/**
 * Percent-encodes name/value pairs as form parameters.
 */
public class UrlEncoder {
    public static final Charset UTF8 = Charset.forName("UTF-8");

    private static final char[] SEPARATORS = new char[]{'&', ';'};
    private static final String separatorPattern = "[" + new String(SEPARATORS) + "]";
    /**
     * Each set is indexed by byte value, 0 to 255.
     */
    private static final BitSet UNRESERVED = new BitSet(256);
    private static final BitSet RESERVED_SUB = new BitSet(256);
    private static final BitSet USER_INFO_CHARS = new BitSet(256);
    private static final BitSet PATH_CHARS = new BitSet(256);
    private static final BitSet QUERY_CHARS = new BitSet(256);
    private static final BitSet URI_RESERVED = new BitSet(256);
    private static final BitSet FORM_SAFE = new BitSet(256);

    static {
        // unreserved characters
        for (int i = 'a'; i <= 'z'; i++) {
            UNRESERVED.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            UNRESERVED.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            UNRESERVED.set(i);
        }
        UNRESERVED.set('_');
        UNRESERVED.set('-');
        UNRESERVED.set('.');
        UNRESERVED.set('*');
        // FORM_SAFE is copied at this point, so it holds letters, digits and _ - . * but none of
        // the marks added below; '!' becomes %21 in form output.
        FORM_SAFE.or(UNRESERVED);
        UNRESERVED.set('!');
        UNRESERVED.set('~');
        UNRESERVED.set('\'');
        UNRESERVED.set('(');
        UNRESERVED.set(')');
        // punct marks
        RESERVED_SUB.set(',');
        RESERVED_SUB.set(';');
        RESERVED_SUB.set(':');
        RESERVED_SUB.set('$');
        RESERVED_SUB.set('&');
        RESERVED_SUB.set('+');
        RESERVED_SUB.set('=');
        // Safe for userinfo
        USER_INFO_CHARS.or(UNRESERVED);
        USER_INFO_CHARS.or(RESERVED_SUB);

        // URI path component
        PATH_CHARS.or(UNRESERVED);
        PATH_CHARS.set('/');
        PATH_CHARS.set(';');
        PATH_CHARS.set(':');
        PATH_CHARS.set('@');
        PATH_CHARS.set('&');
        PATH_CHARS.set('=');
        PATH_CHARS.set('+');
        PATH_CHARS.set('$');
        PATH_CHARS.set(',');

        URI_RESERVED.set(';');
        URI_RESERVED.set('/');
        URI_RESERVED.set('?');
        URI_RESERVED.set(':');
        URI_RESERVED.set('@');
        URI_RESERVED.set('&');
        URI_RESERVED.set('=');
        URI_RESERVED.set('+');
        URI_RESERVED.set('$');
        URI_RESERVED.set(',');
        URI_RESERVED.set('[');
        URI_RESERVED.set(']');

        // URI query component
        QUERY_CHARS.or(URI_RESERVED);
        QUERY_CHARS.or(UNRESERVED);
    }

    public static String encodeForm(final Iterable<? extends NameValuePair> parameters) {
        // Uses '&' between pairs and UTF-8 for bytes.
        return encodeFormWith(parameters, '&', UTF8);
    }

    public static String encodeFormWith(final Iterable<? extends NameValuePair> parameters,
                                    char paramSeparator, final Charset charset) {
        final StringBuilder result = new StringBuilder();
        for (final NameValuePair parameter : parameters) {
            final String encodedName = encodeComponent(parameter.getName(), charset);
            final String encodedValue = encodeComponent(parameter.getValue(), charset);
            // The separator goes before every pair after the first, so none leads or trails. A
            // first pair with an empty name and null value appends nothing, and the next pair then
            // gets no separator.
            if (result.length() > 0) {
                result.append(paramSeparator);
            }
            // A null name is appended as the text null by StringBuilder.
            result.append(encodedName);
            // A null value writes the bare name with no '=': name a with null value gives a, while
            // an empty value gives a=.
            if (encodedValue != null) {
                result.append("=");
                result.append(encodedValue);
            }
        }
        return result.toString();
    }

    private static String encodeComponent(final String content, final Charset charset) {
        // A null charset falls back to UTF-8.
        return content == null ? null : percentEncode(content,
                charset != null ? charset : UTF8, FORM_SAFE, true);
    }

    private static String percentEncode(final String content, final Charset charset, final BitSet safechars,
                                        final boolean blankAsPlus) {
        if (content == null) {
            return null;
        }
        final StringBuilder buf = new StringBuilder();
        // Encoding to bytes first means a non-ASCII character yields several escapes: 'é' is C3 A9
        // in UTF-8, giving %C3%A9.
        final ByteBuffer bb = charset.encode(content);
        while (bb.hasRemaining()) {
            // The mask turns the signed byte into 0 to 255 so it can index the BitSet.
            final int b = bb.get() & 0xff;
            if (safechars.get(b)) {
                buf.append((char) b);
            } else if (blankAsPlus && b == ' ') {
                buf.append('+');
            } else {
                buf.append("%");
                // Each remaining byte becomes % and two upper-case hex digits: '/' (0x2F) gives
                // %2F.
                char hex1 = Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16));
                char hex2 = Character.toUpperCase(Character.forDigit(b & 0xF, 16));
                buf.append(hex1);
                buf.append(hex2);
            }
        }
        return buf.toString();
    }
}
