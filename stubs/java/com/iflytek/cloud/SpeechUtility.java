// Stand-in for the speech SDK's utility entry point: keeps the init parameters, no engine behind it.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private final String mParams;

    private SpeechUtility(String params) {
        mParams = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
