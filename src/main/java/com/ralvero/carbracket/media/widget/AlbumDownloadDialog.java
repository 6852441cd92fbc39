/*
 * Asks whether to download every track of an album, showing whether the device is on Wi-Fi or
 * mobile data, with the track count highlighted. Confirming closes this dialog and opens
 * AlbumDownloadProgressDialog for the same album; ignoring just closes it. The constructor binds
 * the views and stores the album before initContent reads both.
 */
package com.ralvero.carbracket.media.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.NetUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;

public class AlbumDownloadDialog extends Dialog {

    Button btn_update, btn_ingore;
    TextView tv_content;

    Album album;

    /**
     * One listener serves both buttons, told apart by identity with the fields.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn_ingore) {
                updateLater();
            }
            if( v == btn_update) {
                updateNow();
            }
        }
    };

    public AlbumDownloadDialog(Context context, Album album) {
        super(context, R.style.DialogMainFullScreen);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        View view = LayoutInflater.from(context).inflate( R.layout.dialog_bundle_download_warning, null);
        // A minimum far wider than any screen makes the content stretch to the widest size the
        // window allows.
        view.setMinimumWidth(10000);
        w.setContentView( view);
        // The button and text fields are not assigned anywhere else in this class, so initContent
        // has to come after this call.
        ComUtil.initViews( view, this,onClickListener);

        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        //超出屏幕
        lp.y = -1000;

        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);

        this.album = album;

        // Runs after album is stored just above, since the message includes its track count.
        initContent();

    }

    private void updateNow() {
        this.dismiss();
        AlbumDownloadProgressDialog dialog = new AlbumDownloadProgressDialog(getContext(), album);
        dialog.show();
    }

    private void updateLater() {
        this.dismiss();
    }

    public void initContent() {
        String prefix;
        boolean  isWifi;
        if (NetUtil.isWifi(getContext())) {
            isWifi = true;
            // The brackets at indices 3 and 4 are later covered by the Wi-Fi icon.
            prefix = "当前为[]模式";
        } else {
            isWifi = false;
            prefix = "当前使用移动数据";
        }

        String content = prefix + "，确定下载全部"+album.getIncludeTrackCount()+"个节目";

        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        if (isWifi) {
            Drawable wifiIcon = getContext().getResources().getDrawable(R.drawable.icon_bar_wifi);
            wifiIcon.setBounds(0, 0, wifiIcon.getIntrinsicWidth(), wifiIcon.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(wifiIcon, ImageSpan.ALIGN_BASELINE);
            // Span 3..5 replaces the two bracket characters with the icon image, aligned to the
            // text baseline.
            ssb.setSpan(imageSpan, 3, 5,  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Example: 120 tracks gives num 3; the Wi-Fi prefix is 7 characters, so the yellow span
        // runs from 14 to 17, and with the 8-character mobile prefix from 15 to 18.
        int num = String.valueOf(album.getIncludeTrackCount()).length() ;
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan((getContext().getResources().getColor(R.color.color_yellow_text)));
        // The track count starts 7 characters after prefix (the comma plus the six-character
        // "确定下载全部"); changing that wording breaks the highlight.
        ssb.setSpan(foregroundColorSpan, prefix.length()+7, prefix.length()+7+num, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tv_content.setText(ssb);

        // Focus goes to the download button, so a confirm key press starts the download unless
        // focus is moved.
        btn_update.setFocusable(true);
        btn_update.setFocusableInTouchMode(true);
        btn_update.requestFocus();
        btn_update.requestFocusFromTouch();
    }

    @Override
    public void show() {
        super.show();
    }
}
