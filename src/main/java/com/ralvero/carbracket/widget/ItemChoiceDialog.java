/*
 * Shows a full-screen list of strings and reports the tapped row to one
 * OnDialogItemSelectListener, then closes. Items go into an ItemListDialogAdapter, which also
 * tracks the row that holds key focus, so the list is redrawn whenever the focus moves. The
 * optional title row and notice line stay hidden until setTitle or setInfo is called. While the
 * dialog is shown it is registered on the default EventBus: a first-focus event injects an up key
 * press, and a cancel event closes the dialog.
 */
package com.ralvero.carbracket.widget;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.ItemListDialogAdapter;
import com.ralvero.carbracket.phone.event.ItemListDialogCancelEvent;
import com.ralvero.carbracket.phone.event.ItemListDialogFirstFocusEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class ItemChoiceDialog extends Dialog {
    private ListView mListView;
    private ItemListDialogAdapter mAlertListDialogAdapter;
    private OnDialogItemSelectListener mOnDialogItemSelectListener;
    private Handler myHandler = new Handler();
    private TextView tv_notice;
    private TextView tv_title;
    private LinearLayout ll_title;

    public ItemChoiceDialog(Context context) {
        super(context, R.style.DialogMainFullScreen);
        // Android requires window features to be requested before content is set, so this call
        // must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setContentView(R.layout.item_choice_dialog);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        // The title row starts hidden and reappears only through setTitle or setInfo.
        ll_title.setVisibility(View.GONE);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_notice.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) window.findViewById(R.id.list_view);

        mAlertListDialogAdapter = new ItemListDialogAdapter(context);
        mListView.setAdapter(mAlertListDialogAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With no listener set, a tap does nothing and the dialog stays open.
                if (mOnDialogItemSelectListener != null) {
                    mOnDialogItemSelectListener.onItemSelect(position);
                    dismiss();
                }
            }
        });

        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recording the focused position in the adapter and rebinding the rows lets each
                // row draw itself from the new selected index.
                mAlertListDialogAdapter.setSelectedIndex(position);
                mAlertListDialogAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Because String is a CharSequence, a call with a String picks this overload instead of
     * Dialog.setTitle and shows the title row.
     */
    public void setTitle(String title) {
        ll_title.setVisibility(View.VISIBLE);
        tv_title.setText(title);
    }

    /**
     * Showing the notice also shows the whole title row, even if no title text was set.
     */
    public void setInfo(String info) {
        ll_title.setVisibility(View.VISIBLE);
        tv_notice.setVisibility(View.VISIBLE);
        tv_notice.setText(info);
    }

    @Override
    public void dismiss() {
        // This undoes the registration made in show, so that the dialog no longer receives
        // EventBus events after it closes.
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @Override
    public void show() {
        // Registering after super.show means that bus events reach the dialog only once it is on
        // screen.
        super.show();
        Log.d("zeng", "ItemListDialog show");
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus runs this on a background thread, which Instrumentation needs because its
     * synchronous key injection cannot run on the main thread; the up key goes to whichever window
     * has focus.
     */
    public void onEventBackgroundThread(ItemListDialogFirstFocusEvent event) {
        // 模拟向上键按下
        new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP);
    }

    /**
     * Runs on the main thread because dismiss touches views.
     */
    public void onEventMainThread(ItemListDialogCancelEvent event) {
        Log.d("zeng", "ItemListDialog ItemListDialogCancelEvent");
        dismiss();
    }


    /**
     * Arrays.asList hands the adapter a fixed-size list backed by the given array.
     */
    public void setItems(String[] items) {
        mAlertListDialogAdapter.setList(Arrays.asList(items));
    }

    public void setItems(List<String> items) {
        mAlertListDialogAdapter.setList(items);
    }

    public void setOnDialogItemSelectListener(OnDialogItemSelectListener onDialogItemSelectListener) {
        mOnDialogItemSelectListener = onDialogItemSelectListener;
    }

    /**
     * The position is the list index of the tapped row.
     */
    public interface OnDialogItemSelectListener {

        void onItemSelect(int position);

    }
}
