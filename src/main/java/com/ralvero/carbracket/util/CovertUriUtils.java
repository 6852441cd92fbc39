/*
 * Builds a file: Uri string from a File and then decodes its escapes, so "%20" comes back as a
 * space.
 */
package com.ralvero.carbracket.util;

import android.net.Uri;

import java.io.File;

public class CovertUriUtils {
    /**
     * 根据本地文件返回解码后的Uri字符串
     */
    public static String getUriFormLocalFile(File tempFile) {
        Uri uri = Uri.fromFile(tempFile);
        return Uri.decode(uri.toString());
    }
}
