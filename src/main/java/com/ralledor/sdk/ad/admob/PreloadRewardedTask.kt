package com.ralledor.sdk.ad.admob

import kotlinx.coroutines.delay

/**
 * Polls every 2 s, so a rewarded preload can start up to 2 s after init.
 */
object PreloadRewardedTask {
   suspend fun run(function: () -> Unit) {
        // 启动一个循环，直到 Admob 初始化完成
        while (!Admob.isInitialized.get()) {
            // 每隔一段时间检查一次，避免 CPU 空转
            delay(2000L) // 等待 2s
        }
        // 当循环结束，说明 Admob 已经初始化完成
        function()
    }
}
