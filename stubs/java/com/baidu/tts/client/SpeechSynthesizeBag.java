// Stand-in for the synthesizer's batch item: only the type exists.
package com.baidu.tts.client;

public class SpeechSynthesizeBag {
}
