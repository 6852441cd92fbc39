/*
 * Lazily creates a single FinalHttp and returns it from getDownloader, so callers such as
 * SplashUtils share one client.
 */
package com.ralvero.carbracket.util;

import net.tsz.afinal.FinalHttp;

/**
 * @Description: 下载器工具类
 */
public class DownloadUtil {
    private static DownloadUtil instance = null;
    private FinalHttp fh;

    public static synchronized DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    private DownloadUtil() {
        fh = new FinalHttp();
    }

    public FinalHttp getDownloader() {
        return fh;
    }

}
