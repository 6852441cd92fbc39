// Stand-in for the speech SDK's grammar-build callback: the grammar id, or an error.
package com.iflytek.cloud;

public interface GrammarListener {

    void onBuildFinish(String grammarId, SpeechError error);
}
