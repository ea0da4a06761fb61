/*
 * Collects device facts for tracking: a persistent device id chosen from IMEI, OAID or Android ID,
 * a BI id, build and network details, public and local IP addresses, and an emulator verdict.
 * Resolved values are cached in fields of the lazily created singleton, and the device id, its
 * type, the BI id and the emulator verdict are also written through Utils under fixed keys so
 * later runs reuse them instead of reading the device again. DataManager assigns _oaid directly,
 * so the OAID choice depends on init running before the first device id lookup.
 */
package com.m2.motutracking.mgr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONObject;

public class DeviceInfoManager {

    private static final String TAG = "DeviceInfoManager";
    private static DeviceInfoManager mDeviceInfoManager;
    /**
     * Keys under which values are persisted via Utils; renaming one orphans values saved by
     * earlier runs.
     */
    private final String KEY_DEVICE_ID = "m2_track_device_id";
    private final String KEY_DEVICE_ID_TYPE = "m2_track_device_id_type";
    private final String KEY_BI_DEVICE_ID = "m2_bi_device_id";
    private final String KEY_STR_IS_SIMULATOR = "m2_track_str_is_simulator";
    private String _deviceId;
    private String _deviceIdType;
    private String _imei;
    /**
     * Public so DataManager can assign it at init; read back only through getOAID.
     */
    public String _oaid;
    private String _androidId;
    private String _biDeviceId;

    public static DeviceInfoManager getInstance() {
        if (mDeviceInfoManager == null) {
            mDeviceInfoManager = new DeviceInfoManager();
        }
        return mDeviceInfoManager;
    }

    /**
     * A null _deviceId means not yet resolved; readDeviceId always leaves a non-null value, so the
     * lookup runs at most once per instance.
     */
    public String getDeviceId(Context context) {
        if (_deviceId == null) {
            readDeviceId(context);
        }
        return _deviceId;
    }

    /**
     * Null or empty input leaves both the in-memory and the stored BI id untouched, so a
     * previously saved id survives.
     */
    public void setBiDeviceId(Context context, String biDeviceId) {
        if (biDeviceId == null || biDeviceId.isEmpty()) {
            return;
        }
        Log.i(TAG, "setBiDeviceId");
        _biDeviceId = biDeviceId;
        Utils.putString(context, KEY_BI_DEVICE_ID, biDeviceId);
    }

    /**
     * Resolution order is memory, then the stored value, then the Android ID, which is also stored
     * so later runs take the stored branch; a non-empty stored value always wins over the Android
     * ID.
     */
    public String getBiDeviceId(Context context) {
        if (_biDeviceId == null) {
            Log.i(TAG, "biDeviceId is not set");
            String biDeviceId = Utils.getString(context, KEY_BI_DEVICE_ID, "");
            if (!biDeviceId.isEmpty()) {
                _biDeviceId = biDeviceId;
                Log.i(TAG, "use cached bi id:" + _biDeviceId);
                return _biDeviceId;
            } else {
                _biDeviceId = getAndroidID(context);
                Utils.putString(context, KEY_BI_DEVICE_ID, _biDeviceId);
            }
        }
        return _biDeviceId;
    }

    /**
     * A stored id wins, together with its stored type. Otherwise the result is always saved,
     * including an empty id, and because an empty stored id counts as missing the whole chain runs
     * again on the next fresh run.
     */
    public String readDeviceId(Context context) {
        String cacheId = Utils.getString(context, KEY_DEVICE_ID, "");
        if (!cacheId.isEmpty()) {
            _deviceId = cacheId;
            _deviceIdType = Utils.getString(context, KEY_DEVICE_ID_TYPE, "");
            Log.i(TAG, "use cached id:" + _deviceId + " type:" + _deviceIdType);
            return _deviceId;
        }
        String imei = getIMEI(context);
        _deviceIdType = "imei";
        // Each rejection moves to the next source and overwrites the type; e.g. an empty IMEI and
        // an OAID starting with eight zeros both fail, so a non-empty Android ID is kept with type
        // androidid, and if that fails too the id is empty with type none.
        if (isWrongDeviceId(imei)) {
            imei = getOAID();
            _deviceIdType = "oaid";
            if (isWrongDeviceId(imei)) {
                imei = getAndroidID(context);
                _deviceIdType = "androidid";
                if (isWrongDeviceId(imei)) {
                    imei = "";
                    _deviceIdType = "none";
                }
            }
        }
        _deviceId = imei;
        saveDeviceId(context);
        return _deviceId;
    }

    public void saveDeviceId(Context context) {
        Utils.putString(context, KEY_DEVICE_ID, _deviceId);
        Utils.putString(context, KEY_DEVICE_ID_TYPE, _deviceIdType);
    }

    /**
     * Rejects null, empty, a lone "0" and anything starting with eight zeros, which includes any
     * all-zero id of eight or more digits.
     */
    private boolean isWrongDeviceId(String imei) {
        if (imei == null || imei.equals("") || imei.equals("0") || imei.startsWith("00000000")) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the id first if needed so the type comes from the same lookup.
     */
    public String getDeviceIdType(Context context) {
        if (_deviceId == null) {
            readDeviceId(context);
        }
        return _deviceIdType;
    }

    /** 获取IMEI */
    public String getIMEI(Context context) {

        // The first result, even an empty one, is cached, so the telephony lookup runs once; a
        // null id or any exception becomes an empty string.
        if (_imei != null) {
            return _imei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            _imei = tm.getDeviceId();
            if(_imei == null)
                _imei = "";
            System.out.println("_imei = " + _imei);
        } catch (Exception e) {
            System.out.println("error at getIMEI");
            _imei = "";
        }
        return _imei;
    }

    /** 获取OAID */
    public String getOAID() {

        return _oaid;
    }

    /** 获取AndroidID */
    public String getAndroidID(Context context) {

        // Cached once read; unlike getIMEI, a null from Settings is kept as null, so the lookup
        // repeats on the next call.
        if (_androidId != null) {
            return _androidId;
        }
        try {
            _androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            System.out.println("_androidId = " + _androidId);
        } catch (Exception e) {
            System.out.println("error at getAndroidID");
            _androidId = "";
        }
        return _androidId;
    }


    /** 获取机型 */
    public String getModel() {
        return Build.MODEL;
    }
    /** 获取系统版本 */
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 获取硬件厂商 */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }




    /**
     * 获取当前屏幕的亮度，读取失败时返回-1
     */
    public int getScreenBrightness(Context context) {
        // Stays -1 when the setting is absent; otherwise the raw system setting value is returned.
        int nowBrightnessValue = -1;
        ContentResolver resolver = context.getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /** 获取UA信息 */
    public String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /** 获取外网IP */
    public void getOutNetIP(Context context) {
        // Runs the blocking lookup chain on a new thread and only prints the result; nothing
        // reaches the caller.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String outNetIP = getOutNetIP(context, 0);
                System.out.println("外网ip地址 " + outNetIP);
            }
        };
// 开启子线程
        new Thread(runnable).start();

    }

    /**
     * Endpoints tried in order by getOutNetIP(context, index); the index decides how each body is
     * parsed, so reordering them breaks parsing.
     */
    private String[] platforms = new String[]{
            "https://pv.sohu.com/cityjson",
            "https://pv.sohu.com/cityjson?ie=utf-8",
            "https://ip.chinaz.com/getip.aspx",
    };

    /**
     * Tries endpoint index and recurses with index + 1 on a non-200 status, an exception, or an
     * index with no parser; past the last endpoint it returns the local address from getIpAddress.
     * E.g. index 0 failing and index 1 succeeding returns the cip value from index 1, so at most
     * three requests precede the fallback.
     */
    public String getOutNetIP(Context context, int index) {
        InputStream inputStream;
        BufferedReader breader = null;
        StringBuilder response = null;
        String ipJsonString = null;
        HttpURLConnection conn = null;
        String ip = null;

        if (index >= platforms.length) {
            return getIpAddress(context);
        }
        try {
            URL url = new URL(platforms[index]);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");                //连接方式 POST GET
            conn.setReadTimeout(5000);                    //设置读取网络时间超时 单位毫秒
            conn.setConnectTimeout(5000);                //设置获取连接时间超时 单位是毫秒
            conn.setDoInput(true);
            conn.setUseCaches(false);                    //不使用缓存
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {    //获取数据成功
                inputStream = conn.getInputStream();
                breader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                response = new StringBuilder();
                String tmpStr = null;
                while ((tmpStr = breader.readLine()) != null) {
                    response.append(tmpStr);
                }
                breader.close();
                conn.disconnect();
                String result = response.toString();
                if (index == 0 || index == 1) {
                    // Endpoints 0 and 1 wrap JSON in other text, so the span from the first {
                    // through the first } is cut out before parsing; a body without braces throws
                    // and moves on to the next endpoint.
                    ipJsonString = result.substring(result.indexOf("{"), result.indexOf("}") + 1);
                    JSONObject jo = new JSONObject(ipJsonString);
                    String ip1 = jo.getString("cip");
                    return ip1;
                } else if (index == 2) {
                    // Endpoint 2 is parsed as a whole JSON object with an ip field.
                    ip = new JSONObject(result).getString("ip");
                    return ip;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            release(breader, conn);
            return getOutNetIP(context, index + 1);
        }
        release(breader, conn);
        return getOutNetIP(context, index + 1);
    }

    /**
     * Closes quietly; runs on each path that falls through to the next endpoint.
     */
    private void release(BufferedReader breader, HttpURLConnection conn) {
        try {
            if (breader != null) {
                breader.close();
            }
        } catch (Exception ignored) {
        }
        if (conn != null) {
            conn.disconnect();
        }
    }



    /**
     * Picks a local address by active network type: the first non-loopback IPv4 address of any
     * interface for mobile, the Wi-Fi connection address for Wi-Fi, and getLocalIp for Ethernet.
     * Returns null with no connected network, another type, no match or an exception.
     */
    public String getIpAddress(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            try {
                if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface networkInterface = en.nextElement();
                        for (Enumeration<InetAddress> enAddress = networkInterface.getInetAddresses(); enAddress.hasMoreElements(); ) {
                            InetAddress address = enAddress.nextElement();
                            if(!address.isLoopbackAddress()) {
                                if (address instanceof Inet4Address) {
                                    String ipAddress = address.getHostAddress();

                                    return ipAddress;
                                }
                            }
                        }
                    }
                } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    String ipAddress =intIP2StringIP(wm.getConnectionInfo().getIpAddress());

                    return ipAddress;
                } else if (ni.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    String ipAddress =getLocalIp();

                    return ipAddress;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Octets are taken from the low byte upward, the low byte becoming the first; e.g. 0x0101A8C0
     * gives 192.168.1.1.
     */
    private String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    private String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    // 非回送地址（127.0.0.1）
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "0.0.0.0";
    }

    /**
     * Returns the first IPv6 address on an up interface that doesn't start with fe80, ::1, :: or
     * fec0, compared in lower case, or an empty string; the :: check skips every address beginning
     * with two colons.
     */
    public String getIPv6Addresses(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.isUp()) { // 检查接口是否启用
                    List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                    for (InetAddress address : addresses) {
                        if (address instanceof Inet6Address) { // 检查地址是否为IPv6
                            String ipv6Address = address.getHostAddress();

                            if (ipv6Address != null) {
                                if (ipv6Address.toLowerCase().startsWith("fe80")) {
                                    continue;
                                }
                                if (ipv6Address.toLowerCase().startsWith("::1")) {
                                    continue;
                                }
                                if (ipv6Address.toLowerCase().startsWith("::")) {
                                    continue;
                                }
                                if (ipv6Address.toLowerCase().startsWith("fec0")) {
                                    continue;
                                }
                                System.out.println("IPv6 Address: " + address.getHostAddress());
                                return address.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取设备的MAC地址，需要 android.permission.ACCESS_WIFI_STATE 权限
     *
     * @param context 应用上下文
     * @return MAC地址，如果无法获取则返回"unknown"
     */
    public String getMacAddress(Context context) {

        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();

                // Without the permission, after an exception, or with no connection info the
                // result is unknown; otherwise the system-reported value is returned as is.
                return info != null ? info.getMacAddress() : "unknown";
            }
        } catch (Exception e) {
            Log.e("----->" + "NetInfoManager", "getMacAddress0:" + e.toString());
        }
        return "unknown";


    }


    /**
     * Encodes the verdict as "1" or "0" using the context-free check, which shares the in-memory
     * flag with isEmulator(Context).
     */
    public String getSimulatorMark() {

        String simulator = "0";
        if (isEmulator()) {
            simulator = "1";
        }

        return simulator;

    }

    private boolean _hasGetEmulator = false;
    private boolean _isEmulator = false;

    /**
     * Whichever overload runs first sets _hasGetEmulator, and the other then returns the same
     * cached answer; this one never reads or writes the stored verdict.
     */
    public boolean isEmulator() {
        if (_hasGetEmulator) {
            return _isEmulator;
        }
        _hasGetEmulator = true;

        _isEmulator = readIsEmulator();
        return _isEmulator;
    }

    /**
     * Order is memory, then the stored string, then a fresh probe whose result is stored as true
     * or false. If the context-free overload ran first, its verdict is returned and nothing is
     * stored.
     */
    public boolean isEmulator(Context context) {
        if (_hasGetEmulator) {
            return _isEmulator;
        }
        _hasGetEmulator = true;

        String strSimulator = Utils.getString(context, KEY_STR_IS_SIMULATOR, "");
        if (strSimulator.isEmpty()) {
            _isEmulator = readIsEmulator();
            Utils.putString(context, KEY_STR_IS_SIMULATOR, Boolean.toString(_isEmulator));
        } else {
            Log.i(TAG, "use cached strSimulator:" + strSimulator);
            _isEmulator = Boolean.parseBoolean(strSimulator);
        }
        return _isEmulator;
    }

    private boolean readIsEmulator(){
        // Stops at the first positive probe; each probe treats errors as not an emulator.
        return mayOnEmulatorViaQEMU() || isEmulatorFromAbi() || detectBlueStacksSpecific();
    }

    /** 模拟器检测   */
    private boolean mayOnEmulatorViaQEMU() {
        String qemu = getProp("ro.kernel.qemu");
        if ("1".equals(qemu)) {
            return true;
        }
        return false;
    }

    /**
     * True only when the primary ABI property contains x86; a null or empty value from a failed
     * lookup counts as false.
     */
    private boolean isEmulatorFromAbi(){
        String value = getProp("ro.product.cpu.abi");
        if (value == null) {
            return false;
        }
        if (TextUtils.isEmpty(value) || !value.contains("x86")) {
            return false;
        }
        return true;
    }

    /**
     * Reads a system property by reflection on the hidden SystemProperties class; any failure,
     * such as the class or method being absent, yields null.
     */
    private String getProp(String property) {
        try {
            @SuppressLint("PrivateApi") Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            return (String) method.invoke(clazz, property);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean detectBlueStacksSpecific() {
        return detectBlueStacksByProcessName();
    }

    /** 通过进程名检测蓝叠  */
    private boolean detectBlueStacksByProcessName() {
        // Checks three sources in order, the process command line, the kernel version line and
        // each mount line, for a fixed marker in lower case; the mount check also matches the
        // shorter bst, so any mount line containing those letters counts. Any read error returns
        // false.
        try {
            // 读取模拟器进程名
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader("/proc/self/cmdline"));
            String cmdline = reader.readLine();
            reader.close();
            
            if (cmdline != null && cmdline.toLowerCase().contains("bluestacks")) {
                return true;
            }
            
            // 检查内核版本信息
            reader = new java.io.BufferedReader(new java.io.FileReader("/proc/version"));
            String version = reader.readLine();
            reader.close();
            
            if (version != null && version.toLowerCase().contains("bluestacks")) {
                return true;
            }
            
            // 检查模拟器特有的挂载点
            reader = new java.io.BufferedReader(new java.io.FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.toLowerCase().contains("bluestacks") || 
                    line.toLowerCase().contains("bst")) {
                    reader.close();
                    return true;
                }
            }
            reader.close();
            return false;
            
        } catch (Exception e) {
            return false;
        }
    }

}
