/*
 * Binds recent-call entries to list rows through BaseListAdapter's holder pattern: getViewHolder
 * supplies the holder, initViews fills it from the inflated item layout, and setValuesForViews
 * writes one entry into it through the inherited holder field. A row shows the name with the
 * number beneath, or only the number when there is no name, with a repeat count appended when it
 * is above one. It also shows the date and one icon for outgoing, missed or other calls, and
 * missed calls get their own name colour. A selected index can be stored and read back, but
 * binding only logs it.
 */
package com.ralvero.carbracket.phone.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.BaseListAdapter;
import com.ralvero.carbracket.phone.model.ModelCallLog;
import com.ralvero.carbracket.util.LoggerUtil;

import java.util.List;

/**
 * 最近通话
 */
public class CallLogsListAdapter extends BaseListAdapter<ModelCallLog> {
    /**
     * -1 means no row is selected; the value is never used for display.
     */
    private int selectedIndex = -1;

    public CallLogsListAdapter(List<ModelCallLog> items, Context context) {
        super(items, context);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only the first type icon is ever given an image; the other two are hidden on every bind.
     */
    class MyViewHolder extends ViewHolder {
        private TextView tvName;
        private TextView tvNum;
        private TextView tvTime;
        private ImageView ivCallLogType1,ivCallLogType2,ivCallLogType3;
        private View view_divider;

    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.item_call_log_list;
    }

    @Override
    protected void initViews(View convertView) {
        // The cast holds because getViewHolder always returns a MyViewHolder.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
        viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
        viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        viewHolder.ivCallLogType1 = (ImageView) convertView.findViewById(R.id.ivCallLogType1);
        viewHolder.ivCallLogType2 = (ImageView) convertView.findViewById(R.id.ivCallLogType2);
        viewHolder.ivCallLogType3 = (ImageView) convertView.findViewById(R.id.ivCallLogType3);
        viewHolder.view_divider = convertView.findViewById(R.id.view_divider);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        LoggerUtil.d("zeng", "SelectedIndex" + getSelectedIndex());
        ModelCallLog callLog = mItems.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // With no name, the number moves into tvName and tvNum is hidden. Example: a number with a
        // callCount of 3 shows as that number followed by "(3)".
        if (callLog.getName() == null || callLog.getName().length() == 0) {
            viewHolder.tvNum.setVisibility(View.GONE);
            if (callLog.getCallCount() > 1) {
                viewHolder.tvName.setText(callLog.getPhoneNum() + "(" + callLog.getCallCount() + ")");
            } else {
                viewHolder.tvName.setText(callLog.getPhoneNum());
            }
        } else {
            viewHolder.tvName.setVisibility(View.VISIBLE);
            if (callLog.getCallCount() > 1) {
                viewHolder.tvName.setText(callLog.getName() + "(" + callLog.getCallCount() + ")");
            } else {
                viewHolder.tvName.setText(callLog.getName());
            }
            // Rows are recycled, so tvNum is made visible again in case a nameless entry hid it
            // earlier.
            viewHolder.tvNum.setVisibility(View.VISIBLE);
            viewHolder.tvNum.setText(callLog.getPhoneNum());
        }

        viewHolder.tvTime.setText(callLog.getDate());
        // The colour is reset on every bind so a recycled row from a missed call does not keep the
        // missed-call colour.
        viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
        // Icon visibility is also reset on every bind for recycled rows.
        viewHolder.ivCallLogType1.setVisibility(View.VISIBLE);
        viewHolder.ivCallLogType2.setVisibility(View.GONE);
        viewHolder.ivCallLogType3.setVisibility(View.GONE);
        if(callLog.getType() == CallLog.Calls.OUTGOING_TYPE) {
            viewHolder.ivCallLogType1.setImageResource(R.drawable.dial_out);

        }else if(callLog.getType() == CallLog.Calls.MISSED_TYPE) {

            viewHolder.ivCallLogType1.setImageResource(R.drawable.dial_in_missed);
            viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.color_txt_missed_call));
        }else{
            viewHolder.ivCallLogType1.setImageResource(R.drawable.dial_in);

        }
    }

}
