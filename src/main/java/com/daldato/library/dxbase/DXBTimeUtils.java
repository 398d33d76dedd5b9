package com.daldato.library.dxbase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DXBTimeUtils {

    /**
     * HTTP date (RFC 1123), e.g. "Thu, 01 Dec 1994 16:00:00 GMT".
     */
    public static String formatDateToGMT(Date date) {
        // Locale.US keeps day and month names in English whatever the device language. A new
        // format is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
