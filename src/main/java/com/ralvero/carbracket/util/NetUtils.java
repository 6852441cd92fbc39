package com.ralvero.carbracket.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralvero.carbracket.R;

/**
 * Network type of the active connection: its status icon, and whether it is fast (Wi-Fi, 3G, 4G).
 */
public class NetUtils {

    private static final int TYPE_NONE = 0;
    private static final int TYPE_2G = 2;
    private static final int TYPE_3G = 3;
    private static final int TYPE_4G = 4;
    private static final int TYPE_WIFI = 10;

    private static int getNetType(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return TYPE_NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return TYPE_WIFI;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return TYPE_NONE;
            default:
                return TYPE_3G;
        }
    }

    /**
     * @return the drawable id of the icon for the current network type
     */
    public static int getCellType(Context ctx) {
        switch (getNetType(ctx)) {
            case TYPE_WIFI:
                return R.drawable.status_cell_wifi;
            case TYPE_4G:
                return R.drawable.status_cell_4g;
            case TYPE_3G:
                return R.drawable.status_cell_3g;
            case TYPE_2G:
                return R.drawable.status_cell_2g;
            default:
                return R.drawable.status_cell_none;
        }
    }

    public static boolean isHighWayDataConnection(Context ctx) {
        int type = getNetType(ctx);
        return type == TYPE_WIFI || type == TYPE_4G || type == TYPE_3G;
    }
}
