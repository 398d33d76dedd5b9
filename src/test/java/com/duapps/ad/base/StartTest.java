package com.duapps.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duapps.ad.UnityApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appFromManifestReadsAssetsConfig() throws Exception {
        // No setup runs in this test: the manifest's application starts the SDK on its own.
        assertTrue(RuntimeEnvironment.getApplication() instanceof UnityApp);
        JSONObject config = DuAdNetwork.getConfig();
        assertEquals(10001, config.getJSONArray("native").getJSONObject(0).getInt("pid"));
        // No test backend is set here, so the base URL is the one read from the assets config.
        assertEquals("http://127.0.0.1:8765", DuAdNetwork.getBaseUrl());
    }
}
