/*
 * Process-wide receiver that tracks the active network's kind and tells registered observers when
 * it changes. start classifies the current connection and then registers for connectivity
 * broadcasts. Each broadcast re-reads the connection, and observers hear about it only if the
 * classified type differs from the last one. The availability callback fires first, and only when
 * availability flips; the type callback follows. Observers are keyed by id in a map guarded by its
 * own monitor, while start and stop synchronize on the instance.
 */
package com.alivc.rtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alivc.rtc.log.AlivcLogger;

import java.util.HashMap;
import java.util.Map;

public class NetworkMonitor extends BroadcastReceiver {

    private static final String NETWORK_TAG = "e";

    public interface NetworkObserver {
        void onNetworkTypeChanged(NetworkInfo info, NetworkMonitor.NetworkType networkType);
        void onNetworkAvailableChanged(NetworkInfo info, boolean available);
    }

    /**
     * Observers such as EngineMonitor forward ordinals as integers, so reordering these constants
     * changes the values native code receives.
     */
    public enum NetworkType {
        NetworkType_UNKNOWN,
        NetworkType_ETHERNET,
        NetworkType_WIFI,
        NetworkType_2G,
        NetworkType_4G,
        NetworkType_3G,
        NetworkType_5G,
        NetworkType_UNKNOWN_CELLULAR,
        NetworkType_BLUETOOTH,
        NetworkType_NONE,
    }

    // Lazy initialization.
    private static class SingletonHolder {
        /**
         * Created on first getInstance call by JVM class initialization, with no explicit locking.
         */
        private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }

    /**
     * Last classified type; it starts as UNKNOWN and stop does not reset it, so after a restart
     * observers hear only of a type that differs from the one seen before.
     */
    private NetworkType networkType = NetworkType.NetworkType_UNKNOWN;
    private volatile boolean started = false;
    /**
     * Incremented only under the observers lock, so ids are unique and start at 1.
     */
    private volatile long observerIdCounter = 0;

    private final Map<Long, NetworkObserver> observers = new HashMap<>();

    /**
     * A null or disconnected network maps to NONE. Mobile is split by subtype, and unlisted
     * subtypes become UNKNOWN_CELLULAR. WIMAX counts as 4G, and unlisted transports become
     * UNKNOWN.
     */
    private static NetworkMonitor.NetworkType parseNetworkType(NetworkInfo activeNetworkInfo) {
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            return NetworkMonitor.NetworkType.NetworkType_NONE;
        }
        switch (activeNetworkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkMonitor.NetworkType.NetworkType_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                int networkType = activeNetworkInfo.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkMonitor.NetworkType.NetworkType_2G;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return NetworkMonitor.NetworkType.NetworkType_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkMonitor.NetworkType.NetworkType_4G;
                    case 20: // TelephonyManager#NETWORK_TYPE_NR
                        return NetworkMonitor.NetworkType.NetworkType_5G;
                    default:
                        return NetworkMonitor.NetworkType.NetworkType_UNKNOWN_CELLULAR;
                }
            case ConnectivityManager.TYPE_WIMAX:
                return NetworkMonitor.NetworkType.NetworkType_4G;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NetworkMonitor.NetworkType.NetworkType_BLUETOOTH;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkMonitor.NetworkType.NetworkType_ETHERNET;
            default:
                return NetworkMonitor.NetworkType.NetworkType_UNKNOWN;
        }
    }

    public static NetworkMonitor getInstance() {
        return NetworkMonitor.SingletonHolder.INSTANCE;
    }

    /**
     * UNKNOWN counts as unavailable, so a change from UNKNOWN to NONE fires only the type
     * callback.
     */
    private static boolean isNetworkAvailable(NetworkType networkType) {
        return (networkType != NetworkType.NetworkType_NONE &&
                networkType != NetworkType.NetworkType_UNKNOWN);
    }

    /**
     * If the connectivity service lookup throws, the error is logged and the state stays
     * unchanged. For a change from WIFI to NONE, availability flips from true to false, so each
     * observer gets onNetworkAvailableChanged(false) and then onNetworkTypeChanged(NONE).
     */
    private void updateNetworkState(Context context) {
        NetworkInfo networkInfo;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable ex) {
            AlivcLogger.error(NETWORK_TAG, "update network state error " + ex);
            return;
        }

        NetworkType newType = parseNetworkType(networkInfo);
        // Repeated broadcasts that classify to the same type notify no one.
        if (newType != networkType) {
            boolean wasAvailable = isNetworkAvailable(networkType);
            boolean nowAvailable = isNetworkAvailable(newType);
            AlivcLogger.debug(NETWORK_TAG, String.format("network state change available(%b->%b), type(%s->%s)",
                    wasAvailable, nowAvailable, networkType, newType));

            networkType = newType;
            // Observers run while the map lock is held. They are iterated from a copy of the map,
            // so an observer may call addObserver or removeObserver from this thread.
            synchronized (observers) {
                for (Map.Entry<Long, NetworkObserver> observerEntry : new HashMap<>(observers).entrySet()) {
                    if (observerEntry.getValue() == null) {
                        continue;
                    }
                    if (wasAvailable != nowAvailable) {
                        observerEntry.getValue().onNetworkAvailableChanged(networkInfo, nowAvailable);
                    }
                    observerEntry.getValue().onNetworkTypeChanged(networkInfo, networkType);
                }
            }
        }
    }

    /**
     * Registering the same observer twice gives it two ids, and it is then called twice per
     * change.
     */
    public long addObserver(NetworkObserver observer) {
        synchronized (observers) {
            long observerId = ++observerIdCounter;

            AlivcLogger.debug(NETWORK_TAG, "AddObserver with id " + observerId);

            observers.put(observerId, observer);
            return observerId;
        }
    }

    /**
     * Returns false for an id never issued or already removed, including 0.
     */
    public boolean removeObserver(long observerId) {
        synchronized (observers) {
            if (observers.containsKey(observerId)) {
                AlivcLogger.debug(NETWORK_TAG, "RemoveObserver with id " + observerId);
                observers.remove(observerId);
                return true;
            } else {
                AlivcLogger.debug(NETWORK_TAG, "Can not found observer for remove with id " + observerId);
                return false;
            }
        }
    }

    /**
     * Returns true if already started. Classifying before registering means the type is known at
     * once. If registration throws, started stays false, so a later call can retry; networkType
     * has already been updated by then.
     */
    public synchronized boolean start(Context context) {
        if (started) {
            return true;
        }
        if (context == null) {
            return false;
        }
        AlivcLogger.debug(NETWORK_TAG, "Start");

        // Get active net type immediately.
        updateNetworkState(context);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            context.registerReceiver(this, intentFilter);
            started = true;
            return true;
        } catch (Throwable ex) {
            AlivcLogger.error(NETWORK_TAG, "Start receiver network callback error " + ex);
            return false;
        }
    }

    public synchronized void stop(Context context) {
        // A null context, or a monitor that is not started, leaves everything unchanged.
        if (!started || context == null) {
            return;
        }
        AlivcLogger.debug(NETWORK_TAG, "Stop");

        try {
            context.unregisterReceiver(this);
        } catch (Exception ex) {
            AlivcLogger.error(NETWORK_TAG, "unregisterReceiver error " + ex);
        }
        // Cleared even when unregistering threw, so a later start registers again.
        started = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        updateNetworkState(context);
    }
}
