/*
 * Performs a conditional GET for a JSON document and reports the result through a callback.
 * fetchIfModified sends If-Modified-Since, gzip and User-Agent headers, and has HttpRequest
 * download the whole body into memory. For HTTP 200 it parses a JSON object whose
 * responseHeader.status decides success, then stores the response object and the server's
 * Last-Modified time in a FetchResult. Every path ends by calling the callback, and any thrown
 * exception is reported as -1.
 */
package com.duapps.ad.cache;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public final class JsonFetcher {

	static final String TAG = JsonFetcher.class.getSimpleName();
	private static JsonFetcher instance = new JsonFetcher();

	private JsonFetcher() {
	}

	/**
	 * Produces a message line, then for each stack frame its toString line followed by the class
	 * name with the line number appended directly, with no separator between them.
	 */
	private static String formatThrowable(Throwable ex) {
		StackTraceElement[] stackTraceElements = ex.getStackTrace();
		StringBuilder sb = new StringBuilder("");
		sb.append(ex.getMessage()).append('\n');
		for (StackTraceElement ste : stackTraceElements) {
			sb.append(ste.toString()).append('\n');
			sb.append(ste.getClassName()).append(ste.getLineNumber());
		}
		return sb.toString();
	}

	public static void fetchIfModified(URL tsUrl,
			JsonFetcher.BaseFetchCallback callback, long sinceDate) {
		try {
			FetchResult fr = new FetchResult();
			Map<String, List<String>> headers = new HashMap<String, List<String>>();

			// sinceDate is in epoch milliseconds and is rendered as an HTTP date in GMT; Locale.US
			// keeps day and month names in English whatever the device locale is.
			Date date = new Date(sinceDate);
			DateFormat formatter = new SimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			headers.put("If-Modified-Since",
					Collections.singletonList(formatter.format(date)));

			String formatUrl = tsUrl.toString();

			headers.put("Accept-Encoding",
					Collections.singletonList("gzip"));

			headers.put(
					"User-Agent",
					Collections
							.singletonList("Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.18) Gecko/20110628 Ubuntu/10.04 (lucid) Firefox/3.6.18"));

			HttpRequest request = new HttpRequest(formatUrl,
					HttpRequest.HttpMethod.GET.name(), headers);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			request.download(baos);

			HttpResponse hr = new HttpResponse(request.responseCode,
					baos.toByteArray(), request.responseHeaders);

			int status = hr.statusCode;

			// Only HTTP 200 passes this test, so a 304 skips parsing and leaves fr with null
			// fields and lastModified 0.
			if ((status == HttpURLConnection.HTTP_OK
					|| status == HttpURLConnection.HTTP_NOT_MODIFIED)
					&& status == HttpURLConnection.HTTP_OK) {
				String respString = new String(hr.body, "UTF-8");

				JSONObject response = new JSONObject(respString);
				// resp metadata
				fr.header = response.getJSONObject("responseHeader");
				// From here on, status holds the code inside the JSON responseHeader, not the HTTP
				// code; for example, HTTP 200 with status 500 in the body ends in onFailure(500).
				status = fr.header.getInt("status");
				if (status == HttpURLConnection.HTTP_OK) {
					fr.responseBody = response.getJSONObject("response");
					// 更新请求缓存时间
					List<String> lastModifiedValues = hr.headers.get("Last-Modified");
					// Stays 0 when there is no Last-Modified header; a value that doesn't match
					// the pattern throws ParseException, which becomes onFailure(-1).
					long lastModified = 0;
					if (null != lastModifiedValues && lastModifiedValues.size() > 0) {
						String firstValue = lastModifiedValues.get(0);
						DateFormat lastModifiedFormat = new SimpleDateFormat(
								"EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
						lastModifiedFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
						Date lastModifiedDate = lastModifiedFormat.parse(firstValue);
						lastModified = lastModifiedDate.getTime();
					}
					fr.lastModified = lastModified;

				}
			}

			// Success means either HTTP 304 with an empty result or 200 with a parsed body; any
			// other code, such as 404, is passed to onFailure unchanged.
			if (HttpURLConnection.HTTP_OK == status
					|| HttpURLConnection.HTTP_NOT_MODIFIED == status) {
				callback.onSuccess(status, fr);
			} else {
				if (fr.header != null)
					fr.header.optString("msg");

				callback.onFailure(status);
			}
		} catch (Exception e) {
			formatThrowable(e);

			// Network errors, invalid JSON, missing keys and date parse failures all end up here.
			callback.onFailure(-1);
			return;
		}
	}

	public static final class FetchResult {
		public JSONObject responseBody;
		public JSONObject header;
		public long lastModified;
	}

	interface FetchCallback<T> {
		public void onFailure(int statusCode);

		public void onSuccess(int statusCode, T result);
	}

	public static abstract class BaseFetchCallback implements
			FetchCallback<FetchResult> {
	}
}
