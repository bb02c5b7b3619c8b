/*
 * Reports whether the active network offers internet access that the system has validated.
 */
package cn.telrenix.im.livekit

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

fun hasValidatedCallNetwork(context: Context): Boolean {
    // A missing service or absent capabilities both yield false.
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}
