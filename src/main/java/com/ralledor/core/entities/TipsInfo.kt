/*
 * Holds a tip's status, link, count and showSum, built either through kotlinx serialization or by
 * hand from a raw JSON element.
 */
package com.ralledor.core.entities

import com.ralledor.core.JsonHelper
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

@Serializable
data class TipsInfo(
    var status: TipsStatus = TipsStatus.NORMAL
) {
    // 跳转链接
    var link:String = ""

    var count: Int = 0

    var showSum: String = ""

    /**
     * Each field changes only when its key is present, and a present key whose value JsonHelper
     * returns as null falls back to the default, so a null "status" becomes NORMAL.
     */
    constructor(element: JsonElement) : this() {
        if (element.jsonObject.containsKey("status")) {
            status = TipsStatus.getEnumByValue(JsonHelper.getJsonField<String>(element, "status") ?: "normal");
        }
        if (element.jsonObject.containsKey("count")) {
            count = JsonHelper.getJsonField<Int>(element, "count") ?: 0;
        }
        if (element.jsonObject.containsKey("showSum")) {
            showSum = JsonHelper.getJsonField<String>(element, "showSum") ?: ""
        }
        if (element.jsonObject.containsKey("link")) {
            link = JsonHelper.getJsonField<String>(element, "link") ?: ""
        }
    }
}
