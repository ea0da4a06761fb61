/*
 * Pairs a reflective Method with its order; compareTo sorts by order and breaks ties by method
 * name, so sorting is deterministic.
 */
package cn.thinkingdata.strategy.rules.core;

import java.lang.reflect.Method;

/**
 * 按 order（相同时按方法名）排序的动作方法
 */
public final class OrderedMethod implements Comparable<OrderedMethod> {
    public final Method method;
    public final int order;

    public OrderedMethod(Method method, int order) {
        this.method = method;
        this.order = order;
    }

    @Override
    public int compareTo(OrderedMethod other) {
        int result = Integer.compare(order, other.order);
        // Overloads share a name and so still compare equal.
        return result != 0 ? result : method.getName().compareTo(other.method.getName());
    }
}
