package com.duapps.ad;

import java.io.UnsupportedEncodingException;

public class ByteStrings {

    /**
     * 将编码包装到异常中抛出
     * @param charsetName 字符集编码名称
     * @param e UnsupportedEncodingException异常
     * @return  包装了异常的IllegalStateException异常
     */
    private static IllegalStateException wrapEncodingError(final String charsetName,
                                                             final UnsupportedEncodingException e) {
        // Keeps only the message text of the original exception, not it as a cause.
        return new IllegalStateException(charsetName + ": " + e);
    }

    /**
     * 以UTF-8编码将byte数组构造为新字符串。
     * @param utf8Code 需要被构造的编码格式为utf8的字节数组
     * @return 以UTF-8编码构造的新字符串，输入为null时返回null
     */
    public static String newStringUtf8(final byte[] utf8Code) {
        return newString(utf8Code, "UTF-8");
    }

    /**
     * 用指定的字符集名称将byte数组构造为新字符串。
     * @param utf8Code 字节数组
     * @param charsetName  字符集编码
     * @return 返回指定charsetName编码的新字符串，输入为null时返回null
     * @throws IllegalStateException 不支持指定的编码格式异常
     */
    public static String newString(final byte[] utf8Code, final String charsetName) {
        try {
            // Null input yields null rather than throwing.
            return utf8Code == null ? null : new String(utf8Code, charsetName);
        } catch (final UnsupportedEncodingException e) {
            // Turns the checked exception into an unchecked one so callers need no try block.
            throw wrapEncodingError(charsetName, e);
        }
    }
}
