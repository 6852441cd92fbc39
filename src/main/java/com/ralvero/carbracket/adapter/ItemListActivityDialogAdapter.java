/*
 * Fills the activity list dialog with one custom row view per string, passing each row both its
 * text and its position.
 */
package com.ralvero.carbracket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvero.carbracket.widget.ItemListActivityDialogAdapterView;

/**
 * Numbered string rows for the activity list dialog; the row at the selected index is shown
 * selected.
 */
public class ItemListActivityDialogAdapter extends CommonBaseAdapter<String> {

    /**
     * Starts at the first row; it is not checked against the list size, so an index past the end
     * highlights no row.
     */
    private int selectedIndex = 0;

    public ItemListActivityDialogAdapter(Context context) {
        super(context);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Only stores the index; visible rows update after the caller calls notifyDataSetChanged.
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is already this row view class; any other view is
        // replaced by a new row view.
        ItemListActivityDialogAdapterView view = convertView instanceof ItemListActivityDialogAdapterView
                ? (ItemListActivityDialogAdapterView) convertView : new ItemListActivityDialogAdapterView(mContext);
        view.refreshView(getItem(position), position);
        view.setSelected(position == selectedIndex);
        return view;
    }
}
