package com.ralvero.carbracket.media.iface;

/**
 * 圆盘拖动事件接口
 */

public interface ICircleSeekTouch {

    /**
     * x and y are touch coordinates, radius is the dial radius, and isTouMove marks a drag rather
     * than a tap.
     */
    public void onTouch(int x, int y, float radius, boolean isTouMove);
}
