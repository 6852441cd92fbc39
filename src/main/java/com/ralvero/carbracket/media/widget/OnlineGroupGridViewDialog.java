/*
 * Shows the audio categories as a full-screen grid of six columns so the user can pick one. The
 * constructor sizes the window to the display, shows a loading state and requests categories from
 * XMLYRetrieveModelHelper. The callback either fills the adapter with the categories sorted by
 * name length or shows a retry message. Each cell's button carries its position as a tag; tapping
 * it, or clicking the selected grid item, sends the chosen category's id and name to the
 * IBundleCarrier and closes the dialog. The category passed in as categoryId is marked with a
 * check icon.
 */
package com.ralvero.carbracket.media.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.CommonBaseAdapter;
import com.ralvero.carbracket.media.xmly.XMLYRetrieveModelHelper;
import com.ralvero.carbracket.overall.IBundleCarrier;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineGroupGridViewDialog extends Dialog {
    GridView gv;
    GroupGridViewAdapter groupGridViewAdapter;
    DataLoadingView mDataLodingLayout;
    Context mContext;
    IBundleCarrier mBundleCarrier;
    /**
     * Id of the category to mark as current; compared with each item's id when cells are drawn.
     */
    long  mCategoryId;
    public OnlineGroupGridViewDialog(final  Context context, long     categoryId, final IBundleCarrier bundleCarrier) {
        super(context, R.style.DialogMainFullScreenWithAnim);

        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏

        Window window = getWindow();
        mContext = context;
        window.setContentView(R.layout.layout_gridview_dialog_with_loading);

        // The context must be an Activity; any other Context fails this cast.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高

        WindowManager.LayoutParams params = window.getAttributes();  //获取对话框当前的参数值
        params.height = display.getHeight();   //设置高度

        params.width = display.getWidth();    //设置宽度

        // Width and height match the display, so the dialog covers the whole screen.
        window.setAttributes(params);
        mBundleCarrier = bundleCarrier;
        mCategoryId = categoryId;
        gv = (GridView) window.findViewById(R.id.gv);
        mDataLodingLayout = (DataLoadingView) window.findViewById(R.id.data_loading_view);
        gv.setNumColumns(6);
        groupGridViewAdapter = new GroupGridViewAdapter(context);
        gv.setAdapter(groupGridViewAdapter);

        // Returning false leaves key handling to the GridView, so arrow keys still move the
        // selection; the listener only logs.
        gv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LoggerUtil.d("zeng", "gv onKey:" + keyCode);
                return false;
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoggerUtil.d("zeng", "gv onItemClick:" + position);
                // Item clicks are forwarded to the selected cell's inner view; this depends on a
                // selection existing, as with key navigation.
                gv.getSelectedView().findViewById(R.id.btn_goup).performClick();
            }
        });

        IDataCallBack<CategoryList> iDataCallBack = new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList categoryList) {
                // orderList runs before setList, so the grid shows categories in name-length
                // order, not in the order the server returns them.
                groupGridViewAdapter.setList(orderList(categoryList.getCategories()));
                mDataLodingLayout.showDataLoadSuccess();
            }

            @Override
            public void onError(int code, String message) {
                // Failure leaves the grid empty and only swaps the loading view for the message.
                mDataLodingLayout.showDataLoadFailed("当前网络质量不佳，返回重试。");
            }
        };
        // The loading state is set before the request, so it is already showing whichever callback
        // arrives.
        mDataLodingLayout.showDataLoading();
        XMLYRetrieveModelHelper.getInstance().getCategories(iDataCallBack);

    }


    /**
     * Groups categories by the length of their name and returns the groups from shortest to
     * longest, each keeping its incoming order. Example: names of lengths 3, 2, 4, 2 come out as
     * the two 2-length names in their original order, then the 3, then the 4. Only lengths 0 to 9
     * are collected, so a name of ten or more characters is left out of the result.
     */
    public List<Category> orderList(List<Category> orginList) {
        List<Category> list = new ArrayList<>();
        HashMap<Integer, List<Category>> map = new HashMap<Integer, List<Category>>();
        for (Category category : orginList) {
            int length = category.getCategoryName().length();
            List<Category> tempList = map.get(length);
            if (tempList == null) {
                tempList = new ArrayList<Category>();
                map.put(length, tempList);
            }
            tempList.add(category);
        }

        for (int i = 0; i < 10; i++) {
            List<Category> tempList = map.get(i);
            if (tempList != null) {
                list.addAll(tempList);
            }
        }
        return list;
    }

    /**
     * Holds a recycled cell's child views so getView looks them up only once per cell.
     */
    static class ViewHolder {
        ImageView iv_check;

        Button btn_group;

    }

    class GroupGridViewAdapter extends CommonBaseAdapter<Category> {
        public GroupGridViewAdapter(Context context) {
            super(context);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_radio_group_gridview, null);
                viewHolder.btn_group = (Button) convertView.findViewById(R.id.btn_goup);
                viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Category category = getItem(position);
            String name = category.getCategoryName();

            // Names of four characters or more get 18sp and shorter ones 30sp.
            viewHolder.btn_group.setTextSize(TypedValue.COMPLEX_UNIT_SP, name.length() >= 4 ? 18 : 30);
            viewHolder.btn_group.setText(name);
            // The position tag is what the click listener reads back to find the category; cells
            // are recycled, so it is reset on every bind.
            viewHolder.btn_group.setTag(position);
            viewHolder.btn_group.setOnClickListener(onClickListener);
            // Only the cell whose id equals mCategoryId shows the check; every other cell,
            // recycled or new, is set to INVISIBLE.
            viewHolder.iv_check.setVisibility(category.getId() == mCategoryId ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }



        public View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a carrier the click does nothing and the dialog stays open.
                if ( mBundleCarrier != null) {
                    int position = (int) v.getTag();
                    Category category = groupGridViewAdapter.getItem(position);
                    Bundle bundle = new Bundle();
                    // The keys categoryid and categoryname are what the carrier receives for the
                    // chosen category.
                    bundle.putLong("categoryid", category.getId());
                    bundle.putString("categoryname", category.getCategoryName());
                    mBundleCarrier.onConduct(bundle);
                    // The dialog is dismissed only after the carrier has handled the bundle.
                    OnlineGroupGridViewDialog.this.dismiss();
                }
            }
        };
    }

}
