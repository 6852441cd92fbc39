/*
 * Supplies the list dialogs with one ItemListDialogAdapterView per string, marking the row at
 * selectedIndex as selected and every other row as not selected.
 */
package com.ralvero.carbracket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvero.carbracket.widget.ItemListDialogAdapterView;

/**
 * String rows for the list dialogs; the row at the selected index is shown selected.
 */
public class ItemListDialogAdapter extends CommonBaseAdapter<String> {

    /**
     * Starts at row 0, so the first item shows as selected until another index is set.
     */
    private int selectedIndex = 0;

    public ItemListDialogAdapter(Context context) {
        super(context);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Triggers no refresh; call notifyDataSetChanged afterwards so visible rows update.
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles convertView only when it is of this row view class; otherwise a new row view is
        // built.
        ItemListDialogAdapterView view = convertView instanceof ItemListDialogAdapterView
                ? (ItemListDialogAdapterView) convertView : new ItemListDialogAdapterView(mContext);
        view.refreshView(getItem(position));
        view.setSelected(position == selectedIndex);
        return view;
    }
}
