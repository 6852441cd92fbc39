/*
 * Downloads one URL to a local file through the shared FinalHttp client and forwards progress,
 * completion and errors to an optional subscriber. Callers construct it, call startDownload, and
 * may call stopDownload to cancel. Stopping also drops the subscriber, so callbacks that arrive
 * afterwards report nothing.
 */
package com.ralvero.carbracket.media.download;

import com.ralvero.carbracket.splash.IDownLoadSubscriber;
import com.ralvero.carbracket.util.DownloadUtil;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class XMLYDownloadImpl
{
    private static final String TAG = XMLYDownloadImpl.class.getSimpleName();
    
    private String url;
    private String downloadPath;
    private HttpHandler<File> httpHandler;
    private FinalHttp finalHttp;
    private IDownLoadSubscriber downLoadSubscriber;

    public String dataPath;
    public String mediaPath;

    public XMLYDownloadImpl(String downloadUrl, String downpath, IDownLoadSubscriber pDownLoadSubscriber)
    {
        downloadPath = downpath;
        url = downloadUrl;
        downLoadSubscriber = pDownLoadSubscriber;

        // Root and media folders come from the shared XMLYFileUtils instance; they are read once
        // at construction and exposed to callers.
        dataPath = XMLYFileUtils.getInstance().getRootPath();
        mediaPath = XMLYFileUtils.getInstance().getMediaPath();

        finalHttp = DownloadUtil.getInstance().getDownloader();
    }

    public void startDownload()
    {
        // The true argument asks FinalHttp to resume into an existing file at downloadPath. The
        // returned handler is kept so that stopDownload can cancel it.
        httpHandler = finalHttp.download(url, downloadPath, true, new AjaxCallBack<File>()
        {
            @Override
            public void onStart()
            {
                if (downLoadSubscriber != null)
                {
                    downLoadSubscriber.onStart();
                }
            }

            @Override
            public void onLoading(long count, long current)
            {
                if (downLoadSubscriber != null)
                {
                    downLoadSubscriber.onLoading(count, current);
                }
            }

            @Override
            public void onSuccess(File t)
            {
                if (downLoadSubscriber != null)
                {
                    downLoadSubscriber.onFinished(t);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                if (downLoadSubscriber != null)
                {
                    // 416: requested range not satisfiable, the file is already complete
                    if (errorNo == 416)
                    {
                        // The already complete file at downloadPath is reported as the result,
                        // just as on a normal success.
                        downLoadSubscriber.onFinished(new File(downloadPath));
                    }
                    else
                    {
                        downLoadSubscriber.onError(t, errorNo, strMsg);
                    }
                }
            }
        }) ;
    }

    public void stopDownload()
    {
        // This is null when startDownload was never called; in that case only the subscriber is
        // detached.
        if (httpHandler != null)
        {
            httpHandler.stop();
            httpHandler.cancel(true);
        }

        downLoadSubscriber = null;
    }
}
