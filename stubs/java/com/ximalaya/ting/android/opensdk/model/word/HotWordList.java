// Stand-in for the audio platform's hot-word list: the hot words of one request.
package com.ximalaya.ting.android.opensdk.model.word;

import java.util.List;

public class HotWordList {
    private final List<HotWord> hotWordList;

    public HotWordList(List<HotWord> hotWordList) {
        this.hotWordList = hotWordList;
    }

    public List<HotWord> getHotWordList() {
        return hotWordList;
    }
}
