// Stand-in for MMKV (com.tencent.mmkv.MMKV): a real key-value store, one properties file per id under
// the app's files dir, written through on every change.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    private static File rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        synchronized (instances) {
            rootDir = dir;
        }
        return dir.getAbsolutePath();
    }

    /** No native library is needed here, so the loader is not asked for one. */
    public static String initialize(Context context, LibLoader loader) {
        return initialize(context);
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    public static MMKV mmkvWithID(String mmapID) {
        synchronized (instances) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV kv = instances.get(mmapID);
            if (kv == null) {
                kv = new MMKV(new File(rootDir, mmapID));
                instances.put(mmapID, kv);
            }
            return kv;
        }
    }

    public synchronized String[] allKeys() {
        return values.stringPropertyNames().toArray(new String[0]);
    }

    public synchronized String decodeString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public synchronized boolean encode(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        return save();
    }

    public synchronized void removeValueForKey(String key) {
        values.remove(key);
        save();
    }

    public String getString(String key, String defValue) {
        return decodeString(key, defValue);
    }

    /**
     * Parses the stored text as a decimal number, so a value written with encode(key, String) such
     * as "42" reads back as 42; MMKV keeps typed bytes and does not convert text this way.
     */
    public synchronized long getLong(String key, long defValue) {
        try {
            String value = values.getProperty(key);
            return value == null ? defValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Rewrites the whole properties file on each change, where MMKV appends to a memory-mapped
     * file.
     */
    private boolean save() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
