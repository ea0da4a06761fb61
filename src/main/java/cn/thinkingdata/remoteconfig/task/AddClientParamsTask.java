/*
 * Merges a JSON object into the shared client params and saves them, holding paramsLock
 * throughout.
 */
package cn.thinkingdata.remoteconfig.task;

import cn.thinkingdata.remoteconfig.utils.JsonUtils;

import org.json.JSONObject;

public final class AddClientParamsTask implements Runnable {
    private final ClientParamsManager manager;
    private final JSONObject params;

    public AddClientParamsTask(ClientParamsManager manager, JSONObject params) {
        this.manager = manager;
        this.params = params;
    }

    @Override
    public void run() {
        synchronized (manager.paramsLock) {
            // Loading first makes the stored params the base, so the merge and the save that
            // follows keep values saved earlier.
            manager.loadParams();
            try {
                JsonUtils.copyJsonInto(params, manager.params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            manager.saveParams();
        }
    }
}
