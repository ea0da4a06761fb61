/*
 * Name-keyed fact: equals and hashCode use only the name, so a set keeps one fact per name
 * whatever the value; a null name throws.
 */
package cn.thinkingdata.strategy.rules.api;

/**
 * 事实：名称唯一
 */
public final class Fact {
    public final String name;
    public final Object value;

    public Fact(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Fact && name.equals(((Fact) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
