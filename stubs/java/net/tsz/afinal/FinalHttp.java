// Stand-in for afinal's HTTP client: download() copies a URL into a file on a worker thread and returns the handle that can stop it.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {
    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), isResume, callBack);
        new Thread(handler, "FinalHttp download").start();
        return handler;
    }
}
