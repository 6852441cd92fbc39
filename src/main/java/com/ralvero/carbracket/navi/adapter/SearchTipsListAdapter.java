/*
 * Shows keywords in item_search_tips_list rows, with a ViewHolder kept in each row's tag. A single
 * flag for the whole list picks the icon, so every row in one list shows the same icon.
 */
package com.ralvero.carbracket.navi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.CommonBaseAdapter;

/**
 * One keyword a row, either a saved search (history icon) or an input tip (search icon).
 */
public class SearchTipsListAdapter extends CommonBaseAdapter<String> {

    /**
     * Applies to every row. Set it before setList so that the refresh setList triggers already
     * shows the right icon.
     */
    private boolean isHis;

    public SearchTipsListAdapter(Context context) {
        super(context);
    }

    public void setIsHis(boolean isHis) {
        this.isHis = isHis;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the row layout's root layout params are ignored.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_tips_list, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(getItem(position));
        // Set on every bind because a recycled row may still carry the other icon.
        viewHolder.ivIcon.setImageResource(isHis ? R.drawable.icon_search_his : R.drawable.icon_search_tip);
        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
        private ImageView ivIcon;
    }
}
