/*
 * Lists recent navigation routes as one line of text per row, built from each route's stored
 * PoiItems. getView recycles rows through a tagged ViewHolder and hands the text to build. build
 * joins the start, optional via and end titles with dashes and greys out the start part with a
 * colour span.
 */
package com.ralvero.carbracket.navi.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.CommonBaseAdapter;
import com.ralvero.carbracket.navi.model.CustomNaviRoute;

public class RecentlyRouteAdapter extends CommonBaseAdapter<CustomNaviRoute> {

    /**
     * Starts at -1 and is touched only by the accessor pair below.
     */
    private int selectedIndex = -1;

    public RecentlyRouteAdapter(Context context) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recent_route_list, null);
            viewHolder.tvStart = (TextView) convertView.findViewById(R.id.tvStart);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CustomNaviRoute route = getItem(position);
        viewHolder.tvStart.setText(build(route));
        return convertView;
    }

    /**
     * Reads entries 0, 1 and 2 of getPoiItems as start, via and end, so each route needs at least
     * three entries, any of which may be null.
     */
    private SpannableStringBuilder build(CustomNaviRoute route) {
        // Fallback start label, "my location", kept when entry 0 or its title is null.
        String originStart = "我的位置";
        String originMid = "";
        String originEnd = "";

        if(route.getPoiItems().get(0) != null && route.getPoiItems().get(0).getTitle()!=null){
            originStart = route.getPoiItems().get(0).getTitle();
        }

        if(route.getPoiItems().get(1) != null && route.getPoiItems().get(1).getTitle()!=null){
            originMid = route.getPoiItems().get(1).getTitle();
        }

        if(route.getPoiItems().get(2) != null && route.getPoiItems().get(2).getTitle()!=null){
            originEnd = route.getPoiItems().get(2).getTitle();
        }

        String text = originStart + " - ";
        // With start A, via B and end C the text is "A - B - C"; with no via title the middle is
        // skipped, giving "A - C".
        if (!TextUtils.isEmpty(originMid)) {
            text += originMid + " - " + originEnd;
        } else {
            text += originEnd;
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        ForegroundColorSpan startSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_a8a8a8));
        // Only the characters of the start label, from 0 to its length, take the grey colour; the
        // rest keeps the TextView's own colour.
        spannable.setSpan(startSpan, 0, originStart.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    class ViewHolder {
        private TextView tvStart;
    }

}
