/*
 * Starts remote config for one app and template and triggers the first fetch. It records the
 * template code, prepares URLs and loads the locally saved system config. If that config marks
 * remote config as stopped for the app, it quits before the scheduler and core are set up.
 * Otherwise it registers the settings, initializes the core, and fetches at once when the network
 * is available, or queues the template code as pending.
 */
package cn.thinkingdata.remoteconfig.core;

import cn.thinkingdata.core.utils.NetWorkUtils;
import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.sysconfig.SystemConfigManager;
import cn.thinkingdata.remoteconfig.task.TaskScheduler;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigLog;
import cn.thinkingdata.remoteconfig.utils.UrlHelper;

/**
 * 启动远程配置初始化任务，并拉取远程配置
 */
public final class FetchStarter implements Runnable{

    public final TDRemoteConfigCore core;
    public final TDRemoteConfigSettings settings;

    public FetchStarter(TDRemoteConfigCore core, TDRemoteConfigSettings settings) {
        this.core = core;
        this.settings = settings;
    }

    @Override
    public final void run() {
        // 更新模板
        TDRemoteConfigCore.getStorage(core).setTemplateCode(settings.templateCode);
        // 初始化 UrlHelper
        UrlHelper.getInstance().init(core.context);
        // 加载本地系统配置
        SystemConfigManager.getInstance().loadLocalConfig(settings.appId, settings.serverUrl);
        // 如果远程配置关闭
        if (SystemConfigManager.getInstance().isRCCStop(settings.appId)) {
            // Template code and UrlHelper are already set by this point even when remote config is
            // stopped; the system config must load first because this check reads it.
            return;
        }

        TaskScheduler.getInstance().init(core.context);
        TaskScheduler.getInstance().addSettings(settings);

        TDRemoteConfigCore.init(core);
        // 网络可用检查
        if (NetWorkUtils.isNetWorkAvailable(core.context)) {
            core.fetch(settings.templateCode, 3, false);
        } else {
            // With no network the template is only queued in the pending list, so no fetch runs
            // until that list is drained.
            TDRemoteConfigCore.getPending(core).add(settings.templateCode);
        }
        RemoteConfigLog.logInfo(String.format("TDRemoteConfig SDK initialize success with appId = %s , templateCode = %s , version = %s",
                settings.appId, settings.templateCode, "1.2.1"));
    }
}
