/*
 * Reads a whole asset file into a string in the given charset, 1024 chars at a time. Any
 * IOException is logged, and the method returns whatever was read before it, which may be empty.
 */
package com.ralvero.carbracket.yuyin.util;

import android.content.Context;

import com.ralvero.carbracket.util.LoggerUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 文件工具
 */
public class FucUtil {

    /**
     * 读取assets下的文件内容，读取失败时返回空字符串
     */
    public static String readFile(Context context, String file, String code) {
        StringBuilder result = new StringBuilder();
        try {
            Reader reader = new InputStreamReader(context.getAssets().open(file), code);
            char[] buffer = new char[1024];
            int n;
            // read returns -1 at end of stream, and a read can fill fewer than 1024 chars, so only
            // the first n are appended.
            while ((n = reader.read(buffer)) != -1) {
                result.append(buffer, 0, n);
            }
            reader.close();
        } catch (IOException e) {
            LoggerUtil.ex(e);
        }
        return result.toString();
    }
}
