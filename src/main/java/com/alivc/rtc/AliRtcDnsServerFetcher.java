/*
 * Reports the first DNS server of the device's active network as a host-address string. It reads
 * the context from b.a(), then goes through ConnectivityManager, the active Network and its
 * LinkProperties. An empty string is returned whenever any of these is missing, no server is
 * listed, or an exception occurs.
 */
package com.alivc.rtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class AliRtcDnsServerFetcher {
    private static final String TAG = "AliRtcDnsServerFetcher";

    /**
     * Every failure path returns "" rather than null, so callers only need an emptiness check.
     */
    public static String GetDnsServer() {
        Context context = org.webrtc.ali.b.a();
        if (context == null) {
            Log.e(TAG, "appContext is null");
            return "";
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                Log.e(TAG, "ConnectivityManager is null");
                return "";
            }

            // Requires the ACCESS_NETWORK_STATE permission; without it a SecurityException is
            // thrown and caught below.
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                Log.w(TAG, "No active network");
                return "";
            }

            LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
            if (linkProperties == null) {
                Log.w(TAG, "LinkProperties is null");
                return "";
            }

            List<String> dnsList = new ArrayList<>();
            // Null entries are skipped and all addresses are collected, but only the first one in
            // list order is logged and returned.
            for (InetAddress dnsServer : linkProperties.getDnsServers()) {
                if (dnsServer != null) {
                    dnsList.add(dnsServer.getHostAddress());
                }
            }

            if (!dnsList.isEmpty()) {
                Log.i(TAG, "get dns server:" + dnsList.get(0));
                return dnsList.get(0);
            }

            return "";
        } catch (Exception e) {
            Log.e(TAG, "Failed to get DNS servers", e);
            return "";
        }
    }
}
