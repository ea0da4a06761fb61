/*
 * Reports the device's network state: connection kind, local IP address and SIM operator code.
 * Everything lives in the companion, so callers use NetUtils without an instance, and the
 * constructor context is never read. getNetworkTypeString asks getNetworkType, which checks Wi-Fi
 * first and only then maps the active network's subtype to a 2G to 5G generation.
 */
package com.ralledor.sdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.ralledor.core.logging.mwarning
import java.net.NetworkInterface
import java.net.SocketException

/**
 * 网络工具类
 */
class NetUtils(val context: Context) {
    companion object {

        /**
         * Both system services are fetched once, from AdapterUtil.application, when the companion
         * is first used.
         */
        private val telephonyManager =
            AdapterUtil.application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        private val connectivityManager =
            AdapterUtil.application.getSystemService("connectivity") as ConnectivityManager

        /**
         * 获取网络类型
         */
        @SuppressLint("MissingPermission")
        private fun getNetWorkClass(): Int? {
            // Returns null unless the active network is both available and connected;
            // getNetworkType then maps that null to UNKNOWN.
            val activeNetWorkInfo = connectivityManager.activeNetworkInfo
            if (activeNetWorkInfo != null && activeNetWorkInfo.isAvailable && activeNetWorkInfo.isConnected) {
                return activeNetWorkInfo.subtype
            }
            return null
        }

        private fun getNetworkType(): NetworkType {
            // Checked before the subtype, so a Wi-Fi connection always reports WIFI, whatever
            // subtype the active network has.
            if (getWifiAvailable()) {
                return NetworkType.WIFI
            }
            // Any subtype not listed, including null, gives UNKNOWN. For example, NETWORK_TYPE_LTE
            // yields DATA4G, which getNetworkTypeString turns into 4G.
            when (getNetWorkClass()) {
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> {
                    return NetworkType.DATA2G
                }
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP -> {
                    return NetworkType.DATA3G
                }
                TelephonyManager.NETWORK_TYPE_LTE -> {
                    return NetworkType.DATA4G
                }
                TelephonyManager.NETWORK_TYPE_NR -> {
                    return NetworkType.DATA5G
                }
                else -> return NetworkType.UNKNOWN
            }
        }

        /**
         * 获得当前是否连上wifi
         */
        private fun getWifiAvailable(): Boolean {
            val localContext: Context = AdapterUtil.application
            // Looks up its own ConnectivityManager on each call instead of using the companion's
            // cached one.
            val cm = localContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetInfo = cm.activeNetworkInfo
            return activeNetInfo != null && activeNetInfo.isConnected && activeNetInfo.type == ConnectivityManager.TYPE_WIFI
        }

        // 获取ip地址
        fun getLocalIp(): String {
            // Returns the first non-loopback address in interface enumeration order, which may be
            // IPv6. No match or a SocketException gives an empty string.
            try {
                val enumeration = NetworkInterface.getNetworkInterfaces()
                while (enumeration.hasMoreElements()) {
                    val networkInterface = enumeration.nextElement()
                    val enumAdress = networkInterface.inetAddresses
                    while (enumAdress.hasMoreElements()) {
                        val item = enumAdress.nextElement()
                        if (!item.isLoopbackAddress) {
                            return item.hostAddress ?: ""
                        }
                    }
                }
            } catch (ex: SocketException) {
                mwarning("NetUtils -> localIP -> Exception -> $ex")
            }
            return ""
        }

        @SuppressLint("MissingPermission")
        fun getNetworkTypeString(): String {
            // The else branch can only be WIFI, the one value not listed.
            return when (getNetworkType()) {
                NetworkType.DATA2G -> "2G"
                NetworkType.DATA3G -> "3G"
                NetworkType.DATA4G -> "4G"
                NetworkType.DATA5G -> "5G"
                NetworkType.UNKNOWN -> "UNKNOWN"
                else -> "WIFI"
            }
        }

        /**
         * 返回网络Operator
         * 返回MCCMNC格式码
         */
        @SuppressLint("MissingPermission")
        fun getSimNetworkOperator(): String {
            // The code is the MCC followed by the MNC, five or six digits.
            return telephonyManager.networkOperator
        }

    }
}
