/*
 * List adapter for saved destinations. Each row shows the title and, when present, the address;
 * items with no address show a placeholder in the action label. Rows whose item type is 0 get a
 * trash icon. Tapping it removes the row from the adapter and also removes every entry with the
 * same id from the list stored under "often_poi" through FileUtil. It then posts a
 * DesListChangeEvent on the default EventBus so other screens can reload.
 */
package com.ralvero.carbracket.setting.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.CommonBaseAdapter;
import com.ralvero.carbracket.navi.event.DesListChangeEvent;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.util.FileUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingNaviOftenDesAdapter extends CommonBaseAdapter<CustomPoiItem> {
    public SettingNaviOftenDesAdapter(Context context) {
        super(context);
    }

    /**
     * -1 means no selection. The value is only stored and returned here; getView does not read it.
     */
    private int selectedIndex = -1;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled, so every branch below must reset any visibility, text, icon or
        // listener that another item could have left on the reused views.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_setting_navi_often_des_list, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvAdress = (TextView) convertView.findViewById(R.id.tvAdress);
            viewHolder.tv_action = (TextView) convertView.findViewById(R.id.tv_action);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CustomPoiItem poiItem = getItem(position);
        // A null or empty address hides the address line and puts the placeholder text in the
        // action label.
        if (poiItem.getAddress() == null || poiItem.getAddress().length() == 0) {
            viewHolder.tvAdress.setVisibility(View.GONE);
            viewHolder.tvName.setText(poiItem.getTitle());
            viewHolder.tv_action.setText("未设置");
        } else {
            // The view may have been recycled from a row whose address was hidden, so visibility
            // is restored before filling it.
            viewHolder.tvName.setVisibility(View.VISIBLE);
            viewHolder.tvName.setText(poiItem.getTitle());
            viewHolder.tvAdress.setVisibility(View.VISIBLE);
            viewHolder.tvAdress.setText(poiItem.getAddress());
            viewHolder.tv_action.setText("");
        }
        // For type 0 the action label text is cleared even when the address is empty, so these
        // rows show only the trash icon and never the placeholder.
        if (poiItem.getType() == 0) {
            viewHolder.tv_action.setText("");
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_trash);
            // setCompoundDrawables needs explicit bounds; the drawable's minimum size is used.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tv_action.setCompoundDrawables(null, null, drawable, null);
            viewHolder.tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when the row was bound. The adapter list and
                    // the stored file are updated separately, so both steps are needed to keep
                    // them in step.
                    removeItem(position);
                    notifyDataSetChanged();
                    List<CustomPoiItem> often_pois = (ArrayList) FileUtil.readFile(mContext, "often_poi");
                    if (often_pois != null) {
                        Iterator<CustomPoiItem> iterator = often_pois.iterator();
                        // Removes every stored entry with a matching id, not just the first. If
                        // the file read returns null, nothing is saved, but the event below is
                        // still posted.
                        while (iterator.hasNext()) {
                            if (iterator.next().getId().equals(poiItem.getId())) {
                                iterator.remove();
                            }
                        }
                        FileUtil.saveFile(mContext, "often_poi", often_pois);
                    }
                    EventBus.getDefault().post(new DesListChangeEvent());
                }
            });
        } else {
            // Clears the icon and listener a recycled type-0 row may carry, so other rows are not
            // deletable.
            viewHolder.tv_action.setCompoundDrawables(null, null, null, null);
            viewHolder.tv_action.setOnClickListener(null);
            viewHolder.tv_action.setClickable(false);
        }
        viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvAdress;
        private TextView tv_action;
    }
}
