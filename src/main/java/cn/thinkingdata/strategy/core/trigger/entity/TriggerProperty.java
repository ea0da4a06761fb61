/*
 * Plain mutable pair of strings; both start null.
 */
package cn.thinkingdata.strategy.core.trigger.entity;

/**
 * 触发器的关联属性：列名与类型
 */
public final class TriggerProperty {
    public String name;
    public String type;
}
