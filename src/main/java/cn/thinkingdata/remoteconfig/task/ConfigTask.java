/*
 * Holder of a named value with an enabled flag that starts false and can be changed later.
 */
package cn.thinkingdata.remoteconfig.task;

public final class ConfigTask {
    public final String name;
    public final Object value;
    public boolean enabled;

    public ConfigTask(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
