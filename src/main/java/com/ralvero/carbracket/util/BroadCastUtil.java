package com.ralvero.carbracket.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends in-app broadcasts through LocalBroadcastManager, where BaseActivity registers its quit receiver.
 */
public class BroadCastUtil {

    public static void sendBroadCast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
