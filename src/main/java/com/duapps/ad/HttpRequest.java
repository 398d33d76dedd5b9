/*
 * Runs one HTTP request through HttpURLConnection and streams the response body into a caller's
 * OutputStream. The constructor parses the URL and keeps method, headers and timeouts; execute
 * opens the connection, writes a POST body, records status, length and headers, then copies the
 * gzip-decoded, plain or error stream in 4 KB chunks, reporting progress to an optional listener.
 * An optional interceptor sees the request, may wrap a gzip stream and hears of errors and
 * completion. getResponse buffers the whole body in memory instead. Failures disconnect and are
 * rethrown unchanged.
 */
package com.duapps.ad;

import com.duapps.ad.cache.DownloadProgressListener;
import com.duapps.ad.cache.HttpResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {

    private URL url;
    private String method = HttpMethod.GET.name();
    private byte[] body;
    /**
     * Stays -1 until execute reads the status line.
     */
    private int responseCode = -1;
    /**
     * After execute, still -1 when the response has no Content-Length, and passed as such to the
     * listener.
     */
    private long contentLength = -1; //未知大小
    /**
     * Checked between reads; when true the copy loop stops early and execute returns the bytes
     * copied so far.
     */
    private boolean aborted = false;

    private Map<String, List<String>> responseHeaders;
    private Map<String, List<String>> requestHeaders;

    private HttpInterceptor interceptor;
    private DownloadProgressListener listener;

    private int connectTimeout;
    private int readTimeout;

    private boolean followRedirects = true;

    public HttpRequest(String urlString, String method, Map<String, List<String>> requestHeaders) {
        this(urlString, method, requestHeaders, 30000, 30000);
    }

    public HttpRequest(String urlString, String method, Map<String, List<String>> requestHeaders, int connectTimeout, int readTimeout) {
        // A malformed URL is rethrown unchanged through sneakyThrow, so callers get
        // MalformedURLException although the constructor declares no checked exception.
        try {
            this.url = new URL(urlString);
            this.method = method;
            this.requestHeaders = requestHeaders;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private HttpURLConnection openConnection() throws IOException {
        HttpURLConnection conn;
        if (getUrl().toString().startsWith("https://")) {
            conn = (HttpsURLConnection) getUrl().openConnection();
        } else {
            conn = (HttpURLConnection) getUrl().openConnection();
        }
        conn.setInstanceFollowRedirects(this.followRedirects);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod(this.method);
        // Headers
        Map<String, List<String>> headers = getRequestHeaders();
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                // setRequestProperty replaces earlier values, so for a key with several values
                // only the last one is sent.
                for (String val : headers.get(key)) {
                    conn.setRequestProperty(key, val);
                }
            }
        }

        return conn;
    }

    public long execute(final OutputStream outs) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection();
            connection.setDoInput(true);
            byte[] postData = null;
            // Only POST sends a body: the byte array from setBody if set, else the URL's query
            // string written as UTF-8.
            if (getMethod().equals(HttpMethod.POST.name())) {
                connection.setDoOutput(true);
                PrintWriter pw = null;
                OutputStream os;
                try {
                    os = connection.getOutputStream();
                    postData = getBody();
                    if (postData == null) {
                        pw = new PrintWriter(new OutputStreamWriter(os, "UTF-8"), true);
                        pw.print(getQuery());
                        pw.flush();
                    } else {
                        os.write(postData);
                        os.flush();
                    }
                } finally {
                    // Closing the writer also closes the request stream; a raw byte body leaves
                    // the stream open.
                    if (pw != null) {
                        pw.close();
                    }
                }
            }
            if (interceptor != null) {
                // Runs after the body is written and before the response is read, receiving the
                // posted bytes or null.
                this.interceptor.onRequest(connection, postData);
            }

            responseCode = connection.getResponseCode();
            contentLength = connection.getContentLength();
            if (connection.getHeaderFields() != null) {
                responseHeaders = connection.getHeaderFields();
            }
            InputStream is;
            try {
                String contentEncoding = connection.getContentEncoding();
                // Only a gzip Content-Encoding is decoded; the interceptor may wrap the compressed
                // stream before decoding.
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    InputStream ins = connection.getInputStream();
                    InputStream nis;
                    if (interceptor != null) {
                        nis = this.interceptor.wrapInputStream(connection.getInputStream());
                    } else {
                        nis = ins;
                    }
                    is = new GZIPInputStream(nis);
                } else {
                    is = connection.getInputStream();
                }
            } catch (IOException e) {
                // getInputStream throws for error statuses such as 404; the error stream is read
                // then, undecoded, and a missing one ends the request with a RuntimeException.
                if (this.interceptor != null) {
                    this.interceptor.onError(e);
                }
                is = connection.getErrorStream();
                if (is == null) {
                    throw new RuntimeException("Can't open error stream: " + e.getMessage());
                }
            }

            if (listener != null) {
                listener.onStart(getUrl().toString(), contentLength, responseCode, responseHeaders);
            }

            BufferedInputStream inputStream = new BufferedInputStream(is);
            long readed = 0;
            byte[] buffer = new byte[4096];
            // readCount starts at 0 only to enter the loop, which ends at end of stream (-1) or
            // when aborted; a 10000-byte body could report totals 4096, 8192, 10000.
            for (int readCount = 0; !isAborted() && readCount != -1; ) {
                readCount = inputStream.read(buffer);
                if (readCount > 0) {
                    outs.write(buffer, 0, readCount);
                    readed += readCount;
                    if (listener != null) {
                        listener.onProgress(getUrl().toString(), readed, contentLength);
                    }
                }
            }
            if (this.interceptor != null) {
                this.interceptor.onComplete(connection);
            }
            connection.disconnect();
            outs.flush();
            // Bytes written to outs, counted after gzip decoding.
            return readed;
        } catch (Throwable e) {
            // The connection, and with it the response stream, is let go on a failure too.
            if (connection != null) {
                connection.disconnect();
            }
            throw sneakyThrow(e);
        }
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean isAborted() {
        return aborted;
    }

    public URL getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public byte[] getBody() {
        return body;
    }

    public String getQuery() {
        return url != null ? url.getQuery() : null;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public Map<String, List<String>> getRequestHeaders() {
        return requestHeaders;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Holds the entire body in memory before building the response; exceptions from execute pass
     * through unchanged.
     */
    public HttpResponse getResponse() {
        final ByteArrayOutputStream bas = new ByteArrayOutputStream();
        execute(bas);
        return new HttpResponse(getResponseCode(), bas.toByteArray(), getResponseHeaders());
    }

    // rethrows any throwable unchanged, checked ones included
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original object is thrown as is; the return type only
        // lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    public static enum HttpMethod {
        POST, GET, HEAD
    }

}
