package com.ralledor.core.entities

import com.ralledor.core.globals.Language

/**
 * 游戏配置
 * @property isSandbox 是否沙盒环境
 *
 */
class LocalGameConfig(

    /**
     * 是否沙盒
     */
    val isSandbox: Boolean,

    /**
     * 语言
     */
    val lang: Language,
) : GameConfigBase() {
    /**
     * 启用沙盒日志采集
     */
    var enableSandboxLogCollect: Boolean? = null
}
