package com.ralvero.carbracket.setting;

/**
 * Volume slider listener; ratio runs from 0 to 1.
 */
public interface IVolumeChange {
    /** The value while the slider is dragged. */
    void change(float ratio);

    /** The value once the drag or a key step is over. */
    void onFinished(float ratio);
}
