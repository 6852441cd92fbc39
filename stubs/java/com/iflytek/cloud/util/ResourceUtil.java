// Stand-in for the speech SDK's resource helper: parameter keys for the resource and grammar-build paths, and a resource path string.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public static final String ASR_RES_PATH = "asr_res_path";
    public static final String GRM_BUILD_PATH = "grm_build_path";

    public enum RESOURCE_TYPE {
        assets
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type.name() + "/" + path;
    }
}
