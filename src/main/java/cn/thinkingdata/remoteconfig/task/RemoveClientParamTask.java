/*
 * Deletes one client param key and saves the result, loading stored params first under paramsLock
 * so the removal applies to the persisted set.
 */
package cn.thinkingdata.remoteconfig.task;

public final class RemoveClientParamTask implements Runnable {
    private final ClientParamsManager manager;
    private final String key;

    public RemoveClientParamTask(ClientParamsManager manager, String key) {
        this.manager = manager;
        this.key = key;
    }

    @Override
    public void run() {
        synchronized (manager.paramsLock) {
            manager.loadParams();
            manager.params.remove(key);
            manager.saveParams();
        }
    }
}
