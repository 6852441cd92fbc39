/*
 * Shows home, office and the saved often places in one list, read from three files. Home and
 * office always come first: a placeholder stands in for any that is missing. Tapping one of them,
 * or tv_add, opens SettingNaviDesAddActivity, which writes the file and posts DesListChangeEvent.
 * onEventMainThread then reloads the list.
 */
package com.ralvero.carbracket.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.navi.event.DesListChangeEvent;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.setting.adapter.SettingNaviOftenDesAdapter;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置-常用地址: home, office and the saved often places. Home and office rows open
 * SettingNaviDesAddActivity to set them; tv_add adds an often place.
 */
public class SettingNaviOftenDes extends BaseActivity {

    TextView tv_back;
    TextView tv_title;
    TextView tv_add;
    ListView listView;

    /**
     * Created and filled in onCreate, but attached to the list only in onResume.
     */
    SettingNaviOftenDesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_navi_often_des);

        tv_title.setText(R.string.txt_often_des_title);
        adapter = new SettingNaviOftenDesAdapter(mContext);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomPoiItem item = adapter.getItem(position);
                // Placeholders also have type 1 or 2, so an unset home or office opens the add
                // screen. Often places were saved with type 0, so tapping them does nothing.
                if (item.getType() != 0) {
                    Intent intent = new Intent();
                    // The add screen reads this extra to decide which file it writes.
                    intent.putExtra("often_poi_type", item.getType());
                    ActSkip.goWithNoFlag(SettingNaviOftenDes.this, SettingNaviDesAddActivity.class, intent);
                }
            }
        });
        loadData();
    }

    /**
     * Home and office always take the first two rows; an unset one is shown as a placeholder with
     * status 0 and an empty address.
     */
    private void loadData() {
        List<CustomPoiItem> allItems = new ArrayList<CustomPoiItem>();
        CustomPoiItem home = (CustomPoiItem) FileUtil.readFile(mContext, "often_poi_home");
        CustomPoiItem office = (CustomPoiItem) FileUtil.readFile(mContext, "often_poi_office");
        // Holds the list the add screen writes under "often_poi"; it is null when nothing has been
        // saved yet.
        List<CustomPoiItem> items = (List<CustomPoiItem>) FileUtil.readFile(mContext, "often_poi");
        if (home == null) {
            // The placeholder has id "0", coordinates 0, 0 and an empty address.
            home = new CustomPoiItem("0", 0, 0, "家", "");
            home.setStatus(0);
            home.setType(1);
        }
        allItems.add(home);
        if (office == null) {
            office = new CustomPoiItem("0", 0, 0, "公司", "");
            office.setStatus(0);
            office.setType(2);
        }
        allItems.add(office);
        if (items != null) {
            allItems.addAll(items);
        }
        // Order: home, office, then the often places in the order they were added.
        adapter.setList(allItems);
    }

    /**
     * EventBus calls this on the main thread for each DesListChangeEvent while this object is
     * registered. It reloads all three files.
     */
    public void onEventMainThread(DesListChangeEvent event) {
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.setLayoutAnimation(getSlowlyListAnim());
        // Setting the adapter again replays the layout animation each time the screen returns.
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_add:
                // No extra is passed, so the add screen sees type 0 and appends an often place.
                ActSkip.goWithNoFlag(this, SettingNaviDesAddActivity.class);
                break;
        }
    }
}
