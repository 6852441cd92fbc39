// Stand-in for the synthesizer's engine mode.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
