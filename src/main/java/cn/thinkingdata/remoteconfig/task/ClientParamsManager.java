/*
 * Holds one JSON object of client params for the whole process. init binds the preferences file,
 * loadParams reads it once, and saveParams writes params back; tasks call loadParams, change
 * params, then saveParams, all while holding paramsLock.
 */
package cn.thinkingdata.remoteconfig.task;

import android.content.Context;
import android.content.SharedPreferences;

import cn.thinkingdata.remoteconfig.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 客户端参数，全局一份，持久化到 SharedPreferences
 */
public final class ClientParamsManager {
    private static final ClientParamsManager INSTANCE = new ClientParamsManager();
    public final Object paramsLock = new Object();
    public JSONObject params = new JSONObject();
    private SharedPreferences preferences;
    private boolean loaded;

    public static ClientParamsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        synchronized (paramsLock) {
            // Only the first context is used; later calls keep the preferences already bound.
            if (preferences == null) {
                preferences = context.getApplicationContext().getSharedPreferences("td_rc_client_params", Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * Reads the stored params once, after init; params set before that are kept over the stored
     * ones. Call with paramsLock held.
     */
    public void loadParams() {
        // Before init this returns without setting loaded, so a call after init still reads
        // storage.
        if (loaded || preferences == null) {
            return;
        }
        // Set before reading, so a read that fails is not attempted again.
        loaded = true;
        try {
            JSONObject stored = new JSONObject(preferences.getString("params", "{}"));
            JsonUtils.copyJsonInto(params, stored);
            params = stored;
            saveParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Call with paramsLock held. */
    public void saveParams() {
        if (preferences != null) {
            // apply writes to disk asynchronously while the in-memory preferences update at once.
            preferences.edit().putString("params", params.toString()).apply();
        }
    }
}
