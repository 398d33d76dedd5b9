package com.duapps.ad.cache;

import java.util.List;
import java.util.Map;

/** An HTTP answer: status, body and headers. */
public class HttpResponse {
    public final int statusCode;
    public final byte[] body;
    public final Map<String, List<String>> headers;

    public HttpResponse(int statusCode, byte[] body, Map<String, List<String>> headers) {
        this.statusCode = statusCode;
        this.body = body;
        // Kept as given; the array and map are not copied.
        this.headers = headers;
    }
}
