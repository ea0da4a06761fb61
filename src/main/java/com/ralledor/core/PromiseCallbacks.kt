package com.ralledor.core

// 参数:失败原因
class PromiseCallbacks(
    val run: () -> Unit,
    val fail: (Throwable) -> Unit
)
