// Stand-in for the synthesizer's text encodings: each with its charset name.
package com.baidu.tts.constants;

public enum EncodingType {
    GBK("GBK");

    private final String mName;

    EncodingType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
