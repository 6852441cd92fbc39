// Stand-in for the async HTTP response callback: AsyncHttpClient calls one of these on the main thread.
package com.baidu.tts.loopj;

import org.apache.http.Header;

public abstract class AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
