package com.ralvero.carbracket.media.iface;

/**
 * 圆盘拖动事件接口
 */

public interface ICircleSeekTouch {

    /**
     * x and y are the thumb's point on screen, progress is the dragged fraction of the ring (0..1),
     * and isActionUp marks the release that ends the drag.
     */
    public void onTouch(int x, int y, float progress, boolean isActionUp);
}
