/*
 * Stores facts in a HashSet whose equality is by name, so each name has at most one value; lookups
 * scan the set linearly.
 */
package cn.thinkingdata.strategy.rules.api;

import java.util.HashSet;

/**
 * 规则执行上下文：按名称保存的事实
 */
public final class RuleContext {
    public final HashSet<Fact> facts = new HashSet<>();

    /**
     * Returns null both for a missing name and for a fact stored with a null value.
     */
    public Object getFact(String name) {
        for (Fact fact : facts) {
            if (fact.name.equals(name)) {
                return fact.value;
            }
        }
        return null;
    }

    public Object get(String name) {
        return getFact(name);
    }

    public Object getValue(String name) {
        return getFact(name);
    }

    public void put(String name, Object value) {
        // Remove first, because add keeps the existing fact when an equal one is already present.
        facts.remove(new Fact(name, null));
        facts.add(new Fact(name, value));
    }

    public void putValue(String name, Object value) {
        put(name, value);
    }

    public void clearValue(String name) {
        facts.remove(new Fact(name, null));
    }

    /**
     * Order follows the HashSet and is not stable; a trailing comma remains before the closing
     * bracket.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (Fact fact : facts) {
            sb.append(fact.name).append('=').append(fact.value).append(", ");
        }
        return sb.append(']').toString();
    }
}
