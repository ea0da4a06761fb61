/*
 * Retained at runtime on types and on other annotations; unset values default to the name rule, an
 * empty description and priority Integer.MAX_VALUE - 1.
 */
package cn.thinkingdata.strategy.rules.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 规则定义：名称、描述、优先级 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
public @interface RuleDefinition {
    String name() default "rule";

    String description() default "";

    int priority() default Integer.MAX_VALUE - 1;
}
