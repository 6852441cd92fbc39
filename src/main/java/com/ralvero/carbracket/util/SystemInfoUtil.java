/*
 * Exposes a few android.os.Build fields as strings: the SDK level, the release codename and the
 * device model.
 */
package com.ralvero.carbracket.util;

import android.os.Build;

public class SystemInfoUtil {
    /**
     * 返回系统SDK版本号
     *
     * @return
     */
    public static String getSDKVersionNo() {
        // Concatenating with "" turns the int level into a decimal string, so level 28 becomes
        // "28".
        return Build.VERSION.SDK_INT + "";
    }

    /**
     * 返回系统SDK版本代号
     *
     * @return
     */
    public static String getSDKVersionCodeName() {
        return Build.VERSION.CODENAME;
    }


    /**
     * 返回手机内部型号
     *
     * @return
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }


}
