package com.duapps.ad;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** Watches an HttpRequest's connection: the request sent, the body stream, an error, the end. */
public interface HttpInterceptor {
    void onRequest(HttpURLConnection connection, byte[] postData);

    InputStream wrapInputStream(InputStream in);

    void onError(IOException e);

    void onComplete(HttpURLConnection connection);
}
