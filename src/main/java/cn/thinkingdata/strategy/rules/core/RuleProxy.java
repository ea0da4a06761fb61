/*
 * Invocation handler that lets a plain object carrying rule annotations act as a Rule through a
 * dynamic proxy. Calls are dispatched by method name: evaluate runs the target's @Condition
 * method, execute runs its @Priority methods, and name, priority and description come from a
 * RuleDefinition annotation on the class or on one of its annotations. The reflected method array
 * and the condition, toString, compareTo and action methods are looked up on first use and cached
 * in fields. Parameters are filled from the rule context by resolveArgs.
 */
package cn.thinkingdata.strategy.rules.core;

import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.FactName;
import cn.thinkingdata.strategy.rules.annotation.Priority;
import cn.thinkingdata.strategy.rules.annotation.RuleDefinition;
import cn.thinkingdata.strategy.rules.api.Fact;
import cn.thinkingdata.strategy.rules.api.Rule;
import cn.thinkingdata.strategy.rules.api.RuleContext;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeSet;

/**
 * 把带注解的规则对象代理为 Rule 接口
 */
public final class RuleProxy implements InvocationHandler {
    public final Object target;
    /**
     * methods caches the target's public methods, shared by every lazy lookup below.
     */
    public Method[] methods;
    public String name;
    /**
     * priority is an Integer so null can mark it as not yet read.
     */
    public Integer priority;
    public String description;
    public Method compareToMethod;
    public Method conditionMethod;
    public Method toStringMethod;
    public TreeSet<OrderedMethod> actions;

    public static ArrayList resolveArgs(Method method, RuleContext context) {
        ArrayList list = new ArrayList();
        for (Annotation[] annotations : method.getParameterAnnotations()) {
            if (annotations.length == 1) {
                String value = ((FactName) annotations[0]).value();
                Object obj = context.getFact(value);
                // A null value is accepted when the fact exists with a null value; only a name
                // absent from all facts throws RuleEvaluationException, which evaluate turns into
                // false.
                if (obj == null) {
                    HashMap hashMap = new HashMap();
                    for (Fact fact : context.facts) {
                        hashMap.put(fact.name, fact.value);
                    }
                    if (!hashMap.containsKey(value)) {
                        throw new RuleEvaluationException(String.format("No fact named '%s' found in known facts: %n%s", value, context));
                    }
                }
                list.add(obj);
            } else {
                list.add(context);
            }
        }
        return list;
    }

    /**
     * Reads the name once from RuleDefinition, looking first on the target class and then for an
     * annotation on the class that is itself marked with RuleDefinition, and caches it.
     */
    public final String getName() {
        if (name == null) {
            Annotation annotation = target.getClass().getAnnotation(RuleDefinition.class);
            if (annotation == null) {
                for (Annotation classAnnotation : target.getClass().getAnnotations()) {
                    Class<? extends Annotation> annotationType = classAnnotation.annotationType();
                    if (annotationType.isAnnotationPresent(RuleDefinition.class)) {
                        annotation = annotationType.getAnnotation(RuleDefinition.class);
                        break;
                    }
                }
            }
            RuleDefinition definition = (RuleDefinition) annotation;
            name = definition.name();
        }
        return name;
    }

    /**
     * Resolved like getName and cached as an Integer.
     */
    public final int getPriority() {
        if (priority == null) {
            Annotation annotation = target.getClass().getAnnotation(RuleDefinition.class);
            if (annotation == null) {
                for (Annotation classAnnotation : target.getClass().getAnnotations()) {
                    Class<? extends Annotation> annotationType = classAnnotation.annotationType();
                    if (annotationType.isAnnotationPresent(RuleDefinition.class)) {
                        annotation = annotationType.getAnnotation(RuleDefinition.class);
                        break;
                    }
                }
            }
            RuleDefinition definition = (RuleDefinition) annotation;
            priority = definition.priority();
        }
        return priority.intValue();
    }

    /**
     * Methods not handled by name below return null.
     */
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        String methodName = method.getName();
        switch (methodName) {
            case "evaluate":
                RuleContext ruleContext = (RuleContext) args[0];
                // The first public method carrying @Condition is found once and cached for later
                // evaluations.
                if (conditionMethod == null) {
                    if (methods == null) {
                        methods = target.getClass().getMethods();
                    }
                    int length = methods.length;
                    int i = 0;
                    while (i < length) {
                        Method candidate = methods[i];
                        if (candidate.isAnnotationPresent(Condition.class)) {
                            conditionMethod = candidate;
                            break;
                        }
                        i++;
                    }
                }
                try {
                    // A missing fact or arguments that do not fit the condition's parameters make
                    // the rule evaluate to false instead of failing; exceptions thrown inside the
                    // condition still propagate.
                    return conditionMethod.invoke(target, resolveArgs(conditionMethod, ruleContext).toArray());
                } catch (RuleEvaluationException | IllegalArgumentException e) {
                    return Boolean.FALSE;
                }
            case "toString":
                // The first public method named toString is cached and its result on the target is
                // returned, with the rule name used only when none is found.
                if (toStringMethod == null) {
                    if (methods == null) {
                        methods = target.getClass().getMethods();
                    }
                    int length = methods.length;
                    int i = 0;
                    while (i < length) {
                        Method candidate = methods[i];
                        if (!"toString".equals(candidate.getName())) {
                            i++;
                        } else {
                            toStringMethod = candidate;
                            return toStringMethod != null ? (String) toStringMethod.invoke(target, new Object[0]) : getName();
                        }
                    }
                }
                return toStringMethod != null ? (String) toStringMethod.invoke(target, new Object[0]) : getName();
            case "getName":
                return getName();
            case "getPriority":
                return Integer.valueOf(getPriority());
            case "getDescription":
                return getDescription();
            case "compareTo":
                Method targetCompareTo = compareToMethod;
                // A target method named compareTo is looked up and cached in compareToMethod when
                // found.
                if (targetCompareTo == null) {
                    if (methods == null) {
                        methods = target.getClass().getMethods();
                    }
                    int length = methods.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            targetCompareTo = compareToMethod;
                            break;
                        }
                        Method candidate = methods[i];
                        if (candidate.getName().equals("compareTo")) {
                            compareToMethod = candidate;
                            targetCompareTo = candidate;
                            break;
                        }
                        i++;
                    }
                }
                Object other = args[0];
                // Without a target compareTo, or when the other rule is not a proxy, rules order
                // by priority, then name: own 2 against other 5 gives -1, own 5 against 2 gives 1,
                // and equal priorities fall back to comparing names.
                if (targetCompareTo == null || !Proxy.isProxyClass(other.getClass())) {
                    Rule otherRule = (Rule) other;
                    int otherPriority = otherRule.getPriority();
                    int ownPriority = getPriority();
                    int compareResult = 1;
                    if (ownPriority < otherPriority) {
                        compareResult = -1;
                    } else if (ownPriority <= otherPriority) {
                        String otherName = otherRule.getName();
                        compareResult = getName().compareTo(otherName);
                    }
                    return Integer.valueOf(compareResult);
                }
                // For two proxies, the target's own compareTo receives the other proxy's target
                // object rather than the proxy.
                RuleProxy invocationHandler = (RuleProxy) Proxy.getInvocationHandler(other);
                return targetCompareTo.invoke(target, invocationHandler.target);
            case "hashCode":
                int hashCode = getName().hashCode();
                int ownPriority = getPriority();
                String ownDescription = getDescription();
                // Combines name, description (0 when null) and priority as (name hash × 31 +
                // description hash) × 31 + priority, matching the fields equals compares.
                return Integer.valueOf((hashCode * 31 + (ownDescription == null ? 0 : ownDescription.hashCode())) * 31 + ownPriority);
            case "equals":
                Object compared = args[0];
                // Any Rule, proxied or not, is equal when priority, name and description all
                // match; description uses Objects.equals so two nulls match.
                if (compared instanceof Rule) {
                    Rule otherRule = (Rule) compared;
                    int rulePriority = otherRule.getPriority();
                    if (getPriority() == rulePriority) {
                        String ruleName = otherRule.getName();
                        if (getName().equals(ruleName)) {
                            String ruleDescription = otherRule.getDescription();
                            if (Objects.equals(getDescription(), ruleDescription)) {
                                return Boolean.TRUE;
                            }
                        }
                    }
                }
                return Boolean.FALSE;
            case "execute":
                RuleContext actionContext = (RuleContext) args[0];
                // The action set is built once from every public method annotated with @Priority,
                // each wrapped with its order value.
                if (actions == null) {
                    actions = new TreeSet();
                    if (methods == null) {
                        methods = target.getClass().getMethods();
                    }
                    int length = methods.length;
                    int i = 0;
                    while (i < length) {
                        Method candidate = methods[i];
                        if (candidate.isAnnotationPresent(Priority.class)) {
                            actions.add(new OrderedMethod(candidate, candidate.getAnnotation(Priority.class).order()));
                        }
                        i++;
                    }
                }
                // Actions run one after another in the TreeSet's iteration order, each with
                // arguments resolved from the same context; a missing fact here throws instead of
                // being turned into false.
                for (OrderedMethod orderedMethod : actions) {
                    Method action = orderedMethod.method;
                    action.invoke(target, resolveArgs(action, actionContext).toArray());
                }
                // execute has no result, so the proxy returns null.
                return null;
        }
        return null;
    }

    /**
     * Returns the RuleDefinition description, cached after the first call; on that first call it
     * also fills the condition method and action caches when they are still empty.
     */
    public final String getDescription() {
        if (description == null) {
            if (conditionMethod == null) {
                if (methods == null) {
                    methods = target.getClass().getMethods();
                }
                int length = methods.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    Method method = methods[i];
                    if (method.isAnnotationPresent(Condition.class)) {
                        conditionMethod = method;
                        break;
                    }
                    i++;
                }
            }
            if (conditionMethod != null) {
                conditionMethod.getName();
            }
            if (actions == null) {
                actions = new TreeSet();
                if (methods == null) {
                    methods = target.getClass().getMethods();
                }
                for (Method method : methods) {
                    if (method.isAnnotationPresent(Priority.class)) {
                        actions.add(new OrderedMethod(method, method.getAnnotation(Priority.class).order()));
                    }
                }
            }
            Iterator it = actions.iterator();
            while (it.hasNext()) {
                ((OrderedMethod) it.next()).method.getName();
                it.hasNext();
            }
            // The annotation lookup follows the same two steps as getName.
            Annotation annotation = target.getClass().getAnnotation(RuleDefinition.class);
            if (annotation == null) {
                for (Annotation classAnnotation : target.getClass().getAnnotations()) {
                    Class<? extends Annotation> annotationType = classAnnotation.annotationType();
                    if (annotationType.isAnnotationPresent(RuleDefinition.class)) {
                        annotation = annotationType.getAnnotation(RuleDefinition.class);
                        break;
                    }
                }
            }
            RuleDefinition definition = (RuleDefinition) annotation;
            description = definition.description();
        }
        return description;
    }

    /**
     * Stores the annotated object that proxied calls are resolved against.
     */
    public RuleProxy(Object target) {
        this.target = target;
    }
}
