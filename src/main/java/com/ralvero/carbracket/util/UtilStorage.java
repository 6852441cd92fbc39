package com.ralvero.carbracket.util;

import android.os.Environment;

import com.ralvero.carbracket.DYApplication;

import java.io.File;

/**
 * Finds the storage roots: the built-in (inner) shared storage and a removable (external) SD card.
 */
public class UtilStorage {

    private static UtilStorage instance;

    public static synchronized UtilStorage getInstance() {
        if (instance == null) {
            instance = new UtilStorage();
        }
        return instance;
    }

    private File getRemovableRoot() {
        for (File dir : DYApplication.getDYApplication().getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                String path = dir.getAbsolutePath();
                int i = path.indexOf("/Android/");
                return new File(i > 0 ? path.substring(0, i) : path);
            }
        }
        return null;
    }

    public boolean isHasExternalSdCard() {
        return getRemovableRoot() != null;
    }

    public String getExternalSdCardPath() {
        File root = getRemovableRoot();
        return root == null ? null : root.getAbsolutePath();
    }

    public boolean isHasInnerSdCard() {
        return !Environment.isExternalStorageRemovable()
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public String getInnerSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
