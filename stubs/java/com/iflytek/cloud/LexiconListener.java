// Stand-in for the speech SDK's lexicon-upload callback: the lexicon name, or an error.
package com.iflytek.cloud;

public interface LexiconListener {

    void onLexiconUpdated(String lexiconId, SpeechError error);
}
