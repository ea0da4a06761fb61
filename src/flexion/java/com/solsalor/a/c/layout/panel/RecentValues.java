package com.solsalor.a.c.layout.panel;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Points to recently received values and the first added value in the queue.
 */
public final class RecentValues {

    private final int capacity;
    private final Deque<Float> values;

    public RecentValues(int capacity) {
        this.capacity = capacity;
        this.values = new ArrayDeque<>(this.capacity);
    }

    /**
     * Clears all recent values.
     */
    public final void clear() {
        this.values.clear();
    }

    /**
     * Adds a new value to the queue.
     *
     * @param value The new value to be added.
     */
    public final void add(float value) {
        // A full queue drops its oldest value, e.g. with 4 slots, adding 10, 20, 30, 40, 50 leaves
        // 20 first.
        if (this.values.size() == this.capacity) {
            this.values.removeFirst();
        }

        this.values.addLast(value);
    }

    /**
     * Points to the first field in the queue.
     *
     * @param defaultValue What should be returned when the queue is empty.
     * @return The first value in the queue or the default value if the queue is empty.
     */
    public final float firstOr(float defaultValue) {
        if (this.values.isEmpty()) {
            return defaultValue;
        }

        // Oldest retained value, not the most recent one.
        return this.values.peekFirst();
    }
}
