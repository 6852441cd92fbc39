/*
 * Holds a show flag and an integer tab as one event value, set in the constructor and replaceable
 * through setters.
 */
package com.ralvero.carbracket.navi.event;

public class BannerEvent {
    boolean show;
    int tab;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public BannerEvent(boolean show, int tab) {
        this.show = show;
        this.tab = tab;
    }
}
