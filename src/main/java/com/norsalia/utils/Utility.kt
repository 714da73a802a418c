/*
 * Holds the shared service base URL and device helpers: app label lookup, site-local address
 * listing and a transport-based connectivity check.
 */
package com.norsalia.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections

object Utility {

    /**
     * Mutable at runtime, but VersionService reads it only once, at construction.
     */
    var BASE_URL = "https://api.example/"

    fun getAppName(context: Context): String {
        val packageManager = context.packageManager
        return packageManager.getApplicationLabel(context.applicationInfo).toString()
    }

    /**
     * Walks every interface and keeps site-local addresses (private IPv4 ranges and fec0::/10 for
     * IPv6) in enumeration order. On SocketException, the list holds any addresses found so far
     * plus one error-text entry, so callers can receive a string that is not an address.
     */
    fun getIpAddresses(): List<String> {
        val ipAddresses: MutableList<String> = ArrayList()
        try {
            val networkInterfaces =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in networkInterfaces) {
                val inetAddresses =
                    Collections.list(networkInterface.inetAddresses)
                for (inetAddress in inetAddresses) {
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

    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities =
            connectivityManager.getNetworkCapabilities(network) ?: return false
        // Checks only the transport type of the active network, not whether it has validated
        // internet access. Other transports, such as Bluetooth, report false.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }
}
