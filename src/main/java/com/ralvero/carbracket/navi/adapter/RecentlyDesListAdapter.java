package com.ralvero.carbracket.navi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.CommonBaseAdapter;
import com.ralvero.carbracket.navi.model.CustomPoiItem;

/**
 * Rows for the recent destinations: title and address. The selected row is highlighted.
 */
public class RecentlyDesListAdapter extends CommonBaseAdapter<CustomPoiItem> {

    private int selectedIndex = -1;

    public RecentlyDesListAdapter(Context context) {
        super(context);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_des_list, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvAdress = (TextView) convertView.findViewById(R.id.tvAdress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CustomPoiItem poiItem = getItem(position);
        viewHolder.tvName.setText(poiItem.getTitle());
        viewHolder.tvAdress.setText(poiItem.getAddress());
        convertView.setSelected(position == selectedIndex);
        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvAdress;
    }
}
