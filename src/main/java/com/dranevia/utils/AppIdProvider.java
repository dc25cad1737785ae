/*
 * Labels the active connection and supplies a device id. getNetworkType reads the active network
 * from ConnectivityManager on each call and maps a mobile subtype to a generation label.
 * getDeviceId builds a new UserInfoProvider for each call and returns its id.
 */
package com.dranevia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The active network's kind as the servers take it ("WIFI", "2G", "3G", "4G", "5G", "" when
 * offline or unknown), and the device id sent as the client key.
 */
public class AppIdProvider {

    public String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // When there is no active network, or it is not connected, the label is empty, the
            // same as for an unknown kind.
            if (info == null || !info.isConnected()) return "";
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
            // Any connection type other than Wi-Fi or mobile also gives the empty label.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) return "";
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                // Every mobile subtype not listed above, unknown ones included, is counted as 3G.
                default:
                    return "3G";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getDeviceId(Context context) {
        return new UserInfoProvider(context).getDeviceId();
    }
}
