/*
 * Maps integer storage types to string keys within one per-appId file and supplies a default value
 * for each type.
 */
package cn.thinkingdata.remoteconfig.sp;

import android.content.Context;

import cn.thinkingdata.core.sp.AbstractStoragePlugin;

/**
 * 每个 appId 一个存储文件。1001 服务端时间戳、1002 配置缓存、1008 默认配置按模板区分；
 * 1003 userId、1004 accountId、1007 本地 userId 过期时间、1010 本地 userId 按 appId 共用。
 */
public final class TemplateStoragePlugin extends AbstractStoragePlugin {
    private volatile String templateCode;

    public TemplateStoragePlugin(Context context, String appId, String templateCode) {
        // The file name is "td_remote_config_" plus the appId, so each appId gets its own file
        // name.
        super(context, "td_remote_config_" + appId);
        this.templateCode = templateCode;
    }

    public void setTemplateCode(String templateCode) {
        // Changing the code switches which per-template keys later reads and writes use.
        this.templateCode = templateCode;
    }

    @Override
    protected String keyOf(int type) {
        boolean perTemplate = type == 1001 || type == 1002 || type == 1008;
        // Example: with template code "main", type 1002 becomes "main_1002" while 1003 stays
        // "1003".
        return perTemplate ? templateCode + "_" + type : String.valueOf(type);
    }

    @Override
    protected Object defaultOf(int type) {
        switch (type) {
            case 1001:
                return 0L;
            case 1007:
                return -1L;
            case 1002:
            case 1008:
                return "{}";
            default:
                return "";
        }
    }
}
