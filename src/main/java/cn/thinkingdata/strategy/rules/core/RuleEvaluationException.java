/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package cn.thinkingdata.strategy.rules.core;

public final class RuleEvaluationException extends RuntimeException {
    public RuleEvaluationException(String message) {
        super(message);
    }
}
