// Stand-in for the synthesizer's auth result: success when it carries no error.
package com.baidu.tts.answer.auth;

public class AuthInfo {

    private final TtsError mTtsError;

    public AuthInfo(TtsError ttsError) {
        mTtsError = ttsError;
    }

    public boolean isSuccess() {
        return mTtsError == null;
    }

    public TtsError getTtsError() {
        return mTtsError;
    }

    public static class TtsError {

        private String mDetailMessage;

        public String getDetailMessage() {
            return mDetailMessage;
        }
    }
}
