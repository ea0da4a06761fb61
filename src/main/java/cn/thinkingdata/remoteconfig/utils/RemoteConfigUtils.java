/*
 * Prepares and checks the network exchange for fetching remote configuration. copySettings
 * validates init settings into a copy. buildConfigRequest builds the request body from fetcher
 * state, preset device properties, analytics provider properties, the user identity and custom
 * parameters. parseFetchResponse turns the HTTP reply into a RemoteConfigResult: it checks a
 * SHA-256 signature from sha256Sign, computed over the timestamp header and the still-compressed
 * data, before unzipping the data. md5Digest and copyTasks are standalone helpers for salted
 * hashing and for copying task lists.
 */
package cn.thinkingdata.remoteconfig.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.core.network.TDNetResponse;
import cn.thinkingdata.core.preset.TDPresetModel;
import cn.thinkingdata.core.router.provider.IAnalyticsProvider;
import cn.thinkingdata.core.utils.MessageDigestUtils;
import cn.thinkingdata.core.utils.ZipUtils;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.core.RemoteConfigFetcher;
import cn.thinkingdata.remoteconfig.model.RemoteConfigResult;
import cn.thinkingdata.remoteconfig.task.ConfigTask;
import cn.thinkingdata.remoteconfig.user.UserIdentity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * config sdk 相关的 util
 */
public final class RemoteConfigUtils {

    /**
     * 拷贝一份 init 配置，并校验 appId 和 serverUrl
     *
     * @param settings 配置
     * @return config
     */
    public static TDRemoteConfigSettings copySettings(TDRemoteConfigSettings settings) {
        // Returns null both for a null input and when appId or serverUrl is empty, so callers must
        // treat null as rejected settings.
        if (settings == null) {
            return null;
        }
        TDRemoteConfigSettings tmp = new TDRemoteConfigSettings();
        tmp.appId = settings.appId;
        tmp.serverUrl = settings.serverUrl;
        tmp.templateCode = settings.templateCode;
        tmp.mode = settings.mode;
        // Only the top level of the custom parameters is copied, so nested objects stay shared
        // with the original. If copying throws, the copy gets no custom parameters and validation
        // still goes on.
        if (settings.getCustomFetchParams() != null) {
            try {
                JSONObject tmpCustomObj = new JSONObject();
                Iterator<String> iterator = settings.getCustomFetchParams().keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    tmpCustomObj.put(key, settings.getCustomFetchParams().opt(key));
                }
                tmp.setCustomFetchParams(tmpCustomObj);
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(tmp.appId) || TextUtils.isEmpty(tmp.serverUrl)) {
            RemoteConfigLog.logInfo("appId or serverUrl can not be empty");
            return null;
        }
        //appId 去除空格
        tmp.appId = tmp.appId.replace(" ", "");
        // A missing template code falls back to "default", so the returned settings always name a
        // template.
        if (TextUtils.isEmpty(tmp.templateCode)) {
            tmp.templateCode = "default";
        }
        return tmp;
    }

    /**
     * 构建拉取配置请求体
     *
     * @param context         上下文
     * @param appId           APP ID
     * @param remoteConfigFetcher 拉取逻辑
     * @param userId          用户标识
     * @return 请求体
     */
    public static JSONObject buildConfigRequest(Context context, String appId,
                                                RemoteConfigFetcher remoteConfigFetcher,
                                                UserIdentity userId) {
        JSONObject jsonObject = new JSONObject();
        // Without a fetcher there is no template or fetch time to send, so an empty body is
        // returned.
        if (remoteConfigFetcher == null) {
            return jsonObject;
        }
        try {
            jsonObject.put("appid", appId);
            if (!TextUtils.isEmpty(userId.localUserId)) {
                jsonObject.put("local_user_id", userId.localUserId);
            }
            jsonObject.put("template_code", remoteConfigFetcher.getTemplateCodeOrEmpty());
            // Sent as the string form of lastUpdateTime, not as a number.
            jsonObject.put("last_fetch_time", "" + remoteConfigFetcher.lastUpdateTime);
            //组装设备信息
            JSONObject jsonObjectProperty = new JSONObject();
            Map<String, Object> presetProperties = TDPresetModel.getInstance(context).getPresetProperties();
            // org.json removes a key when put is given a null value, so preset properties missing
            // from the map are simply left out of request_params.
            jsonObjectProperty.put("#carrier", presetProperties.get("#carrier"));
            jsonObjectProperty.put("#os", presetProperties.get("#os"));
            jsonObjectProperty.put("#bundle_id", presetProperties.get("#bundle_id"));
            jsonObjectProperty.put("#device_model", presetProperties.get("#device_model"));
            jsonObjectProperty.put("#system_language", presetProperties.get("#system_language"));
            jsonObjectProperty.put("#simulator", presetProperties.get("#simulator"));
            jsonObjectProperty.put("#manufacturer", presetProperties.get("#manufacturer"));
            jsonObjectProperty.put("#os_version", presetProperties.get("#os_version"));
            jsonObjectProperty.put("#app_version", presetProperties.get("#app_version"));
            jsonObjectProperty.put("#network_type", TDPresetModel.getInstance(context).getCurrentNetworkType());
            jsonObjectProperty.put("#device_type", presetProperties.get("#device_type"));
            jsonObjectProperty.put("#device_id", TDPresetModel.getInstance(context).getDeviceId());
            IAnalyticsProvider analyticsProvider = ProviderHolder.getProvider();
            JSONObject jsonObjectVersion = new JSONObject();
            // Analytics fields and the tdAnalytics version are added only when a provider is
            // registered. Otherwise sdk_version_detail carries only the remote config and strategy
            // versions.
            if (analyticsProvider != null) {
                Map<String, Object> map = analyticsProvider.getAnalyticsProperties(appId);
                jsonObjectProperty.put("#zone_offset", map.get("#zone_offset"));
                jsonObjectProperty.put("#install_time", map.get("#install_time"));
                jsonObjectProperty.put("#lib", map.get("#lib"));
                jsonObjectVersion.put("tdAnalytics", map.get("#lib_version"));
            }
            jsonObjectVersion.put("tdRemoteConfig", "1.2.1");
            String tdStrategyVersion = null;
            if (TextUtils.isEmpty(tdStrategyVersion)) {
                try {
                    // Reflection avoids a compile-time reference to the strategy class. If the
                    // class or method is absent or the call fails, the version is sent as an empty
                    // string.
                    Class<?> strategyClass = Class.forName("cn.thinkingdata.strategy.TDStrategy");
                    Method method = strategyClass.getDeclaredMethod("getSDKVersion");
                    tdStrategyVersion = (String) method.invoke(null);
                } catch (Exception e) {
                    tdStrategyVersion = "";
                }
            }
            jsonObjectVersion.put("tdStrategy", tdStrategyVersion);
            jsonObjectProperty.put("sdk_version_detail", jsonObjectVersion);
            if (!TextUtils.isEmpty(userId.accountId)) {
                jsonObjectProperty.put("#account_id", userId.accountId);
            }
            jsonObjectProperty.put("#distinct_id", userId.distinctId);
            jsonObjectProperty.put("#client_user_id", userId.clientUserId);
            //合并用户自定义属性
            HashMap<String, Object> cache = remoteConfigFetcher.customFetchParams;
            for (String key : cache.keySet()) {
                jsonObjectProperty.put(key, cache.get(key));
            }
            jsonObject.put("request_params", jsonObjectProperty);
        } catch (JSONException e) {
            // A JSONException is logged, and the partly built body is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static RemoteConfigResult parseFetchResponse(TDNetResponse response, String appId) {
        if (response == null) {
            return null;
        }
        RemoteConfigResult result = new RemoteConfigResult();
        // A non-200 status skips parsing and copies the HTTP status and message into code and msg.
        if (response.statusCode == 200) {
            try {
                JSONObject resultJson = new JSONObject(response.responseData);
                result.code = resultJson.optInt("code");
                result.msg = resultJson.optString("msg");
                // Only server code 0 is checked further. Any other code passes through with its
                // msg and no body.
                if (result.code == 0) {
                    String data = resultJson.optString("data");
                    String timestamp = "";
                    String sign = "";
                    if (null != response.responseHeaders) {
                        List<String> headers = response.responseHeaders.get("timestamp");
                        // Only the first value of each header is used, and a missing header
                        // becomes an empty string.
                        timestamp = (null != headers && headers.size() > 0) ? headers.get(0) : "";
                        headers = response.responseHeaders.get("sign");
                        sign = (null != headers && headers.size() > 0) ? headers.get(0) : "";
                    }

                    // If either header is missing, the result is -10101 and the signature is never
                    // computed.
                    if (TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(sign)) {
                        result.code = -10101;
                        result.msg = "sign not find";
                    } else {
                        // A non-numeric timestamp throws NumberFormatException, which the outer
                        // catch turns into -10100.
                        result.timestamp = Long.parseLong(timestamp);
                        // The signature covers the compressed data string as received, so it is
                        // checked before unGzip. A mismatch gives -10102 and is reported for this
                        // appId.
                        String generatedSign = sha256Sign(timestamp, data);
                        if (!TextUtils.equals(sign, generatedSign)) {
                            //签名校验失败
                            result.code = -10102;
                            result.msg = "sign illegal";
                            ProviderHolder.report(appId, "1");
                        } else {
                            // Only a verified payload is decompressed and parsed into body. A
                            // decompression or JSON error here also ends as -10100, with the
                            // exception message as msg.
                            String unGzipData = ZipUtils.unGzip(data);
                            result.body = new JSONObject(unGzipData);
                        }
                    }
                }
            } catch (Exception e) {
                result.code = -10100;
                result.msg = e.getMessage();
            }
        } else {
            result.code = response.statusCode;
            result.msg = response.msg;
        }
        return result;
    }

    /**
     * 对数据加盐后计算 md5
     *
     * @param dataStr 原始数据
     * @return md5 数据
     */
    public static String md5Digest(String dataStr) {
        // A fixed suffix is appended before hashing, so the result differs from a plain MD5 of
        // dataStr.
        return MessageDigestUtils.calculateMD5(dataStr + "td-remote-config");
    }

    /**
     * 根据时间戳和 data 数据计算签名
     *
     * @param timestamp 时间戳
     * @param data      data 数据
     * @return sign 签名
     */
    public static String sha256Sign(String timestamp, String data) {
        String md5Key = "thinkingdata-remote-config";
        // The inputs are joined with no separators, in the order timestamp, data, key. The sign
        // header must equal this output exactly as a string for parseFetchResponse to accept the
        // data.
        return MessageDigestUtils.calculateSHA256(timestamp + data + md5Key);
    }

    /**
     * config 类列表拷贝函数
     *
     * @param configTasks config 类列表
     * @return config 类列表
     */
    public static ArrayList copyTasks(ArrayList configTasks) {
        // A null list returns null rather than an empty list.
        ArrayList<ConfigTask> configTasks1 = null;
        if (configTasks != null) {
            configTasks1 = new ArrayList<>();
            for (ConfigTask task : (ArrayList<ConfigTask>) configTasks) {
                // Each task is rebuilt with the same name, value and enabled flag, and value is
                // passed as the same reference rather than copied. Every element must be a
                // ConfigTask, or the cast throws ClassCastException.
                ConfigTask configTask = new ConfigTask(task.name, task.value);
                configTask.enabled = task.enabled;
                configTasks1.add(configTask);
            }
        }
        return configTasks1;
    }

}
