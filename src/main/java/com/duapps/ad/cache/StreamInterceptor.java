package com.duapps.ad.cache;

import java.io.IOException;
import java.io.InputStream;

/** Supplies the stream an HTTP download reads instead of the connection's own. */
public interface StreamInterceptor {
    /**
     * Opening the stream may fail with an IOException, like the connection itself.
     */
    InputStream intercept() throws IOException;
}
