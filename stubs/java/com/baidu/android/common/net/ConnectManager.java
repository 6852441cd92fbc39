// Stand-in for the SDK's network helper: the proxy host and port from the system proxy properties (null when none).
package com.baidu.android.common.net;

import android.content.Context;

public class ConnectManager {

    public ConnectManager(Context context) {
    }

    public String getProxy() {
        return System.getProperty("http.proxyHost");
    }

    public String getProxyPort() {
        return System.getProperty("http.proxyPort");
    }
}
