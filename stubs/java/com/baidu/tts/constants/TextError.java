// Stand-in for the synthesizer's text validation errors: empty, too long, or wrongly encoded text.
package com.baidu.tts.constants;

public enum TextError {
    TEXT_IS_EMPTY, TEXT_IS_TOO_LONG, TEXT_ENCODE_IS_WRONG
}
