/*
 * A static facade over one SharedPreferences instance shared by the package. setPrefs must run
 * before any getter or putter is called; otherwise getPrefs logs an error and throws
 * IllegalStateException.
 */
package com.duapps.ad.cache;

import android.content.SharedPreferences;
import android.util.Log;

public class PrefsStore {
    
    private static final String TAG = PrefsStore.class.getSimpleName();
    
    private static SharedPreferences prefs = null;
    
    
    /**
     * A missing key yields level 3.
     */
    public static int getLogLevel() {
        
        return getInt("key_vsdk_log_pt", 3);
    }
    
    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }
    
    /**
     * A key that was never stored reads as 0.
     */
    public static long getLong(String key) {
        return getPrefs().getLong(key, 0);
    }
    
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            Log.e("ERROR", "DuVideoAdSDK "
                    + "" 
                    + " is not initialized!");
            Log.e("ERROR", "DuVideoAdSDK "
                    + "" 
                    + " is not initialized!");
            throw new IllegalStateException("DuVideoAd is not initialized!");
        }
        return prefs;
    }
    
    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }
    
    static void setPrefs(SharedPreferences prefs) {
        PrefsStore.prefs = prefs;
    }
    
    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a get
     * that follows sees the new value.
     */
    public static void putLong(String key, long value){
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong(key, value);
        edit.apply();
    }
    
    public static void putString(String key,String value){
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(key, value);
        edit.apply();
    }
    
    public static void putBoolean(String key,boolean value){
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putBoolean(key, value);
        edit.apply();
    }
    
    /**
     * A key that was never stored reads as true, not false.
     */
    public static boolean getBoolean(String key){
        return getPrefs().getBoolean(key,true);
    }
}
