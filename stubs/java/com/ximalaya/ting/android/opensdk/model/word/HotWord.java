// Stand-in for the audio platform's hot search word: the word to search for.
package com.ximalaya.ting.android.opensdk.model.word;

public class HotWord {
    private final String searchword;

    public HotWord(String searchword) {
        this.searchword = searchword;
    }

    public String getSearchword() {
        return searchword;
    }
}
