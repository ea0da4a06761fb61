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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeSet;

/**
 * 把带注解的规则对象代理为 Rule 接口
 */
public final class RuleProxy implements InvocationHandler {
    /**
     * The annotated rule object every call is forwarded to. methods, conditionMethod,
     * toStringMethod, compareToMethod and actions are looked up from its public methods on first
     * use and then cached.
     */
    public final Object target;
    public Method[] methods;
    public String name;
    public Integer priority;
    public String description;
    public Method compareToMethod;
    public Method conditionMethod;
    public Method toStringMethod;
    public TreeSet<OrderedMethod> actions;

    /**
     * Builds the argument list for a rule method. A parameter with exactly one annotation is read
     * as a FactName and filled from the context. Any other parameter receives the context itself.
     */
    public static ArrayList resolveArgs(Method method, RuleContext context) {
        ArrayList list = new ArrayList();
        for (Annotation[] annotations : method.getParameterAnnotations()) {
            if (annotations.length == 1) {
                String value = ((FactName) annotations[0]).value();
                Object obj = context.getFact(value);
                // A null value is accepted only when a fact of that name exists and holds null. An
                // unknown name throws RuleEvaluationException.
                if (obj == null) {
                    HashMap hashMap = new HashMap();
                    for (Fact fact : (HashSet<Fact>) context.facts) {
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

    public final String getName() {
        if (name == null) {
            // A RuleDefinition placed directly on the class wins. Otherwise the first class
            // annotation that is itself annotated with RuleDefinition is used.
            Annotation annotation = target.getClass().getAnnotation(RuleDefinition.class);
            if (annotation == null) {
                for (Annotation annotation2 : target.getClass().getAnnotations()) {
                    Class<? extends Annotation> annotationType = annotation2.annotationType();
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

    public final int getPriority() {
        if (priority == null) {
            Annotation annotation = target.getClass().getAnnotation(RuleDefinition.class);
            if (annotation == null) {
                for (Annotation annotation2 : target.getClass().getAnnotations()) {
                    Class<? extends Annotation> annotationType = annotation2.annotationType();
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

    @Override
    public final Object invoke(Object obj, Method method, Object[] objArr) throws IllegalAccessException, InvocationTargetException {
        String name2 = method.getName();
        switch (name2) {
            // evaluate runs the first public method annotated with Condition, found by one scan of
            // getMethods and then cached.
            case "evaluate":
                RuleContext ruleContext = (RuleContext) objArr[0];
                if (conditionMethod == null) {
                    if (methods == null) {
                        methods = target.getClass().getMethods();
                    }
                    int length = methods.length;
                    int i2 = 0;
                    while (i2 < length) {
                        Method method2 = methods[i2];
                        if (method2.isAnnotationPresent(Condition.class)) {
                            conditionMethod = method2;
                            break;
                        }
                        i2++;
                    }
                }
                try {
                    return conditionMethod.invoke(target, resolveArgs(conditionMethod, ruleContext).toArray());
                } catch (RuleEvaluationException | IllegalArgumentException e) {
                    return Boolean.FALSE;
                }
            case "toString":
                // getMethods includes inherited public methods, so Object's own toString also
                // counts as a match.
                if (toStringMethod == null) {
                    if (methods == null) {
                        methods = target.getClass().getMethods();
                    }
                    int length2 = methods.length;
                    int i3 = 0;
                    while (i3 < length2) {
                        Method method3 = methods[i3];
                        if (!"toString".equals(method3.getName())) {
                            i3++;
                        } else {
                            toStringMethod = method3;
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
            // Delegates to the target's compareTo only when the target has one and the other rule
            // is also a proxy. In that case the other proxy's unwrapped target is passed.
            case "compareTo":
                Method method5 = compareToMethod;
                if (method5 == null) {
                    if (methods == null) {
                        methods = target.getClass().getMethods();
                    }
                    Method[] mehtodx = methods;
                    int length5 = mehtodx.length;
                    int i6 = 0;
                    while (true) {
                        if (i6 >= length5) {
                            method5 = compareToMethod;
                            break;
                        }
                        Method method6 = mehtodx[i6];
                        if (method6.getName().equals("compareTo")) {
                            compareToMethod = method6;
                            method5 = method6;
                            break;
                        }
                        i6++;
                    }
                }
                Object obj2 = objArr[0];
                if (method5 == null || !Proxy.isProxyClass(obj2.getClass())) {
                    // Fallback order puts the lower priority first and breaks ties by name.
                    // Example: priorities 1 and 2 give -1, and equal priorities compare the names.
                    Rule rule = (Rule) obj2;
                    int priority2 = rule.getPriority();
                    int priority3 = getPriority();
                    int compareResult = 1;
                    if (priority3 < priority2) {
                        compareResult = -1;
                    } else if (priority3 <= priority2) {
                        String otherName = rule.getName();
                        compareResult = getName().compareTo(otherName);
                    }
                    return Integer.valueOf(compareResult);
                }
                RuleProxy invocationHandler = (RuleProxy) Proxy.getInvocationHandler(obj2);
                return method5.invoke(target, invocationHandler.target);
            case "hashCode":
                // Combines name, description (0 when null) and priority, the same fields equals
                // compares, so equal rules share a hash.
                int hashCode = getName().hashCode();
                int priority4 = getPriority();
                String description2 = getDescription();
                return Integer.valueOf((hashCode * 31 + (description2 == null ? 0 : description2.hashCode())) * 31 + priority4);
            case "equals":
                Object obj3 = objArr[0];
                // Any Rule, proxied or not, is equal when priority, name and description all
                // match.
                if (obj3 instanceof Rule) {
                    Rule rule2 = (Rule) obj3;
                    int rulePriority = rule2.getPriority();
                    if (getPriority() == rulePriority) {
                        String ruleName = rule2.getName();
                        if (getName().equals(ruleName)) {
                            String ruleDescription = rule2.getDescription();
                            if (Objects.equals(getDescription(), ruleDescription)) {
                                return Boolean.TRUE;
                            }
                        }
                    }
                }
                return Boolean.FALSE;
            case "execute":
                RuleContext ruleContext1 = (RuleContext) objArr[0];
                // Actions are the public methods annotated with Priority, kept in a TreeSet built
                // from each annotation's order value. They are collected once and reused on later
                // calls.
                if (actions == null) {
                    actions = new TreeSet();
                    if (methods == null) {
                        methods = target.getClass().getMethods();
                    }
                    int length6 = methods.length;
                    int i7 = 0;
                    while (i7 < length6) {
                        Method method7 = methods[i7];
                        if (method7.isAnnotationPresent(Priority.class)) {
                            actions.add(new OrderedMethod(method7, method7.getAnnotation(Priority.class).order()));
                        }
                        i7++;
                    }
                }
                for (OrderedMethod orderedMethod : actions) {
                    Method method9 = orderedMethod.method;
                    method9.invoke(target, resolveArgs(method9, ruleContext1).toArray());
                }
                // execute returns null, as does any method name not handled above.
                return null;
        }
        return null;
    }

    /**
     * When no description is cached, this scans the condition and action methods the same way
     * evaluate and execute do, filling those caches as well.
     */
    public final String getDescription() {
        if (description == null) {
            if (conditionMethod == null) {
                if (methods == null) {
                    methods = target.getClass().getMethods();
                }
                int length = methods.length;
                int i2 = 0;
                while (true) {
                    if (i2 >= length) {
                        break;
                    }
                    Method method = methods[i2];
                    if (method.isAnnotationPresent(Condition.class)) {
                        conditionMethod = method;
                        break;
                    }
                    i2++;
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
                for (Method method2 : methods) {
                    if (method2.isAnnotationPresent(Priority.class)) {
                        actions.add(new OrderedMethod(method2, method2.getAnnotation(Priority.class).order()));
                    }
                }
            }
            Iterator it = actions.iterator();
            while (it.hasNext()) {
                ((OrderedMethod) it.next()).method.getName();
                it.hasNext();
            }
            Annotation annotation = target.getClass().getAnnotation(RuleDefinition.class);
            if (annotation == null) {
                for (Annotation annotation2 : target.getClass().getAnnotations()) {
                    Class<? extends Annotation> annotationType = annotation2.annotationType();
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

    public RuleProxy(Object target2) {
        this.target = target2;
    }
}
