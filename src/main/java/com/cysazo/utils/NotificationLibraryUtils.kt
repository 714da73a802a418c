/*
 * Holds shared mutable state and a few helpers. The state is a base URL and a handler stored by
 * setNotificationHandler. The helpers return the app's display label, its site-local IP addresses,
 * and whether the active network uses Wi-Fi, cellular or Ethernet. Both fields are global to the
 * process, so the last value written is what every reader sees.
 */
package com.cysazo.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import java.net.NetworkInterface
import java.net.SocketException

object NotificationLibraryUtils {

    var BASE_URL: String = "https://notifications.example"
    var mNotificationHandler : NotificationHandler?= null

    fun getAppName(context : Context) : String{
        val packageManager = context.packageManager
        return packageManager.getApplicationLabel(
            context.getApplicationInfo()
        ).toString()
    }

     /**
      * Walks every network interface and keeps only site-local addresses (10/8, 172.16/12,
      * 192.168/16). A SocketException does not propagate; it adds an error-text entry, so a caller
      * can receive a string that is not an address.
      */
     fun getIpAddresses(): List<String> {
        val ipAddresses: MutableList<String> = ArrayList()
        try {
            val en =
                NetworkInterface.getNetworkInterfaces()
            for (intf in en) {
                val enumIpAddr =
                    intf.inetAddresses
                for (inetAddress in enumIpAddr) {
                    if (inetAddress.isSiteLocalAddress) {
                        ipAddresses.add(inetAddress.hostAddress)
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
            ipAddresses.add("Something wrong! " + e.message)
        }
        return ipAddresses
    }

    /**
     * Returns false when there is no active network or no capabilities for it. It also returns
     * false when the active network has none of the three transports, such as Bluetooth.
     */
    fun isInternetAvailable(applicationContext: Context): Boolean {
        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetwork =
            connectivityManager!!.activeNetwork ?: return false
        val capabilities =
            connectivityManager.getNetworkCapabilities(activeNetwork)
                ?: return false
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }
   fun  setNotificationHandler(notificationHandler: NotificationHandler){
      mNotificationHandler = notificationHandler
   }
}
