// Stand-in for the ThinkingData core SDK's device preset properties (AAR-only library).
package cn.thinkingdata.core.preset;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class TDPresetModel {
    private static TDPresetModel instance;
    private final Context context;

    private TDPresetModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TDPresetModel getInstance(Context context) {
        if (instance == null) {
            instance = new TDPresetModel(context);
        }
        return instance;
    }

    public Map<String, Object> getPresetProperties() {
        Map<String, Object> map = new HashMap<>();
        // Always empty here, whereas the SDK reports the SIM operator's name.
        map.put("#carrier", "");
        map.put("#os", "Android");
        map.put("#bundle_id", context.getPackageName());
        map.put("#device_model", Build.MODEL);
        map.put("#system_language", Locale.getDefault().getLanguage());
        map.put("#simulator", Build.FINGERPRINT != null && Build.FINGERPRINT.contains("generic"));
        map.put("#manufacturer", Build.MANUFACTURER);
        map.put("#os_version", Build.VERSION.RELEASE);
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        map.put("#app_version", appVersion);
        map.put("#device_type", "Phone");
        return map;
    }

    public String getCurrentNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NULL";
        }
        // Any connection other than Wi-Fi is reported as "4G", whereas the SDK tells apart 2G, 3G,
        // 4G and 5G from the mobile network type.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "4G";
    }

    /** A random id kept in the app's preferences. */
    public synchronized String getDeviceId() {
        SharedPreferences sp = context.getSharedPreferences("td_core_preset", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
