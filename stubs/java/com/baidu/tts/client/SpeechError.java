// Stand-in for the synthesizer's error: its description.
package com.baidu.tts.client;

public class SpeechError {

    public String description;
}
