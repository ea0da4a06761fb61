/*
 * Adds a number to one client param and saves the result, all under paramsLock after loading the
 * stored params.
 */
package cn.thinkingdata.remoteconfig.task;

/**
 * 数值累加；原值不是数值时从 0 开始
 */
public final class AccumulateNumTask implements Runnable {
    private final ClientParamsManager manager;
    private final String key;
    private final double value;

    public AccumulateNumTask(ClientParamsManager manager, String key, double value) {
        this.manager = manager;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        synchronized (manager.paramsLock) {
            manager.loadParams();
            try {
                // optDouble falls back to 0 for a missing or non-numeric value: stored 2 plus 3.5
                // gives 5.5, while stored "abc" plus 3.5 gives 3.5.
                manager.params.put(key, manager.params.optDouble(key, 0) + value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            manager.saveParams();
        }
    }
}
