/*
 * Binds a list of YuYinNoticeItem to rows that show a module name and up to three texts with two
 * dividers. getLayResId and getViewHolder name the row layout and holder type. initViews looks up
 * the six views into the holder, and setValuesForViews fills them for one position through the
 * same this.holder.
 */
package com.ralvero.carbracket.yuyin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.BaseListAdapter;
import com.ralvero.carbracket.yuyin.model.YuYinNoticeItem;

import java.util.List;

public class YuYinNoticeAdapter extends BaseListAdapter<YuYinNoticeItem> {

    public YuYinNoticeAdapter(List<YuYinNoticeItem> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.item_yuyin_notice_item;
    }

    @Override
    protected void initViews(View convertView) {
        // The cast relies on this.holder being the MyViewHolder that getViewHolder creates.
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tv_module = (TextView) convertView.findViewById(R.id.tv_module);
        holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
        holder.tv_divider1 = (TextView) convertView.findViewById(R.id.tv_divider1);
        holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
        holder.tv_divider2 = (TextView) convertView.findViewById(R.id.tv_divider2);
        holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        YuYinNoticeItem yuYinNoticeItem = mItems.get(position);
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tv_module.setText(yuYinNoticeItem.getModule());
        // Texts are cleared and dividers shown first because rows are reused and a null field would
        // otherwise keep an earlier row's text or hidden dividers.
        holder.tv1.setText("");
        holder.tv2.setText("");
        holder.tv3.setText("");
        holder.tv_divider1.setVisibility(View.VISIBLE);
        holder.tv_divider2.setVisibility(View.VISIBLE);
        // A null tv1 only leaves that text empty and changes no divider.
        if (yuYinNoticeItem.getTv1() != null) {
            holder.tv1.setText(yuYinNoticeItem.getTv1());
        }
        // A missing tv2 hides both dividers and a missing tv3 hides only the second. E.g. tv1 "A",
        // tv2 "B", tv3 null leaves divider 1 shown and divider 2 gone, while tv2 null with tv3 "C"
        // hides both even though tv3 shows text.
        if (yuYinNoticeItem.getTv2() != null) {
            holder.tv2.setText(yuYinNoticeItem.getTv2());
        } else {
            holder.tv_divider1.setVisibility(View.GONE);
            holder.tv_divider2.setVisibility(View.GONE);
        }
        if (yuYinNoticeItem.getTv3() != null) {
            holder.tv3.setText(yuYinNoticeItem.getTv3());
        } else {
            holder.tv_divider2.setVisibility(View.GONE);
        }
    }

    class MyViewHolder extends ViewHolder {

        private TextView tv_module;
        private TextView tv1;
        private TextView tv_divider1;
        private TextView tv2;
        private TextView tv_divider2;
        private TextView tv3;
    }
}
