/*
 * Loads the system build.prop, found under the Android root directory, into a Properties object
 * once at construction and offers read-only queries over it. If opening the file fails, the
 * constructor throws, and so does newInstance. If reading fails after the file is open, the error
 * is logged when debug logging is on and is not rethrown, so the instance may hold few or no
 * entries.
 */
package com.daldato.outerads.utils;

import android.os.Environment;

import com.duapps.ad.base.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Methods for reading the build.prop file on Android devices.
 */
public class BuildProperties {
    /**
     * Filled only by the constructor; no method in this class writes to it afterwards.
     */
    private final Properties properties;

    private BuildProperties() throws IOException {
        properties = new Properties();
        File file = new File(Environment.getRootDirectory(), "build.prop");
        FileInputStream fis = new FileInputStream(file);
        try {
            properties.load(fis);
        } catch (IOException e) {
            if (LogHelper.DEBUG) {
                LogHelper.e("BuildProperties", "Load BuildProperties Exception: ", e);
            }
        } finally {
            // Runs whether or not load failed, so the stream is closed on both paths; a failure in
            // close itself propagates from the constructor as IOException.
            fis.close();
        }
    }

    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    public Set<Map.Entry<Object, Object>> entrySet() {
        return properties.entrySet();
    }

    /**
     * Returns defValue when the key is absent, including when loading failed and the properties
     * are empty.
     */
    public String getProperty(String key, String defValue) {
        return properties.getProperty(key, defValue);
    }


    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public int size() {
        return properties.size();
    }

    public Collection<Object> values() {
        return properties.values();
    }
}
