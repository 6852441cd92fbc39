package com.ralvero.carbracket.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Common helpers: view binding by field name, phone calls, device id, number rounding, storage,
 * foreground check, GPS and mobile data state.
 */
public class ComUtil {

    private static final String TAG = "ComUtil";
    private static final String APP_PACKAGE = "com.ralvero.carbracket";

    /**
     * Binds every View-typed field of target (and of its superclasses in this app) to the view under
     * parent whose id name equals the field name, and sets listener on it when given (never on an
     * AdapterView). Fields without such a view are left as they are.
     */
    public static void initViews(View parent, Object target, View.OnClickListener listener) {
        if (parent == null || target == null) return;
        for (Class<?> c = target.getClass(); c != null && c.getName().startsWith(APP_PACKAGE); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    int id = R.id.class.getField(field.getName()).getInt(null);
                    View view = parent.findViewById(id);
                    if (view == null) continue;
                    field.setAccessible(true);
                    field.set(target, view);
                    if (listener != null && !(view instanceof AdapterView)) {
                        view.setOnClickListener(listener);
                    }
                } catch (NoSuchFieldException e) {
                    // no view id with this field's name
                } catch (Exception e) {
                    LoggerUtil.w(TAG, "initViews " + c.getSimpleName() + "." + field.getName() + ": " + e);
                }
            }
        }
    }

    public static void callPhone(Activity act, String name, String number) {
        LoggerUtil.d(TAG, "callPhone " + name + " " + number);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        act.startActivity(intent);
    }

    public static String getUniqueId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Rounds to one decimal, so that steps of 0.1 do not drift (0.70000005).
     */
    public static float roundToOneDecimal(float v) {
        return Math.round(v * 10) / 10f;
    }

    /**
     * Rounds to two decimals.
     */
    public static float roundToTwoDecimals(float v) {
        return Math.round(v * 100) / 100f;
    }

    public static boolean isHaveExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getPackageString() {
        return DYApplication.getDYApplication().getPackageName();
    }

    public static boolean isTopActivity(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(ctx.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isGPSOPen(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isMoblieDataConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    public static void openGPS(Activity act) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }

    /**
     * Switching mobile data needs a system permission; without it the data settings are opened instead.
     */
    public static void setMobileDataStatus(Activity act, boolean on) {
        try {
            TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            tm.setDataEnabled(on);
        } catch (SecurityException e) {
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        }
    }
}
