package com.ralledor.sdk.utils

import java.util.concurrent.atomic.AtomicBoolean

/**
 * App 前后台标记（单例）
 * - 调用 markForegroundIfFirstTime() 记录首次进入前台
 * - 提供原子 CAS 操作，避免竞争条件
 */
object AppForegroundTracker {

    // 首次进入前台的原子标记（使用 AtomicBoolean 保证线程安全）
    private val hasEnteredForeground = AtomicBoolean(false)

    /**
     * 若首次进入前台则更新标记，并执行回调
     */
    fun markForegroundIfFirstTime(onFirstEnter: () -> Unit) {
        // compareAndSet lets exactly one caller win, so onFirstEnter runs at most once per
        // process, even with concurrent calls.
        if (hasEnteredForeground.compareAndSet(false, true)) {
            onFirstEnter()
        }
    }
}
