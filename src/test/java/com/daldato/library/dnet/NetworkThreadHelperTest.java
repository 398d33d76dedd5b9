package com.daldato.library.dnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetworkThreadHelperTest {
    /**
     * The bytes vary with the index, so a resumed part written at the wrong offset changes the
     * file.
     */
    private static final byte[] BODY = new byte[10000];

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31);
        }
    }

    private Context context;
    private HttpServer server;
    private String base;
    /**
     * Synchronized because the handlers add to it off the test thread.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; base is built from the one it assigned.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String serve(String path, HttpHandler handler) {
        server.createContext(path, handler);
        return base + path;
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        // For sendResponseHeaders, -1 means no body, while 0 would mean a chunked body of unknown
        // length.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Serves BODY, honouring Range, and records each Range header it gets. */
    private HttpHandler rangeHandler() {
        return ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // valueOf records a missing header as "null".
            ranges.add(String.valueOf(range));
            ex.getResponseHeaders().add("ETag", "\"v1\"");
            if (range == null) {
                reply(ex, 200, BODY);
            } else {
                // Only the open form "bytes=N-" is understood; for example, "bytes=300-" gives
                // 300.
                int from = Integer.parseInt(range.replace("bytes=", "").replace("-", ""));
                reply(ex, 206, Arrays.copyOfRange(BODY, from, BODY.length));
            }
        };
    }

    private File target(String name) {
        // Each test starts without a leftover file of that name.
        File f = new File(Environment.getExternalStorageDirectory(), "dnet/" + name);
        f.delete();
        return f;
    }

    static class Recorder implements INetworkProgressListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Long> progress = Collections.synchronizedList(new ArrayList<Long>());
        /**
         * -1 until onTaskStart runs. The fields are volatile because they are read on the test
         * thread after the latch.
         */
        volatile long startOffset = -1;
        volatile int status;
        volatile byte[] result;

        @Override
        public void onTaskStart(Context context, NetWorkTaskInfo info, long currentBytes) {
            startOffset = currentBytes;
        }

        @Override
        public void onUpdateProgress(Context context, NetWorkTaskInfo info, long bytesSoFar) {
            progress.add(bytesSoFar);
        }

        @Override
        public void onTaskEnd(Context context, NetWorkTaskInfo info, byte[] buff) {
            status = info.status;
            result = buff;
            done.countDown();
        }

        Recorder await() throws InterruptedException {
            // The 30 s bound makes a hung task fail the test instead of blocking it.
            assertTrue("task did not end", done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void getIntoMemoryGivesBodyProgressAndAskedHeaders() throws Exception {
        String url = serve("/mem", ex -> {
            // Age is asked for below but never sent, so only Expires comes back.
            ex.getResponseHeaders().add("Expires", "0");
            reply(ex, 200, BODY);
        });
        Recorder r = new Recorder();
        NetworkThreadHelper.getInstance().commonGet(context, 1, url, "game-ua", r, true);
        r.await();
        assertEquals(200, r.status);
        assertArrayEquals(BODY, r.result);
        assertEquals(0, r.startOffset);
        assertEquals(Long.valueOf(BODY.length), r.progress.get(r.progress.size() - 1));

        Map<String, List<String>> headers = new HashMap<>();
        Recorder h = new Recorder();
        NetworkThreadHelper.getInstance().commonGet(context, 1, url,
                Arrays.asList("Expires", "Age"), headers, null, h);
        h.await();
        assertEquals(200, h.status);
        assertEquals(Collections.singletonList("0"), headers.get("Expires"));
        assertEquals(1, headers.size());
    }

    @Test
    public void downloadToFileWritesItAndResumesBrokenTransfer() throws Exception {
        final int[] calls = {0};
        String url = serve("/file", ex -> {
            ex.getResponseHeaders().add("ETag", "\"v1\"");
            String range = ex.getRequestHeaders().getFirst("Range");
            if (calls[0]++ == 0) {
                // the first transfer breaks half way
                ex.getResponseHeaders().add("Last-Modified", "Tue, 14 Nov 2023 22:13:20 GMT");
                // Length 0 means chunked, so the size gives no sign of the cut. The exception
                // drops the connection half way through the body.
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(BODY, 0, BODY.length / 2);
                ex.getResponseBody().flush();
                throw new IOException("connection lost");
            }
            // Only the resume request is recorded, not the first, broken one.
            ranges.add(range + " " + ex.getRequestHeaders().getFirst("If-Match") + " "
                    + ex.getRequestHeaders().getFirst("If-Range"));
            int from = Integer.parseInt(range.replace("bytes=", "").replace("-", ""));
            reply(ex, 206, Arrays.copyOfRange(BODY, from, BODY.length));
        });
        File file = target("resume.bin");
        Recorder r = new Recorder();
        NetworkThreadHelper.getInstance().commonGet(context, 1, url, "ua", file.getPath(), BODY.length, r);
        r.await();
        assertEquals(200, r.status);
        assertNull(r.result);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals(1, ranges.size());
        // The resume must ask for the bytes after those kept, with If-Match set to the ETag and
        // If-Range to Last-Modified.
        assertTrue(ranges.get(0), ranges.get(0).matches("bytes=\\d+- \"v1\" Tue, 14 Nov 2023 22:13:20 GMT"));
        // The resumed task reports the bytes already on disk as its start.
        assertTrue(r.startOffset > 0);
    }

    private File partial(String name) throws IOException {
        File file = target(name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A 300-byte partial file, so a resume asks for bytes=300-.
            out.write(new byte[300]);
        }
        return file;
    }

    @Test
    public void serverIgnoringOrRefusingTheRangeRestartsTheFile() throws Exception {
        // This server answers a range request with 200 and the whole body. The file must then hold
        // exactly BODY, not the old 300 bytes followed by BODY.
        String url = serve("/norange", ex -> reply(ex, 200, BODY));
        File file = partial("norange.bin");
        Recorder r = new Recorder();
        NetworkThreadHelper.getInstance().commonGet(context, 1, url, "ua", file.getPath(), BODY.length, r);
        r.await();
        assertEquals(200, r.status);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

        // 416: the partial file is dropped and the retry asks for the whole file
        String refused = serve("/refused", ex -> {
            ranges.add(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            reply(ex, ex.getRequestHeaders().getFirst("Range") == null ? 200 : 416,
                    ex.getRequestHeaders().getFirst("Range") == null ? BODY : new byte[0]);
        });
        file = partial("refused.bin");
        Recorder again = new Recorder();
        NetworkThreadHelper.getInstance().commonGet(context, 1, refused, "ua", file.getPath(), BODY.length, again);
        assertEquals(200, again.await().status);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // One range attempt, then the retry without Range, which is recorded as "null".
        assertEquals(Arrays.asList("bytes=300-", "null"), ranges);
    }

    @Test
    public void gzipFileDownloadIsCheckedAgainstItsDecodedSize() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(BODY);
        }
        String url = serve("/gz", ex -> {
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            reply(ex, 200, zipped.toByteArray());
        });
        File file = target("gz.bin");
        Recorder r = new Recorder();
        // The expected size passed is the decoded length, not the compressed length.
        NetworkThreadHelper.getInstance().commonGet(context, 1, url, "ua", file.getPath(), BODY.length, r);
        r.await();
        assertEquals(200, r.status);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cappedDownloadKeepsToItsBandwidthAndCanBeCancelled() throws Exception {
        String url = serve("/capped", rangeHandler());
        Recorder r = new Recorder();
        long start = System.currentTimeMillis();
        NetworkThreadHelper.getInstance().commonGet(context, 1, url, "ua", target("capped.bin").getPath(),
                BODY.length, r, true, 20000);
        r.await();
        long took = System.currentTimeMillis() - start;
        assertEquals(200, r.status);
        // 10000 bytes at 20000 bytes a second take half a second
        assertTrue(String.valueOf(took), took >= 450 && took < 5000);

        Recorder c = new Recorder();
        IDownloadController task = NetworkThreadHelper.getInstance().commonGet(context, 1, url, "ua",
                target("cancel.bin").getPath(), BODY.length, c, false, 10000);
        // The task is cancelled at once; a cancelled task ends with status 600.
        task.cancelTask();
        assertEquals(600, c.await().status);
    }

    @Test
    public void errorStatusesEndTheTask() throws Exception {
        String missing = serve("/missing", ex -> reply(ex, 404, new byte[0]));
        Recorder notFound = new Recorder();
        NetworkThreadHelper.getInstance().commonGet(context, 1, missing, notFound);
        // A 404 ends the task with status 9.
        assertEquals(9, notFound.await().status);

        File file = target("nosize.bin");
        Recorder noSize = new Recorder();
        // An expected size of 0 ends the task with 492.
        NetworkThreadHelper.getInstance().commonGet(context, 1, base + "/x", "ua", file.getPath(), 0, noSize);
        assertEquals(492, noSize.await().status);

        // Clears the active network for the rest of the test, so this check has to come last.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Recorder offline = new Recorder();
        NetworkThreadHelper.getInstance().commonGet(context, 1, missing, offline);
        assertEquals(195, offline.await().status);
    }

    @Test
    public void postRedirectsAreFollowedAndCountedForEachPost() throws Exception {
        final List<byte[]> landed = Collections.synchronizedList(new ArrayList<byte[]>());
        serve("/landing", ex -> {
            landed.add(readAll(ex.getRequestBody()));
            reply(ex, 200, new byte[0]);
        });
        String once = serve("/once", ex -> {
            ex.getResponseHeaders().add("Location", "/landing");
            reply(ex, 302, new byte[0]);
        });
        // The redirected POST keeps its body, so /landing receives c=3.
        assertEquals(200, NetworkThreadHelper.getInstance().commonPost(context, 1, once, "c=3".getBytes("UTF-8"), null, "ua"));
        assertEquals("c=3", new String(landed.get(0), "UTF-8"));

        // a loop uses up the retries first (497); the next post of the URL counts its redirects
        // afresh
        final boolean[] looping = {true};
        String loop = serve("/loop", ex -> {
            ex.getResponseHeaders().add("Location", looping[0] ? "/loop" : "/hop");
            reply(ex, 302, new byte[0]);
        });
        serve("/hop", ex -> {
            ex.getResponseHeaders().add("Location", "/landing");
            reply(ex, 302, new byte[0]);
        });
        // /loop redirects to itself until the redirect retries run out, giving 497.
        assertEquals(497, NetworkThreadHelper.getInstance().commonPost(context, 1, loop, new byte[1], null, "ua"));
        looping[0] = false;
        // The same URL now goes /loop to /hop to /landing. It succeeds only if the count from the
        // earlier post was not carried over.
        assertEquals(200, NetworkThreadHelper.getInstance().commonPost(context, 1, loop, new byte[1], null, "ua"));
    }

    @Test
    public void postSendsBodyAndHandsBackReply() throws Exception {
        final List<byte[]> got = Collections.synchronizedList(new ArrayList<byte[]>());
        String url = serve("/post", ex -> {
            got.add(readAll(ex.getRequestBody()));
            // Echoing X-Sign shows that the extra headers reach the server.
            reply(ex, 200, ("ok:" + ex.getRequestHeaders().getFirst("X-Sign")).getBytes("UTF-8"));
        });
        Map<String, String> extra = Collections.singletonMap("X-Sign", "s1");
        assertEquals(200, NetworkThreadHelper.getInstance().commonPost(context, 1, url, "a=1".getBytes("UTF-8"), extra, "ua"));
        assertEquals("a=1", new String(got.get(0), "UTF-8"));

        Recorder r = new Recorder();
        // The callback form hands the reply body back through onTaskEnd.
        NetworkThreadHelper.getInstance().commonPost(context, 1, url, "b=2".getBytes("UTF-8"), null, null, extra, r);
        assertEquals("ok:s1", new String(r.await().result, "UTF-8"));

        String bad = serve("/bad", ex -> reply(ex, 400, new byte[0]));
        // A 400 on a post also gives status 9.
        assertEquals(9, NetworkThreadHelper.getInstance().commonPost(context, 1, bad, new byte[1], null, "ua"));
    }
}
