package com.ralvero.carbracket.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers; only the long string variant checks for a null context, and the others pass it
 * straight to Toast.makeText.
 */
public class ToastUtil {
    /**
     * 短时提示字符串消息
     *
     * @param context
     * @param strMsg
     */
    public static void showMessage(Context context, String strMsg) {
        Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时提示字符串消息
     *
     * @param context
     * @param resId   字符串资源Id
     */
    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时提示字符串消息
     *
     * @param context
     * @param resId   字符串资源Id
     */
    public static void showMessageLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 长时提示字符串消息
     *
     * @param context
     * @param strMsg  字符串
     */
    public static void showMessageLong(Context context, String strMsg) {
        // A null context makes this a no-op.
        if (context != null) {
            Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShortToast(Context context, String strMsg) {
        Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
    }
}
