/*
 * Provides static read and write shortcuts over named SharedPreferences files, each opened in
 * MODE_PRIVATE through the application instance that DYApplication.getDYApplication() returns.
 * Reads return the stored value or a default, and the two-argument overloads use 0, "" or false.
 * Writes put one key, commit synchronously and log any exception instead of throwing it. Only
 * loadALL guards its read, returning null if getAll throws.
 */
package com.ralvero.carbracket.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ralvero.carbracket.DYApplication;

import java.util.Map;

public class SPHelper {

    /**
     * SharedPreference读取Int
     * 读取指定文件中指定key对应的内容，没有则返回默认值.
     *
     * @param spname
     * @param key
     * @param defaultvalue
     * @return
     */

    public static int loadInt(String spname, String key, int defaultvalue) {
        // The application object must already exist. If the key holds a value of another type,
        // getInt throws a ClassCastException, which this method does not catch.
        SharedPreferences sp = DYApplication.getDYApplication().getSharedPreferences(spname, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultvalue);
    }

    public static int loadInt(String spname, String key) {
        // A missing key reads as 0, so a stored 0 cannot be told apart from an absent key.
        return loadInt(spname, key, 0);
    }

    /**
     * SharedPreference读取String
     * 读取指定文件中指定key对应的内容，没有则返回默认值.
     *
     * @param spname
     * @param key
     * @param defaultvalue
     * @return
     */

    public static String loadStr(String spname, String key, String defaultvalue) {
        SharedPreferences sp = DYApplication.getDYApplication().getSharedPreferences(spname, Context.MODE_PRIVATE);
        return sp.getString(key, defaultvalue);
    }

    public static String loadStr(String spname, String key) {
        // A missing key reads as the empty string.
        return loadStr(spname, key, "");
    }

    /**
     * SharedPreference读取Boolean
     * 读取指定文件中指定key对应的内容，没有则返回默认值.
     *
     * @param spname
     * @param key
     * @param defaultvalue
     * @return
     */
    public static boolean loadBool(String spname, String key, boolean defaultvalue) {
        SharedPreferences sp = DYApplication.getDYApplication().getSharedPreferences(spname, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultvalue);
    }

    public static boolean loadBool(String spname, String key) {
        // A missing key reads as false.
        return loadBool(spname, key, false);
    }

    /**
     * SharedPreference得到所有的的kv对
     * 个别手机会报异常
     *
     * @param spname
     * @return
     */
    public static Map<String, ?> loadALL(String spname) {
        SharedPreferences sp = DYApplication.getDYApplication().getSharedPreferences(spname, Context.MODE_PRIVATE);
        // Stays null if getAll throws, so callers must handle a null map as well as an empty one.
        Map<String, ?> allContent = null;
        try {
            // The returned map holds the file's entries, with each value keeping its stored type.
            allContent = sp.getAll();
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
        return allContent;
    }

    /**
     * SharedPreference保存Int内容
     * 将内容按照key存入指定的SharedPreference中，相同的key原数据被覆盖.
     *
     * @param spname
     * @param key
     * @param value
     */

    public static void save(String spname, String key, int value) {
        try {
            SharedPreferences sp = DYApplication.getDYApplication().getSharedPreferences(spname, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putInt(key, value);
            // commit writes to disk before returning, so this blocks the calling thread, and its
            // boolean result is not checked.
            editor.commit();
        } catch (Exception ex) {
            LoggerUtil.ex(ex);
        }
    }

    /**
     * SharedPreference保存String内容
     * 将内容按照key存入指定的SharedPreference中，相同的key原数据被覆盖.
     *
     * @param spname
     * @param key
     * @param value
     */

    public static void save(String spname, String key, String value) {
        try {
            SharedPreferences sp = DYApplication.getDYApplication().getSharedPreferences(spname, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString(key, value);
            // Saving a null String through putString removes the key from the file.
            editor.commit();
        } catch (Exception ex) {
            LoggerUtil.ex(ex);
        }
    }

    /**
     * SharedPreference保存Boolean内容
     * 将内容按照key存入指定的SharedPreference中，相同的key原数据被覆盖.
     *
     * @param spname
     * @param key
     * @param value
     */

    public static void save(String spname, String key, boolean value) {
        try {
            SharedPreferences sp = DYApplication.getDYApplication().getSharedPreferences(spname, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putBoolean(key, value);
            // An exception at any step, including a missing application object, is logged and the
            // value is not saved.
            editor.commit();
        } catch (Exception ex) {
            LoggerUtil.ex(ex);
        }
    }

}
