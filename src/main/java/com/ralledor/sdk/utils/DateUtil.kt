/*
 * Provides time helpers. saveFutureTime stores a deadline as millisecond text in the SDK core's
 * persistent storage, and isFutureTimePassed later compares that deadline with the clock.
 * formatTimestamp renders a timestamp in the current activity's date and time format.
 */
package com.ralledor.sdk.utils

import com.ralledor.core.logging.mdebug
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateUtil {
    companion object{

        /**
         * 获取当前日期
         */
        fun getCurrentDate(): Date {
            return Date(System.currentTimeMillis())
        }

        /**
         * name 判断某个未来时间是否已经到达
         */
        fun isFutureTimePassed(name: String): Boolean {
            val sdkCore =  AdapterUtil.getSdkCore()
            val futureTimeMillis = sdkCore?.engine?.persistentStorage?.get(name) ?: ""
            mdebug("DateUtil -> isFutureTimePassed: $name, futureTimeMillis: $futureTimeMillis")
            // A missing key, or no SDK core or storage at all, yields an empty string, and that
            // counts as already passed.
            if (futureTimeMillis.isEmpty()){
                return true
            }
            return System.currentTimeMillis() >= futureTimeMillis.toLong()
        }

        /**
         * name 保存某个时间 未来多少消失（小时）
         */
        fun saveFutureTime(name: String, hoursLater: Int = 1){
            // Multiplying by 1000L makes the result a Long. With the default of one hour, the
            // deadline is now plus 3,600,000 ms.
            val futureTimeMillis = System.currentTimeMillis() + hoursLater * 3600 * 1000L
            AdapterUtil.getSdkCore()?.engine?.persistentStorage?.set(name, futureTimeMillis.toString())
        }

        fun formatTimestamp(timestamp: String): String {
            return try {
                // Text that is not a number is returned unchanged.
                formatTimestamp(timestamp.toLong())
            } catch (e: Exception) {
                timestamp
            }
        }

        /**
         * 格式化时间戳为本地日期时间格式（秒级时间戳先转为毫秒）
         */
        private fun formatTimestamp(timestamp: Long): String {
            // Values below 10,000,000,000 are taken as seconds. 1,700,000,000 becomes
            // 1,700,000,000,000 ms, while a 13-digit millisecond value passes through.
            val corrected = if (timestamp < 10_000_000_000L) timestamp * 1000 else timestamp
            return try {
                val date = Date(corrected)
                val context = ActivityUtil.getCurrentActivity()
                val dateFormat = android.text.format.DateFormat.getMediumDateFormat(context)
                val timeFormat = android.text.format.DateFormat.getTimeFormat(context)

                "${dateFormat.format(date)} ${timeFormat.format(date)}"
            } catch (e: Exception) {
                // 兜底方案：使用默认格式
                try {
                    // Reached when the locale-aware formatters throw. If this fixed pattern also
                    // fails, the raw number is returned as text.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    sdf.format(Date(corrected))
                } catch (e2: Exception) {
                    timestamp.toString()
                }
            }
        }
    }
}
