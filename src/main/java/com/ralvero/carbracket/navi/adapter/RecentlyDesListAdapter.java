package com.ralvero.carbracket.navi.adapter;

import android.content.Context;

/**
 * Rows for the recent destinations: title and address, as for the often places. The selected row is
 * highlighted.
 */
public class RecentlyDesListAdapter extends DesListAdapter {

    /**
     * Same rows and selection as DesListAdapter under a type of its own.
     */
    public RecentlyDesListAdapter(Context context) {
        super(context);
    }
}
