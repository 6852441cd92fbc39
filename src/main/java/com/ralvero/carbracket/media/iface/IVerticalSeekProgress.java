package com.ralvero.carbracket.media.iface;

import android.widget.SeekBar;

/**
 * 垂直seekProgress接口
 */
public interface IVerticalSeekProgress {

    /**
     * Mirrors SeekBar.OnSeekBarChangeListener, so fromUser tells whether the user made the change.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
}
