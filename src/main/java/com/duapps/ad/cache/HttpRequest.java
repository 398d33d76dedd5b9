package com.duapps.ad.cache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class represents an open connection ready to read an HTTP response,
 * whether it was successful or not. The status may become known as late as when
 * the {@link HttpRequest#responseCode} and {@link HttpRequest#responseHeaders}
 * are assigned, when method {@link HttpRequest#download(OutputStream)} is
 * called, or sometime in between.
 */
public final class HttpRequest {
	public static enum HttpMethod {
		POST, GET, HEAD
	}

	private URL url;
	private int connectTimeout;
	private int readTimeout;

	public Map<String, List<String>> responseHeaders;
	private byte[] postBody;
	private DownloadProgressListener progressListener;
	private Map<String, List<String>> requestHeaders;
	private String method = HttpMethod.GET.name();
	public int responseCode = -1;
	private long contentLength = -1;
	/** Set to true to terminate an ongoing download. */
	private boolean aborted = false;
	private boolean followRedirects = true;

	private StreamInterceptor streamInterceptor;

	/**
	 * Both timeouts default to 30000 ms; the byte argument only selects the private constructor.
	 */
	public HttpRequest(String urlStr, String method,
			Map<String, List<String>> requestHeaders) throws MalformedURLException {
		this(urlStr, method, requestHeaders, (byte) 0);
	}

	private HttpRequest(String urlStr, String method,
			Map<String, List<String>> requestHeaders, byte buffer)
			throws MalformedURLException {
		this.url = new URL(urlStr);
		this.method = method;
		this.requestHeaders = requestHeaders;
		connectTimeout = 30000;
		readTimeout = 30000;
	}

	/**
	 * Downloads the resource that this HttpRequest is pointing to to the given
	 * out stream.
	 * 
	 * @param out
	 *            the stream to write to
	 * @return the actual number of bytes read
	 */

	public final long download(OutputStream out) throws IOException {
		
		HttpURLConnection conn = null;
		if(url.toString().startsWith("https://")){
			conn = (HttpsURLConnection) url.openConnection();
		}else{
			conn = (HttpURLConnection) url.openConnection();
		}
		// With followRedirects left true, redirects within one protocol are followed by the
		// connection itself.
		conn.setInstanceFollowRedirects(this.followRedirects);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod(method);

		if (this.requestHeaders != null && this.requestHeaders.size() > 0) {
			// setRequestProperty replaces earlier values for the same key, so only the last entry
			// of each list is sent.
			for (String key : this.requestHeaders.keySet()) {
				List<String> values = this.requestHeaders.get(key);
				for (String value : values) {
					conn.setRequestProperty(key, value);
				}
			}
		}
		conn.setDoInput(true);
		if (method.equals(HttpMethod.POST.name())) {
			conn.setDoOutput(true);

			PrintWriter writer = null;
			 
			try {
				OutputStream opStream = conn.getOutputStream();
				// With no explicit body, a POST sends the URL's own query string as a UTF-8 body;
				// a URL with no query prints the text "null".
				if (postBody == null) {// default post
					writer = new PrintWriter(new OutputStreamWriter(opStream,
							"UTF-8"), true);

					String query = url != null ? url.getQuery() : null;

					writer.print(query);
					writer.flush();
				} else {
					opStream.write(postBody);
					opStream.flush();
				}
			} finally {
				if (writer != null)
					writer.close();
			}
		}

		// This call sends the request; responseCode, contentLength and responseHeaders are only
		// set from here on.
		responseCode = conn.getResponseCode();
		contentLength = conn.getContentLength();
		if (conn.getHeaderFields() != null) {
			responseHeaders = conn.getHeaderFields();
		}

		InputStream conStream = null;
		try {
			String contentEncoding = conn.getContentEncoding();
			// Only a gzip Content-Encoding is unwrapped; any other encoding is copied to out as
			// received.
			if (contentEncoding != null && contentEncoding.contains("gzip")) {
				InputStream in = conn.getInputStream();
				// When an interceptor is set, its stream replaces the connection stream as the
				// gzip source.
				if (streamInterceptor != null) {
					conn.getInputStream();
					in = streamInterceptor.intercept();
				}
				conStream = new GZIPInputStream(in);
			} else {
				conStream = conn.getInputStream();
			}
		} catch(IOException e) {
			conStream = conn.getErrorStream();
			if(conStream == null) {
				throw new RuntimeException("Can't open error stream: " + e.getMessage());
			}
		}

		BufferedInputStream in = new BufferedInputStream(conStream);
		long nread = 0;
		int bytesread = 0;
		byte[] buf = new byte[4096];
		// Setting aborted stops the copy after the current 4096-byte chunk; the bytes written so
		// far are kept and counted.
		while (!aborted && bytesread != -1) {
			bytesread = in.read(buf);

			if (bytesread > 0) {
				out.write(buf, 0, bytesread);
				nread = nread + bytesread;
				if (progressListener != null) {
				}
			}
		}
		
		// Not reached when read or write throws, so the connection is left open in that case.
		conn.disconnect();
		out.flush();
		return nread;
	}
}
