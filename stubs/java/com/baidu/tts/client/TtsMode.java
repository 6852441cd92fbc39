// Stand-in for the synthesizer's engine mode: the one mode (MIX) that auth and initTts take.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
