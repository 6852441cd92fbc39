package com.ralvero.carbracket.yuyin.event;

/**
 * 语音选择了列表中的第index项（从0开始）
 */
public class ItemChoiceEvent {

    private int index;

    public ItemChoiceEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
