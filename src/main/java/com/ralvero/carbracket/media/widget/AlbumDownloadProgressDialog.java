/*
 * Adds every track of an album to the download queue page by page while showing a running count.
 * show registers an ITrackLoaderListener with XMLYRetrieveModelHelper for the album and dismiss
 * removes it, so the listener is registered only while the dialog is showing. Each delivered page
 * is counted and handed to XMLYDownloadManager. After each page the next one is requested while
 * canLoadMore allows it; otherwise finish shows a toast and closes the dialog.
 */
package com.ralvero.carbracket.media.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.media.download.XMLYDownloadManager;
import com.ralvero.carbracket.media.iface.ITrackLoaderListener;
import com.ralvero.carbracket.media.xmly.XMLYRetrieveModelHelper;
import com.ralvero.carbracket.util.ComUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class AlbumDownloadProgressDialog extends Dialog {

    TextView tv_title_1, tv_title_2;
    ImageButton ib_cancel;

    Album album;
    /**
     * Tracks queued so far across all pages of this dialog; starts at 0.
     */
    int count;
    /**
     * Created in show and needed again in dismiss to unregister the same instance.
     */
    ITrackLoaderListener iTrackLoaderListener;


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ib_cancel) {
                AlbumDownloadProgressDialog.this.dismiss();
            }
        }
    };

    public AlbumDownloadProgressDialog(Context context, Album album) {
        super(context, R.style.DialogMainFullScreen);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bundle_download_progress, null);
        view.setMinimumWidth(10000);
        w.setContentView(view);
        ComUtil.initViews(view, this, onClickListener);

        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        //超出屏幕
        lp.y = -1000;

        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);

        this.album = album;

        // A touch outside does not close it; the cancel button, back or finish do.
        setCanceledOnTouchOutside(false);
    }

    public void addTrackListener() {
        iTrackLoaderListener = new ITrackLoaderListener() {
            @Override
            public void beginLoad(int page) {
            }

            @Override
            public void onListenerAdded(List<Track> trackList, int page, boolean loading) {
                // An empty list neither changes the count nor reaches the download manager; the
                // load chain still continues below.
                if (trackList.size() > 0) {
                    addToDownloadList(trackList);
                }
                // When loading is true no request is made here, and the chain continues only from
                // endLoad.
                if (!loading) {
                    if (XMLYRetrieveModelHelper.getInstance().canLoadMore(album.getId())) {
                        XMLYRetrieveModelHelper.getInstance().loadTrack(album.getId());
                    } else {
                        finish();
                    }
                }
            }

            @Override
            public void endLoad(int page, List<Track> list) {
                if (list.size() > 0) {
                    addToDownloadList(list);
                }

                // Each finished page requests the next until canLoadMore turns false, and only
                // then does finish run.
                if (XMLYRetrieveModelHelper.getInstance().canLoadMore(album.getId())) {
                    XMLYRetrieveModelHelper.getInstance().loadTrack(album.getId());
                } else {
                    finish();
                }
            }

            @Override
            public void errorLoad(int page, int errCode, String err) {
                // An error leaves the dialog open with the listener still registered; it then
                // closes only through cancel or back.
                tv_title_1.setText("下载出错");
                tv_title_2.setText("");
            }
        };

        XMLYRetrieveModelHelper.getInstance().addTrackListener(album.getId(), iTrackLoaderListener);
    }

    @Override
    public void show() {
        super.show();
        addTrackListener();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering here covers every close path, including finish and the cancel button.
        removeTrackListener();
    }

    public void removeTrackListener() {
        XMLYRetrieveModelHelper.getInstance().removeTrackListener(album.getId(), iTrackLoaderListener);
    }

    public void addToDownloadList(List<Track> list) {
        count += list.size();
        // Example: after pages of 20 and 15 tracks the second line reads 35/ followed by the
        // helper's total track count for the album.
        tv_title_2.setText(count + "/" + XMLYRetrieveModelHelper.getInstance().getTotalTrackCount(album.getId()));
        XMLYDownloadManager.getInstance().addBundleToDownload(album, list);
    }

    public void finish() {
        // Dismissing from here also runs removeTrackListener through the dismiss override.
        DYApplication.getDYApplication().showToast("已成功加入下载队列");
        AlbumDownloadProgressDialog.this.dismiss();
    }
}
