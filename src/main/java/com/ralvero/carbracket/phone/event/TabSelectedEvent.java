package com.ralvero.carbracket.phone.event;

/**
 * Posted by PhoneMainActivity when the tab already shown is tapped again; index 0 is the call log,
 * 1 the contacts.
 */
public class TabSelectedEvent {
    private int index;

    /**
     * The index is not checked; any value reaches subscribers as given.
     */
    public TabSelectedEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
