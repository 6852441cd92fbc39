/*
 * Shows nearby place categories as list rows, each holding a PoiItem title and an icon chosen
 * purely by row position. Rows are recycled: a new view and ViewHolder are created only when
 * convertView is null, and otherwise the holder is read back from the view's tag. The icon order
 * for positions 0 to 8 is fixed in getView, so titles and icons line up only if the data list
 * follows that same order.
 */
package com.ralvero.carbracket.navi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.CommonBaseAdapter;

/**
 * 附近的目的地
 */
public class NearbyDesListAdapter extends CommonBaseAdapter<PoiItem> {

    /**
     * Starts at -1 and is set and read only through the accessors at the end of the class.
     */
    private int selectedIndex = -1;

    public NearbyDesListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_des_list, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.ivName = (ImageView) convertView.findViewById(R.id.ivName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PoiItem poiItem = getItem(position);
        viewHolder.tvName.setText(poiItem.getTitle());
        // Position 0 gets icon_nearby_gas and position 8 gets icon_nearby_wc; a position from 9 up
        // matches no case, so its icon stays as the recycled view or the layout left it.
        switch (position) {
            case 0:
                viewHolder.ivName.setImageResource(R.drawable.icon_nearby_gas);
                break;
            case 1:
                viewHolder.ivName.setImageResource(R.drawable.icon_nearby_park);
                break;
            case 2:
                viewHolder.ivName.setImageResource(R.drawable.icon_nearby_mall);
                break;
            case 3:
                viewHolder.ivName.setImageResource(R.drawable.icon_nearby_hotel);
                break;
            case 4:
                viewHolder.ivName.setImageResource(R.drawable.icon_nearby_food);
                break;
            case 5:
                viewHolder.ivName.setImageResource(R.drawable.icon_nearby_hospital);
                break;
            case 6:
                viewHolder.ivName.setImageResource(R.drawable.icon_nearby_bank);
                break;
            case 7:
                viewHolder.ivName.setImageResource(R.drawable.icon_nearby_movie);
                break;
            case 8:
                viewHolder.ivName.setImageResource(R.drawable.icon_nearby_wc);
                break;

        }
        // Text colour is reapplied on every bind, whether the view is new or recycled.
        viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
        private ImageView ivName;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

}
