package com.ralvero.carbracket.util;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in private app files by name, and small file path helpers.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    public static void saveFile(Context ctx, String name, Object obj) {
        try (ObjectOutputStream out = new ObjectOutputStream(ctx.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(obj);
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    /**
     * @return the stored object, or null when the file is missing or unreadable
     */
    public static Object readFile(Context ctx, String name) {
        if (!ctx.getFileStreamPath(name).exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(ctx.openFileInput(name))) {
            return in.readObject();
        } catch (Exception e) {
            LoggerUtil.ex(e);
            return null;
        }
    }

    /**
     * Makes sure dirPath exists under rootPath's storage.
     */
    public static boolean checkDir(String rootPath, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            LoggerUtil.w(TAG, "路径不存在或者容量不够: " + rootPath + " " + dirPath);
            return false;
        }
        return dir.isDirectory() && dir.canWrite();
    }

    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean deteleFile(String path) {
        return new File(path).delete();
    }
}
