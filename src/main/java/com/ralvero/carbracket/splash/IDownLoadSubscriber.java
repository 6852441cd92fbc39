/*
 * Callbacks for one file download: start, byte progress, finished file, failure.
 */
package com.ralvero.carbracket.splash;

import java.io.File;

public interface IDownLoadSubscriber {
    void onLoading(long total, long read);

    void onFinished(File f);

    void onStart();

    void onError(Throwable t, int errorNo, String strMsg);
}
