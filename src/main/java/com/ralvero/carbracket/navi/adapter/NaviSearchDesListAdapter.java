/*
 * Binds search-result PoiItems to list rows showing a 1-based index, the title, an optional
 * snippet and the straight-line distance from the device's current location. Each getView call
 * inflates a fresh row, fills its views through a ViewHolder and tags the row with its position.
 * The distance is measured from the AMapLocation held by DYApplication, so rows can only be built
 * once that location exists. selectedIndex is kept only through its setter and getter.
 */
package com.ralvero.carbracket.navi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.CommonBaseAdapter;
import com.ralvero.carbracket.util.StringUtil;

public class NaviSearchDesListAdapter extends CommonBaseAdapter<PoiItem> {

    /**
     * Starts at -1 until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public NaviSearchDesListAdapter(Context context) {
        super(context);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_navi_search_des_list, null);
        viewHolder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
        viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
        viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
        viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        convertView.setTag(position);
        PoiItem poiItem = getItem(position);
        // Positions are 0-based, so the first row shows 1.
        viewHolder.tv_index.setText("" + (position + 1));
        // A null or empty snippet hides the second line, and the row then shows only the title.
        if(poiItem.getSnippet() == null || poiItem.getSnippet().length()==0){
            viewHolder.tvNum.setVisibility(View.GONE);
            viewHolder.tvName.setText(poiItem.getTitle());
        }else{
            viewHolder.tvName.setVisibility(View.VISIBLE);
            viewHolder.tvName.setText(poiItem.getTitle());
            viewHolder.tvNum.setVisibility(View.VISIBLE);
            viewHolder.tvNum.setText(poiItem.getSnippet());
        }
        LatLng startLatlng = new LatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                DYApplication.getDYApplication().getAMapLocation().getLongitude());            //开始的经纬度
        LatLng endLatlng = new LatLng(poiItem.getLatLonPoint().getLatitude(),
                poiItem.getLatLonPoint().getLongitude());            //结束的经纬度
        // calculateLineDistance gives metres, so dividing by 1000 turns 2345 m into 2.345 before
        // the two-decimal formatting and the km suffix.
        viewHolder.tv_distance.setText(StringUtil.toRetainTwoDecimal(AMapUtils.calculateLineDistance(startLatlng,endLatlng)/1000) + "km");
        viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvNum;
        private TextView tv_distance;
        private TextView tv_index;
    }
}
