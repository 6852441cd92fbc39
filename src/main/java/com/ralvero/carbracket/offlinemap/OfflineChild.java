/*
 * Builds and drives one list row for an offline map package held in an OfflineMapCity.
 * setOffLineCity fills in the name and size, then passes the city's state and completion
 * percentage to notifyViewDisplay. notifyViewDisplay writes both values back onto the city and
 * posts them to a Handler, which chooses one display routine per state code. A tap reads the
 * stored state and asks the OfflineMapManager to update, pause or start a download, or does
 * nothing, and redraws the row directly. A long press opens a delete dialog, or an
 * update-or-delete dialog. setOffLineCity must have been called before clicks can act.
 */
package com.ralvero.carbracket.offlinemap;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.ToastUtil;
import com.ralvero.carbracket.widget.ItemChoiceDialog;

import java.util.ArrayList;
import java.util.List;

public class OfflineChild implements OnClickListener, OnLongClickListener {

    private TextView mOffLineCityName;
    private TextView mOffLineCitySize;
    /**
     * Status icon: it shows the download or pause image, or is hidden, depending on the state
     * shown.
     */
    private ImageView mDownloadImage;
    private TextView mDownloadProgress;
    /**
     * Separate percentage field, made visible only by the loading and paused displays.
     */
    private TextView tv_download_progress;
    private boolean mIsDownloading = false;
    /**
     * Makes startDownload download by province name instead of by city name; the default is city.
     */
    private boolean isProvince = false;
    Dialog dialog;
    /**
     * City shown in this row; the state and completeCode stored on it are what onClick,
     * displayPauseStatus and onLongClick read.
     */
    private OfflineMapCity mMapCity;
    private Context mContext;

    public boolean isProvince() {
        return isProvince;
    }

    public void setProvince(boolean isProvince) {
        this.isProvince = isProvince;
    }

    /**
     * Returns null until setOffLineCity has supplied a city.
     */
    public String getCityName() {
        if (mMapCity != null) {
            return mMapCity.getCity();
        }
        return null;
    }

    private View mOffLineChildView;

    public View getOffLineChildView() {
        return mOffLineChildView;
    }

    /**
     * The view is inflated before the manager is stored, so nothing in initView may use
     * amapManager.
     */
    public OfflineChild(Context context, OfflineMapManager amapManager) {
        mContext = context;
        initView();
        this.amapManager = amapManager;
    }

    private OfflineMapManager amapManager;

    @SuppressLint("InflateParams")
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller decides where the returned row goes and the XML
        // root's layout parameters are not applied by this call.
        mOffLineChildView = mInflater.inflate(R.layout.offlinemap_child, null);
        mOffLineCityName = (TextView) mOffLineChildView.findViewById(R.id.name);
        mOffLineCitySize = (TextView) mOffLineChildView
                .findViewById(R.id.name_size);
        mDownloadImage = (ImageView) mOffLineChildView
                .findViewById(R.id.download_status_image);
        mDownloadProgress = (TextView) mOffLineChildView
                .findViewById(R.id.download_progress_status);
        tv_download_progress = (TextView) mOffLineChildView
                .findViewById(R.id.tv_download_progress);
        // The whole row, rather than one control, receives taps and long presses.
        mOffLineChildView.setOnClickListener(this);
        mOffLineChildView.setOnLongClickListener(this);
    }

    public void setOffLineCity(OfflineMapCity city) {
        // A null city is ignored, and the previous city and display stay in place.
        if (city != null) {
            mMapCity = city;
            mOffLineCityName.setText(city.getCity());
            // Bytes are converted to megabytes by dividing by 1024 twice, then cut, not rounded,
            // to two decimals. For example, 5,500,000 bytes gives 5.2452, then 524 after the int
            // cast of 524.52, then 5.24, which is shown as 5.24 M.
            double size = city.getSize() / 1024.0 / 1024.0;
            size = ((int) (size * 100)) / 100.0;
            mOffLineCitySize.setText(String.valueOf(size) + " M");
            LoggerUtil.d("offline-dev","mMapCity.getState():"+mMapCity.getState());
            // The redraw happens when the handler processes the message, not during this call.
            notifyViewDisplay(mMapCity.getState(), mMapCity.getcompleteCode(), mIsDownloading);
        }
    }

    // what: offline map state, obj: completion percentage
    private Handler handler = new Handler() {
        // Created with the no-argument constructor, the Handler is bound to the Looper of the
        // thread that constructs this row, so all display routines reached from here run on that
        // thread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must hold an Integer; notifyViewDisplay boxes completeCode into it.
            int completeCode = (Integer) msg.obj;
            // Codes -1 and 101 to 103 share the exception display; any code not listed leaves the
            // row as it is.
            switch (msg.what) {
                case 0:
                    displayLoadingStatus(completeCode);
                    break;
                case 3:
                    displayPauseStatus(completeCode);
                    break;
                case 4:
                    displaySuccessStatus();
                    break;
                case 1:
                    displayUnZIPStatus(completeCode);
                    break;
                case 2:
                    displayWaitingStatus(completeCode);
                    break;
                case -1:
                    displayExceptionStatus();
                    break;
                case 7:
                    displayHasNewVersion();
                    break;
                case 6:
                    displayDefault();
                    break;
                case 101:
                case 102:
                case 103:
                    displayExceptionStatus();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The values are written onto mMapCity before posting, so onClick and displayPauseStatus
     * already see them while the message is still queued.
     */
    private void notifyViewDisplay(int status, int completeCode, boolean isDownloading) {
        if (mMapCity != null) {
            mMapCity.setState(status);
            mMapCity.setCompleteCode(completeCode);
        }

        Message msg = new Message();
        msg.what = status;
        msg.obj = completeCode;
        handler.sendMessage(msg);
    }

    private void displayDefault() {
        tv_download_progress.setVisibility(View.GONE);
        mDownloadProgress.setVisibility(View.GONE);
        mDownloadImage.setVisibility(View.VISIBLE);
        mDownloadImage.setImageResource(R.drawable.icon_download);
    }

    /**
     * Only the status text is visible in this state; the icon is hidden.
     */
    private void displayHasNewVersion() {
        tv_download_progress.setVisibility(View.GONE);

        mDownloadProgress.setVisibility(View.VISIBLE);
        mDownloadImage.setVisibility(View.GONE);
        mDownloadImage.setImageResource(R.drawable.icon_download);
        mDownloadProgress.setText("已下载(有更新)");
    }

    /**
     * completeCode is not displayed: the row shows the green waiting text next to the download
     * icon.
     */
    private void displayWaitingStatus(int completeCode) {
        tv_download_progress.setVisibility(View.GONE);
        mDownloadProgress.setVisibility(View.VISIBLE);
        mDownloadImage.setVisibility(View.VISIBLE);
        mDownloadImage.setImageResource(R.drawable.icon_download);
        mDownloadProgress.setTextColor(Color.GREEN);
        mDownloadProgress.setText("等待中");
    }

    /**
     * Besides resetting the row to the download icon and hiding the status text, this raises a
     * toast every time it runs, including for each error code the handler delivers.
     */
    private void displayExceptionStatus() {
        tv_download_progress.setVisibility(View.GONE);

        mDownloadProgress.setVisibility(View.GONE);
        mDownloadImage.setVisibility(View.VISIBLE);
        mDownloadImage.setImageResource(R.drawable.icon_download);
        mDownloadProgress.setTextColor(Color.RED);
        mDownloadProgress.setText("下载出现异常");
        ToastUtil.showShortToast(mContext,"下载出现异常");

    }

    /**
     * The percentage stored on mMapCity wins, and the argument is used only when no city is set;
     * for example, stored 40 and argument 35 shows 40%.
     */
    private void displayPauseStatus(int completeCode) {
        int progress = mMapCity != null ? mMapCity.getcompleteCode()
                : completeCode;
        tv_download_progress.setVisibility(View.VISIBLE);
        tv_download_progress.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
        tv_download_progress.setText(progress + "%");

        mDownloadImage.setVisibility(View.VISIBLE);
        mDownloadImage.setImageResource(R.drawable.icon_download);
        mDownloadProgress.setVisibility(View.VISIBLE);
        mDownloadProgress.setTextColor(mContext.getResources().getColor(R.color.color_yellow_text));
        mDownloadProgress.setText("已暂停");
    }

    /**
     * The icon is hidden in the finished state, and onClick ignores this state as well.
     */
    private void displaySuccessStatus() {
        tv_download_progress.setVisibility(View.GONE);


        mDownloadProgress.setVisibility(View.VISIBLE);
        mDownloadImage.setVisibility(View.GONE);
        mDownloadProgress.setText("已下载");
        mDownloadProgress.setTextColor(mContext.getResources().getColor(R.color.setting_txt_blue_5977B3));
    }

    /**
     * The unpacking percentage is shown inside the status text instead of in the separate
     * percentage field.
     */
    private void displayUnZIPStatus(int completeCode) {
        tv_download_progress.setVisibility(View.GONE);

        mDownloadProgress.setVisibility(View.VISIBLE);
        mDownloadImage.setVisibility(View.GONE);
        mDownloadProgress.setText("正在解压: " + completeCode + "%");
        mDownloadProgress.setTextColor(mContext.getResources().getColor(R.color.setting_txt_blue_5977B3));
    }

    /**
     * Nothing happens before a city is set. Otherwise the row shows the percentage with the pause
     * icon, which matches onClick pausing in this state.
     */
    private void displayLoadingStatus(int completeCode) {
        if (mMapCity != null) {
            tv_download_progress.setVisibility(View.VISIBLE);
            tv_download_progress.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
            tv_download_progress.setText(completeCode + "%");

            mDownloadProgress.setVisibility(View.VISIBLE);
            mDownloadProgress.setText("正在下载");
            mDownloadImage.setVisibility(View.VISIBLE);
            mDownloadImage.setImageResource(R.drawable.icon_pause);
            mDownloadProgress.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
        }
    }

    /**
     * 暂停下载
     */
    private synchronized void pauseDownload() {
        amapManager.pause();
        amapManager.restart();
    }

    /**
     * Returns true once the manager accepts the request without throwing. An AMapException shows a
     * toast and returns false, and the caller then shows the exception display.
     */
    private synchronized boolean startDownload() {
        boolean result = false;
        try {
            if (isProvince) {
                amapManager.downloadByProvinceName(mMapCity.getCity());
            } else {
                amapManager.downloadByCityName(mMapCity.getCity());
            }
            result = true;
        } catch (AMapException e) {
            e.printStackTrace();
            result = false;
            Toast.makeText(mContext, "下载出错", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Without a city, a tap does nothing.
        if (mMapCity != null) {
            int status = mMapCity.getState();
            int completeCode = mMapCity.getcompleteCode();
            // Switches on the state stored on mMapCity, which the direct display calls below do
            // not change; it moves only when setOffLineCity or notifyViewDisplay writes it.
            switch (status) {
                // Requests an update by city code; if the manager throws, only a toast is shown.
                case 7:
                    try {
                        amapManager.updateOfflineCityByCode(mMapCity.getCode());
                    } catch (AMapException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "更新出错", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Pauses and shows the paused row at once, without waiting for a new state to be
                // delivered.
                case 0:
                    pauseDownload();
                    displayPauseStatus(completeCode);
                    break;
                // Any state other than 7, 0, 4 and 1 starts a download and shows the waiting row,
                // or the exception row on failure; states 4 and 1 do nothing.
                default:
                    boolean result = startDownload();
                    if (result) {
                        displayWaitingStatus(completeCode);
                    } else {
                        displayExceptionStatus();
                    }
                    break;
                case 4:
                    break;
                case 1:
                    break;
            }
            Log.e("offline-child", mMapCity.getCity() + " " + mMapCity.getState());
        }
    }

    /**
     * Builds the confirm-or-cancel dialog for name, and passes name unchanged to
     * amapManager.remove on confirm.
     */
    public synchronized void showDeleteDialog(final String name) {
        List<String> items = new ArrayList<String>();
        items.add("确认");
        items.add("取消");
        ItemChoiceDialog itemChoiceDialog = new ItemChoiceDialog(mContext);
        itemChoiceDialog.setTitle("删除离线包");
        itemChoiceDialog.setInfo("你确认要删除" + name + "的离线地图包吗？");
        itemChoiceDialog.setItems(items);
        itemChoiceDialog.setOnDialogItemSelectListener(new ItemChoiceDialog.OnDialogItemSelectListener() {
            @Override
            public void onItemSelect(int which) {
                // which follows the order of items: 0 confirms and removes the package, and 1
                // cancels and does nothing.
                switch (which) {
                    case 0:
                        amapManager.remove(name);
                        break;
                }
            }
        });
        itemChoiceDialog.show();
    }

    /**
     * Offers update or delete for a package; index 0 updates it by name and shows a toast if the
     * manager throws, index 1 removes it, and any other index does nothing.
     */
    public void showDeleteUpdateDialog(final String name) {
        List<String> items = new ArrayList<String>();
        items.add("更新");
        items.add("删除");
        ItemChoiceDialog itemChoiceDialog = new ItemChoiceDialog(mContext);
        itemChoiceDialog.setTitle("更新，还是删除?");
        itemChoiceDialog.setInfo("你是要更新" + name + "的地图包，还是要删除它？");
        itemChoiceDialog.setItems(items);
        itemChoiceDialog.setOnDialogItemSelectListener(new ItemChoiceDialog.OnDialogItemSelectListener() {
            @Override
            public void onItemSelect(int which) {
                switch (which) {
                    case 0:
                        try {
                            amapManager.updateOfflineCityByName(name);
                        } catch (AMapException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "更新出错", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        amapManager.remove(name);
                        break;
                }
            }
        });
        itemChoiceDialog.show();
    }

    @Override
    public boolean onLongClick(View v) {
        // Requires setOffLineCity to have run, since mMapCity is read without a null check. State
        // 4 gets the update-or-delete dialog, state 6 gets no dialog, and every other state gets
        // the delete dialog.
        Log.d("amap-longclick", mMapCity.getCity() + " : " + mMapCity.getState());
        if (mMapCity.getState() == 4) {
            showDeleteUpdateDialog(mMapCity.getCity());
        } else if (mMapCity.getState() != 6) {
            showDeleteDialog(mMapCity.getCity());
        }
        // A long press that opened a dialog is consumed, so onClick does not also run on release;
        // in state 6 it stays unconsumed.
        return mMapCity.getState() != 6;
    }
}
