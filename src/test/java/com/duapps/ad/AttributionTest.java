package com.duapps.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Base64;

import com.duapps.ad.base.ThreadPool;
import com.duapps.ad.stub.StubBackend;
import com.facebook.applinks.AppLinkData;
import com.ipl.iplclient.basic.IPLLib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Robolectric tests for the attribution reports that go to the stub backend's "/report" endpoint,
 * each checked after it is decrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private Application app;
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before the singleton reset and onCreate, so the application's start sees it.
        Sdk.device(app);
        // The start again, on a store of this test's application.
        Sdk.resetSingletons(AppStatus.class);
        // Called by hand after the reset, so the start's work runs on the fresh singletons.
        app.onCreate();
        backend = Sdk.backend();
    }

    @After
    public void tearDown() {
        // Each test starts its own backend, so each one stops it here.
        backend.stop();
    }

    /** The reports' JSON: "c" is the hex AES text of it under the key "b" carries. */
    private List<JSONObject> reports(int count) throws Exception {
        // Waits for at least count reports but decodes every one that has come, so the list can be
        // longer than count. reports(0) returns at once.
        Sdk.await(() -> backend.requests("/report").size() >= count);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (StubBackend.Request r : backend.requests("/report")) {
            assertEquals("stype=ipl_ua", r.query);
            JSONObject payload = new JSONObject(r.body);
            String hex = payload.getString("c");
            // Two hex digits per byte: "0a1f" gives the 2 bytes 0x0a and 0x1f.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Flag 0 is Base64.DEFAULT. The key comes from the same payload as the text it opens.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(payload.getString("b"), 0), "AES"));
            JSONObject json = new JSONObject(new String(cipher.doFinal(bytes), "UTF-8"));
            // Every report, whatever its kind, must carry this version.
            assertEquals("2.4.0.1", json.getString("v"));
            out.add(json);
        }
        return out;
    }

    private IplReporter reporter() {
        IPLLib.c config = new IPLLib.c();
        config.g = backend.baseUrl();
        return new IplReporter(app, config);
    }

    @Test
    public void referrerHasTheOrganicStateAndIdsReported() throws Exception {
        // The receiver only runs once the main looper is idled on the next line.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_medium=cpi"));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject org = null;
        JSONObject token = null;
        // the referrer itself, the organic state and the ids
        for (JSONObject json : reports(3)) {
            // The last report with the key wins. If none has it, org stays null and the assertion
            // below throws.
            org = json.has("ipl_org") ? json : org;
            token = json.has("ipl_tk") ? json.getJSONObject("ipl_tk") : token;
        }
        assertEquals("notorg", org.getString("ipl_org"));
        assertEquals("android-1", token.getString("aid"));
        // ntk must be the ByteCodec encoding of the MD5 digest of the aid's UTF-8 bytes.
        assertEquals(new String(ByteCodec.encode(java.security.MessageDigest.getInstance("MD5")
                .digest("android-1".getBytes("UTF-8")))), token.getString("ntk"));
        assertEquals("", token.getString("gid"));
        assertEquals(PackageStats.getInstallTime(app), token.getLong("it"));
    }

    @Test
    public void deviceReportGoesOutAsStringsAndIsCounted() throws Exception {
        AppStatus status = AppStatus.getInstance(app);
        // The referrer is stored before the device report so that it shows up as p_ref.
        status.saveReferrerInfo(status.buildReferrerInfo("utm_source=net"));
        // Sticky, so the battery state can still be read after the broadcast. Level 37 of scale 50
        // is reported as "74" percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));

        AppInfoHelper.reportDeviceInfoAsync(app);

        JSONObject info = reports(1).get(0).getJSONObject("ipl_afc");
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            // Every value in ipl_afc goes out as a string, numbers included.
            assertTrue(info.get(keys.next()) instanceof String);
        }
        assertEquals("utm_source=net", info.getString("p_ref"));
        assertEquals("1", info.getString("cnt_lnch"));
        assertEquals(String.valueOf(app.getApplicationInfo().targetSdkVersion), info.getString("osv_tg"));
        assertEquals("android-1", info.getString("i_a"));
        assertEquals("74", info.getString("ba_l"));
        assertEquals("AC", info.getString("ba_p"));
        assertEquals("-1", info.getString("s_lgai"));
        // The count goes up after the report is sent, so it is awaited rather than read at once.
        Sdk.await(() -> status.getAfCount() == 1);
    }

    @Test
    public void installSnapshotWaitsForReferrerAndDeepLinkThenIsReported() throws Exception {
        AppStatus status = AppStatus.getInstance(app);
        IPLLib.ClientInfo client = new IPLLib.ClientInfo();
        client.sign = "sig";
        client.launchChannel = "lc1";
        status.saveReferrerInfo(status.buildReferrerInfo("first"));
        // With only a referrer and no deep link there is no snapshot yet.
        assertNull(status.getInstallInfo(client));
        status.saveDeeplink("app://open");
        status.saveReferrerInfo(status.buildReferrerInfo("second"));
        InstallInfo info = status.getInstallInfo(client);
        // The second referrer does not replace the first in the snapshot.
        assertEquals("first", info.getReferrer());

        IplReporter reporter = reporter();
        // The library reports off the main thread, where the advertising id can be read.
        ThreadPool.getInstance().execute(() -> reporter.reportInstallInfo(info));

        JSONObject sent = new JSONObject(reports(1).get(0).getString("ipl_install_info"));
        assertEquals("first", sent.getString("referrer"));
        assertEquals("app://open", sent.getString("deep_link"));
        assertEquals("lc1", sent.getString("lc"));
        assertEquals("sig", sent.getString("sign"));
        assertEquals("android-1", sent.getString("aid"));
        assertEquals("", sent.getString("installer"));
    }

    /** The first report that has the key, once one has come. */
    private JSONObject report(String key) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals.
        JSONObject[] found = new JSONObject[1];
        Sdk.await(() -> {
            // reports(0) does not wait. The outer await repeats the scan, and the first match
            // found is kept across scans.
            for (JSONObject json : reports(0)) {
                found[0] = found[0] == null && json.has(key) ? json : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void referrerAndDeferredLinkAreStoredAndReported() throws Exception {
        String link = "carloop://track/desert?promo=7";
        String referrer = "utm_source=rally_net&utm_medium=cpi&utm_campaign=desert7";
        // The applinks fill is keyed by this app's package name, which DeferredAppLinkProvider
        // asks for.
        backend.setFill("applinks", app.getPackageName(), new JSONArray().put(new JSONObject().put("target_url", link)));
        // the start's library init finds the deferred link; then the referrer arrives
        IPLLib.init(app, reporter(), new DeferredAppLinkProvider());
        // The referrer arrives only after init, so the install info must combine both whatever the
        // order.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(referrer, report("ipl_install_referrer").getString("ipl_install_referrer"));
        JSONObject installInfo = new JSONObject(report("ipl_install_info").getString("ipl_install_info"));
        assertEquals(referrer, installInfo.getString("referrer"));
        assertEquals(link, installInfo.getString("deep_link"));

        AppInfoHelper.reportDeviceInfoAsync(app);
        JSONObject device = report("ipl_afc").getJSONObject("ipl_afc");
        assertEquals(referrer, device.getString("p_ref"));
        assertEquals(link, device.getString("p_dl"));
    }

    @Test
    public void activeLevelsBelowSixAlsoReportStartAndAlive() throws Exception {
        IplReporter reporter = reporter();
        reporter.reportActive(ActiveLevel.LEVEL_6);
        // LEVEL_6 sends exactly one report, so get(0) is its own.
        assertEquals("LEVEL_6", reports(1).get(0).getString("ipl_active"));

        reporter.reportActive(ActiveLevel.LEVEL_1);
        List<String> keys = new ArrayList<String>();
        // Four in all: the earlier LEVEL_6 report plus at least three from LEVEL_1, among them
        // ipl_start and ipl_alive.
        for (JSONObject json : reports(4)) {
            keys.add(firstIplKey(json));
        }
        assertTrue(keys.contains("ipl_start"));
        assertTrue(keys.contains("ipl_alive"));
    }

    /**
     * Returns the first key in iteration order that starts with "ipl_", or null if there is none.
     */
    private static String firstIplKey(JSONObject json) {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("ipl_")) {
                return key;
            }
        }
        return null;
    }

    @Test
    public void deferredLinkComesFromFacebookUnlessDisabled() throws Exception {
        backend.setFill("applinks", "fb1", new JSONArray().put(new JSONObject().put("target_url", "app://promo")));
        List<String> links = new ArrayList<String>();
        // String.valueOf turns a null target URI into "null" instead of throwing.
        AppLinkData.CompletionHandler handler = data -> links.add(String.valueOf(data.getTargetUri()));

        new DeferredAppLinkProvider().fetchDeferredLink(app, "fb1", handler);
        // The flag is static. It is restored in finally so that later tests see it enabled.
        LogConfig.deferredLinkEnabled = false;
        try {
            new DeferredAppLinkProvider().fetchDeferredLink(app, "fb1", handler);
        } finally {
            LogConfig.deferredLinkEnabled = true;
        }
        // Only the enabled call reaches the handler.
        assertEquals(1, links.size());
        assertEquals("app://promo", links.get(0));
    }
}
