/*
 * Holds per-channel settings for one ad slot, parsed from the JSON string AdConfig returns for
 * that sid, and answers two per-channel questions from them. loadConfig expects an object with an
 * int sid field and a config string that itself holds a JSON object keyed by channel name. An
 * empty string or any parse failure yields a default instance for which both questions answer
 * true.
 */
package com.duapps.ad.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ChannelConfig {

    private Map<String, JSONObject> configs;
    private List<String> keys;
    private int sid;
    /**
     * 为 true 时表示未加载到配置，使用默认值
     */
    public boolean useDefault = false;

    ChannelConfig(int sid) {
        configs = new HashMap<String, JSONObject>();
        keys = new LinkedList<String>();
        this.sid = sid;
        // Default instance: isForce and needsConnectEvidence return true for every channel without
        // reading configs.
        useDefault = true;
    }

    private ChannelConfig(int sid, JSONObject channels) {
        configs = new HashMap<String, JSONObject>();
        keys = new LinkedList<String>();
        this.sid = sid;
        JSONObject c;
        for (Iterator<String> it = channels.keys(); it.hasNext(); ) {
            String key = it.next();
            keys.add(key);
            c = channels.optJSONObject(key);
            configs.put(key, c);
        }

    }

    public static ChannelConfig loadConfig(int sid) {
        String json;
        try {
            json = AdConfig.getVideoConfig(sid);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                // The sid stored in the JSON replaces the argument; a missing sid field gives 0.
                int tempSid = jsonObject.optInt("sid");
                String config = jsonObject.optString("config");
                JSONObject configJson = new JSONObject(config);
                return new ChannelConfig(tempSid, configJson);
            }
        } catch (Exception e) {
            e.getMessage();
            AdConfig.isLogEnabled();
        }
        return new ChannelConfig(sid);
    }

    public final boolean isForce(String channel) {
        if (useDefault) {
            return true;
        }
        try {
            JSONObject inner = configs.get(channel);
            if (inner == null) {
                return false;
            }
            return inner.optInt("force", 0) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean needsConnectEvidence(String channel) {
        if (useDefault) {
            return true;
        }
        try {
            JSONObject inner = configs.get(channel);
            if (inner == null) {
                return true;
            }
            // A channel present with no connectEvi field counts as "all" and returns false, while
            // an absent channel returns true; e.g. {"force":1,"connectEvi":"all"} gives isForce
            // true and needsConnectEvidence false.
            return !"all".equals(inner.optString("connectEvi", "all"));
        } catch (Exception e) {
            return true;
        }
    }
}
