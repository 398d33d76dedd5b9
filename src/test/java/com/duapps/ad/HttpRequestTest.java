package com.duapps.ad;

import static org.junit.Assert.assertEquals;

import com.duapps.ad.cache.HttpResponse;
import com.duapps.ad.cache.NameValuePair;
import com.duapps.ad.stub.StubBackend;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HttpRequestTest {
    @Test
    public void getAnswersStatusBodyAndHeaders() throws Exception {
        // Port 0 lets the stub pick a free port, so the URL is read back through baseUrl() rather
        // than built from a fixed port.
        StubBackend backend = StubBackend.start(0);
        try {
            backend.setFile("/conf", "text/plain", "ready".getBytes("UTF-8"));
            String query = UrlEncoder.encodeForm(Arrays.asList(
                    new NameValuePair("game", "car loop"), new NameValuePair("lang", "é&"), new NameValuePair("v", null)));
            // Spaces become "+", é is sent as its two UTF-8 bytes escaped, "&" is escaped, and a
            // null value leaves the name without "=".
            assertEquals("game=car+loop&lang=%C3%A9%26&v", query);
            Map<String, List<String>> headers = Collections.singletonMap("Accept", Collections.singletonList("text/plain"));

            HttpResponse response = new HttpRequest(backend.baseUrl() + "/conf?" + query, "GET", headers).getResponse();

            assertEquals(200, response.statusCode);
            assertEquals("ready", new String(response.body, "UTF-8"));
            assertEquals(Collections.singletonList("text/plain"), response.headers.get("Content-type"));
            // The stub records the query as encoded, so this compares the exact encoded string
            // that was sent.
            assertEquals(query, backend.requests("/conf").get(0).query);
        } finally {
            backend.stop();
        }
    }
}
