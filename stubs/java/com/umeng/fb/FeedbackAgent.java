// Stand-in for the Umeng feedback agent: no feedback service here, every call is a no-op.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void closeAudioFeedback() {
    }

    public void sync() {
    }
}
