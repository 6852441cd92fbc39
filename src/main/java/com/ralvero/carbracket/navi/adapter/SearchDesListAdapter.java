/*
 * Binds PoiItem search results to recycled list rows showing the title, an optional snippet and
 * the straight-line distance in km from the current device location. A ViewHolder is created and
 * stored as the row tag only when convertView is null, and later binds reuse it. The start point
 * comes from DYApplication's AMapLocation, which must already be set when rows are drawn.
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

public class SearchDesListAdapter extends CommonBaseAdapter<PoiItem> {

    /**
     * Starts at -1, and only the setter and getter below touch it.
     */
    private int selectedIndex = -1;

    public SearchDesListAdapter(Context context) {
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_des_list, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PoiItem poiItem = getItem(position);
        // Because rows are recycled, each branch sets tvNum's visibility explicitly: a null or
        // empty snippet hides it, and any other snippet makes it visible again.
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
        // Metres from calculateLineDistance are divided by 1000, so 850 m becomes 0.85 before
        // formatting and the km suffix.
        viewHolder.tv_distance.setText(StringUtil.toRetainTwoDecimal(AMapUtils.calculateLineDistance(startLatlng,endLatlng)/1000) + "km");
        // Reapplied on every bind so recycled rows keep the same title colour.
        viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvNum;
        private TextView tv_distance;
    }
}
