package com.duapps.ad;

import static com.duapps.ad.Sdk.ad;
import static com.duapps.ad.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.duapps.ad.stub.StubBackend;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Each test serves its own ads for slot SID and counts load results through cacheListener.
 */
@RunWith(RobolectricTestRunner.class)
public class AdListsTest {
    private static final int SID = 888;

    private Application app;
    private StubBackend backend;
    private int loaded;
    private int failed;

    private final AdCacheListener cacheListener = new AdCacheListener() {
        @Override
        public void onAdsLoaded() {
            loaded++;
        }

        @Override
        public void onLoadFailed() {
            failed++;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Sdk.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Ad i gets id 100 + i, title "Ad i" and package "com.ad" + i.
     */
    private JSONArray ads(int from, int to) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = from; i <= to; i++) {
            list.put(ad(100 + i, "Ad " + i, "com.ad" + i, backend.baseUrl()));
        }
        return list;
    }

    @Test
    public void pagedListLoadsPagesUntilTheLast() throws Exception {
        backend.setAds(SID, ads(1, 25));
        AdCacheManager manager = new AdCacheManager(SID, app, cacheListener);
        manager.loadAds(1);
        await(() -> loaded == 1);
        // A page holds 20 ads, so the 25 served split into a page of 20 and a page of 5.
        assertEquals(20, manager.countAvailable());
        assertTrue(manager.hasMoreAds());
        List<NativeAd> first = manager.takeAds();
        assertEquals(20, first.size());
        assertEquals("Ad 1", first.get(0).getAdTitle());

        manager.loadAds(2);
        await(() -> loaded == 2);
        assertEquals("Ad 21", manager.takeAds().get(0).getAdTitle());
        // Page 2 holds the last 5, so no more pages remain.
        assertFalse(manager.hasMoreAds());
        manager.release();
    }

    @Test
    public void pagedListDropsInstalledAppsAndReportsFailures() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.ad2";
        shadowOf(app.getPackageManager()).installPackage(installed);
        backend.setAds(SID, ads(1, 3));
        AdCacheManager manager = new AdCacheManager(SID, app, cacheListener);
        manager.loadAds(1);
        await(() -> loaded == 1);
        // com.ad2 is installed, so 3 served ads leave 2.
        assertEquals(2, manager.countAvailable());

        // a page of only installed apps is a failed load
        backend.setAds(SID, ads(2, 2));
        manager.loadAds(1);
        await(() -> failed == 1);

        // an answer that is no ad list
        DuAdNetwork.setBaseUrl(backend.baseUrl() + "/none");
        manager.loadAds(1);
        await(() -> failed == 2);
    }

    @Test
    public void downloadListKeepsUpToItsLimit() throws Exception {
        backend.setAds(SID, ads(1, 1));
        // The last argument caps the list at 3 ads.
        DownloadAdsManager manager = new DownloadAdsManager(app, SID, 1000000000L, 3);
        manager.refresh();
        await(() -> manager.getValidCount() == 1);
        backend.setAds(SID, ads(1, 5));
        manager.refresh();
        await(() -> manager.getValidCount() == 3);
        List<NativeAd> ads = manager.getNativeAds();
        // Of the 5 served, the first 3 are kept in their served order.
        assertEquals("Ad 3", ads.get(2).getAdTitle());
        assertEquals(3, manager.getNativeAds().size());
        manager.release();
    }

    @Test
    public void nativeAdListArrivesOrFails() throws Exception {
        backend.setAds(SID, ads(1, 4));
        DuNativeAdsManager manager = new DuNativeAdsManager(app, SID, 20);
        final Object[] result = new Object[1];
        manager.setListener(new AdListArrivalListener() {
            @Override
            public void onAdLoaded(List<NativeAd> ads) {
                result[0] = ads;
            }

            @Override
            public void onAdError(AdError error) {
                result[0] = error;
            }
        });
        manager.load();
        await(() -> result[0] != null);
        assertEquals(4, ((List<?>) result[0]).size());

        result[0] = null;
        // With no active network, the load fails with NETWORK_ERROR.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        manager.load();
        await(() -> result[0] != null);
        assertSame(AdError.NETWORK_ERROR, result[0]);
    }
}
