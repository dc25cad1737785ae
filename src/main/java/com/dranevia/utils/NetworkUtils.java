/*
 * getNetworkType maps the active network to the WIFI, MOBILE or NONE constant. getNetworkStatus
 * turns that into "ONLINE" or "OFFLINE", and isOnline compares that string. Only mobile and Wi-Fi
 * count as online. Any other active type, no active network, or an exception during the lookup
 * falls through to NETWORK_NONE.
 */
package com.dranevia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Reports whether the device is online based on the active network type.
public class NetworkUtils {

    public static int NETWORK_WIFI = 1;
    public static int NETWORK_MOBILE = 2;
    /**
     * Left at the int default of 0, which keeps it distinct from 1 and 2.
     */
    public static int NETWORK_NONE;

    public static int getNetworkType(Context context) {
        int mType = NETWORK_NONE;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return NETWORK_MOBILE;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NETWORK_WIFI;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mType;
    }

    public static String getNetworkStatus(Context context) {
        int mType = getNetworkType(context);
        String mStatus = null;
        if (mType == NETWORK_MOBILE || mType == NETWORK_WIFI) {
            mStatus = "ONLINE";
        } else if (mType == NETWORK_NONE) {
            mStatus = "OFFLINE";
        }
        // Any type other than the three constants leaves mStatus null here, and that case is
        // reported as OFFLINE too.
        if (mStatus != null) return mStatus;
        else return "OFFLINE";
    }

    public static boolean isOnline(Context context) {
        String mStatus = getNetworkStatus(context);
        return mStatus.equals("ONLINE");
    }

}
