/*
 * Runs the home screen's grid of six function shortcuts: navigation, phone, music, voice, settings
 * and the road camera. It highlights one item at a time and opens the matching screen when an item
 * is clicked. FuncAdapter owns the highlighted position in focusesPos, and both clicks and D-pad
 * keys change it through updateFuncItem. Event handlers for media, navigation and Bluetooth redraw
 * only the affected cells. Cells are found through the ViewHolder kept in each child view's tag.
 * The highlight starts on item 0 while the controller device is connected and is cleared
 * otherwise.
 */
package com.ralvero.carbracket.mainboard;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.bluetooth.ModelBluetoothDevice;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.BluetoothRawEvent;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.event.NaviEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.media.controller.MediaPlayerMainAct;
import com.ralvero.carbracket.media.service.MediaService;
import com.ralvero.carbracket.navi.activity.DesChoiceActivity;
import com.ralvero.carbracket.navi.activity.NaviActivity;
import com.ralvero.carbracket.phone.activity.PhoneMainActivity;
import com.ralvero.carbracket.roadcamera.activity.CameraMainAct;
import com.ralvero.carbracket.setting.SettingMainAct;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.DensityUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.NetUtil;
import com.ralvero.carbracket.widget.ItemListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Function Fragment
 */
public class MainFuncFragment extends BaseFragment {
    /**
     * Icon per grid position; its length sets the adapter's item count, so func_names must have at
     * least as many entries.
     */
    static final int[] icons = {R.drawable.home_icon_nav_select, R.drawable.home_icon_dial_select, R.drawable.home_icon_music_select, R.drawable.home_icon_voice_select,
            R.drawable.home_icon_my_select, R.drawable.home_icon_help_select};

    /**
     * Labels loaded in initData and shared with the static ViewHolder, which indexes it by
     * position; it must be filled before any cell is bound.
     */
    static String[] func_names = null;

    private GridView func_gridview;
    private FuncAdapter adapter;
    Button btn;

    @Override
    public String getTagName() {
        return MainFuncFragment.this.getClass().getSimpleName();
    }

    @Override
    public int layoutResId() {
        return R.layout.fragment_mainright;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onControllerCancelClick() {
    }

    @Override
    public void onBluetoothEvent(BluetoothControlEvent event) {
        if (!isForground()) {
        }
    }

    @Override
    public void initData() {
        // Loaded before the adapter is attached, because binding a cell reads func_names[index].
        // func_gridview must already be bound to the layout when this runs.
        func_names = getResources().getStringArray(R.array.main_func_name);
        adapter = new FuncAdapter(func_gridview);
        func_gridview.setAdapter(adapter);

        func_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the highlight to the clicked cell before opening it, so the grid shows the
                // chosen item on return.
                updateFuncItem(position);
                jumpTo(position);
            }
        });
        func_gridview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int downPos;
                // Only ACTION_UP moves focus, so one press moves it once.
                if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode && event.getAction() == KeyEvent.ACTION_UP) {

                    int pos;
                    // Right wraps past the last item: with six items, focus 5 gives 6 > 5, so pos
                    // becomes 0; from focusesPos -1 it gives 0.
                    if (adapter.focusesPos + 1 > adapter.getCount() - 1)
                        pos = 0;
                    else
                        pos = adapter.focusesPos + 1;
                    updateFuncItem(pos);
                } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode && event.getAction() == KeyEvent.ACTION_UP) {

                    int pos;
                    // Left wraps the other way: focus 0 gives -1 < 0, so pos becomes the last
                    // index, 5.
                    if (adapter.focusesPos - 1 < 0)
                        pos = adapter.getCount() - 1;
                    else
                        pos = adapter.focusesPos - 1;
                    updateFuncItem(pos);
                } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode && event.getAction() == KeyEvent.ACTION_UP) {

                    int pos;
                    // Up moves three positions back and does not wrap: focus 4 goes to 1, but
                    // focus 1 gives -2 < 0, so it stays at 1.
                    if (adapter.focusesPos - 3 < 0)
                        pos = adapter.focusesPos;
                    else
                        pos = adapter.focusesPos - 3;
                    updateFuncItem(pos);
                } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode && event.getAction() == KeyEvent.ACTION_UP) {

                    // Down moves three positions forward without wrapping: focus 1 goes to 4,
                    // while focus 4 gives 7 > 5 and stays at 4; from -1 it lands on 2.
                    if (adapter.focusesPos + 3 > adapter.getCount() - 1)
                        downPos = adapter.focusesPos;
                    else
                        downPos = adapter.focusesPos + 3;
                    updateFuncItem(downPos);
                }
                // Returning false leaves the key unconsumed, so the GridView still runs its own
                // key handling after the highlight is moved.
                return false;
            }
        });
        // Sets the starting highlight from the controller's connection state.
        showItemBg();
        // Posted: the grid has no children until its first layout.
        func_gridview.post(new Runnable() {
            @Override
            public void run() {
                showMusicPlayIcon();
            }
        });
    }

    @Override
    public void OnClick_my(View v) {
    }

    /**
     * Opens the screen for a grid position after calling onInterAction first. The default toast
     * appears only for a position outside the six handled cases.
     */
    private void jumpTo(int position) {
        onInterAction();
        switch (position) {
            case 0://导航
                // When the application already reports an active navigation, its screen is
                // reopened; otherwise OpenNavi checks GPS and network first.
                if (DYApplication.getDYApplication().isNavi()) {
                    LoggerUtil.d("zeng", "MainFuncFragment isNavi");
                    ActSkip.go(getActivity(), NaviActivity.class);
                } else {
                    OpenNavi();
                }
                break;
            case 1://电话
                ActSkip.go(getActivity(), PhoneMainActivity.class);
                break;
            case 2://音乐
                ActSkip.go(getActivity(), MediaPlayerMainAct.class);
                break;
            case 3://语音
                ((MainBoradAct) getActivity()).onVoiceClick();
                break;
            case 4://设置
                ActSkip.go(getActivity(), SettingMainAct.class);
                break;
            case 5://行车记录仪
                ActSkip.go(getActivity(), CameraMainAct.class);
                break;
            default:
                showToast("功能还未开放");
        }
    }

    /**
     * Guards against calls that arrive before initData has created the adapter; -1 removes every
     * highlight.
     */
    private void updateFuncItem(int position) {
        if (adapter == null)
            return;
        adapter.setFocusItem(position);
    }

    @Override
    public void onVoiceControlEvent(VoiceControlEvent event) {

    }

    @Override
    public void onVoiceClick() {

    }

    /**
     * Caches the views of one grid cell and draws it as focused or unfocused. It also shows the
     * animated marker beside the navigation and music labels.
     */
    static class ViewHolder {


        private static final int BGRES = R.drawable.bg_select_main;
        private static final int BIG_TEXT_SIZE = 23;
        private static final int SMALL_TEXT_SIZE = 20;
        /**
         * A focused icon is drawn at 1.05 and an unfocused one at 1/1.05, about 0.952, so the
         * focused icon is about 10% larger than the rest.
         */
        private static final float SCALE_BIGGER = 1.05f;
        private static final float SCALE_SMALLER = 1f / SCALE_BIGGER;

        private static final int NORMAL_TOP = DensityUtil.dip2px(DYApplication.getDYApplication(), 8);
        private static final int BIG_TOP = DensityUtil.dip2px(DYApplication.getDYApplication(), 5);

        View container;
        TextView func_tv;
        ImageView func_iv;


        /**
         * One animator per cell, from 1 to 1.05 in 100 ms, reused each time the cell gains focus.
         */
        private ValueAnimator anim = ValueAnimator.ofFloat(1, SCALE_BIGGER);

        ViewHolder() {
            anim.setDuration(100);
        }

        /**
         * Cancels any running zoom and drops earlier listeners before adding a new one, so
         * repeated focusing on a recycled cell does not stack listeners. The animation scales
         * func_iv, starting at 1: an icon resting at 0.952 first jumps to 1 and then grows to
         * 1.05.
         */
        private void setupZoomOutAnimator(final View view) {
            anim.removeAllUpdateListeners();
            anim.cancel();
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (Float) animation.getAnimatedValue();
                    func_iv.setScaleX(currentValue);
                    func_iv.setScaleY(currentValue);
                }
            });
            anim.start();
        }


        /**
         * Redraws one cell for a position; needZoomAnim only affects the focused branch, and
         * unfocused cells are always scaled instantly.
         */
        public void setup(int index, boolean isFocused, boolean needZoomAnim) {
            func_tv.setText(func_names[index]);
            func_iv.setImageResource(icons[index]);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) func_tv.getLayoutParams();
            if (isFocused) {
                func_tv.setTextSize(BIG_TEXT_SIZE);

                if (needZoomAnim) {
                    setupZoomOutAnimator(func_iv);
                } else {
                    func_iv.setScaleX(SCALE_BIGGER);
                    func_iv.setScaleY(SCALE_BIGGER);
                }
                // Only the focused cell gets the selection background; resource 0 clears it on the
                // others.
                container.setBackgroundResource(BGRES);
            } else {
                func_tv.setTextSize(SMALL_TEXT_SIZE);

                func_iv.setScaleX(SCALE_SMALLER);
                func_iv.setScaleY(SCALE_SMALLER);
                container.setBackgroundResource(0);
            }

            // On the navigation cell, a non-null tag on the label (set by showNaviPlayIcon) shows
            // an animated drawable after the text; a null tag removes it.
            if (index == 0) {

                Object tag = func_tv.getTag();
                if (tag != null) {
                    AnimationDrawable animationDrawable = ((AnimationDrawable) DYApplication.getDYApplication().getResources().getDrawable(R.drawable.icon_navi_list));
                    func_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, animationDrawable, null);
                    animationDrawable.start();

                } else {

                    func_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }
            }

            if (index == 2) {
                //音乐播放中，添加小三角图标
                Object tag = func_tv.getTag();
                // Same rule for the music cell, with the tag set by showMusicPlayIcon. The tag
                // lives on the view, so it survives recycling and later redraws.
                if (tag != null) {
                    AnimationDrawable animationDrawable = ((AnimationDrawable) DYApplication.getDYApplication().getResources().getDrawable(R.drawable.icon_playing_list));
                    func_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, animationDrawable, null);
                    animationDrawable.start();

                } else {

                    func_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }
            }
        }
    }


    /**
     * Adapter for the fixed six-item grid; it keeps the highlighted position and updates visible
     * cells in place without a full refresh.
     */
    static class FuncAdapter extends BaseAdapter {
        GridView gridView;

        FuncAdapter(GridView gridView) {
            this.gridView = gridView;
        }

        /**
         * Highlighted position, or -1 when nothing is highlighted.
         */
        private int focusesPos = -1;

        /**
         * Unhighlights the old cell, stores the new position, then highlights its cell with the
         * zoom. Cells are looked up with getChildAt at the same index as the position. When a
         * child is missing, focusesPos is still updated, so getView draws the correct state later.
         */
        public void setFocusItem(int pos) {
            if (focusesPos >= 0) {
                View v = gridView.getChildAt(focusesPos);
                if (v != null) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    holder.setup(focusesPos, false, true);
                }
            }
            focusesPos = pos;
            if (pos >= 0) {
                View v = gridView.getChildAt(focusesPos);
                if (v != null) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    holder.setup(focusesPos, true, true);
                }
            }
        }

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int i) {
            return icons.length;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycling: a new item view gets a ViewHolder stored as its tag, which setFocusItem
            // and the play-icon methods read back later.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mainfunc, null);
                viewHolder = new ViewHolder();
                ComUtil.initViews(view, viewHolder, null);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Binding passes needZoomAnim false, so a plain rebind never replays the zoom.
            viewHolder.setup(i, focusesPos == i, false);
            return view;
        }
    }

    /**
     * Any start, pause, stop or finish refreshes the music marker. The marker reflects
     * MediaService's playing state, not which event arrived.
     */
    public void onEventMainThread(MediaControlEvent event) {
        if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_FINISH
                || event.action == MediaControlEvent.COMMANDTYPE.PLAYER_STOP
                || event.action == MediaControlEvent.COMMANDTYPE.PLAYER_PAUSE
                || event.action == MediaControlEvent.COMMANDTYPE.PLAYER_START) {
            showMusicPlayIcon();

        }
    }

    public void onEventMainThread(NaviEvent event) {
        // Navigation start, resume and pause all show the marker; only STOP hides it, and other
        // actions leave it as is.
        if (event.action == NaviEvent.COMMANDTYPE.START
                || event.action == NaviEvent.COMMANDTYPE.RESUME
                || event.action == NaviEvent.COMMANDTYPE.PAUSE) {
            showNaviPlayIcon(true);
        } else if (event.action == NaviEvent.COMMANDTYPE.STOP) {

            showNaviPlayIcon(false);
        }

    }

    /**
     * Sets or clears the tag on cell 0's label and then redraws that cell, keeping its current
     * focus state. It does nothing until the grid has at least one child.
     */
    private void showNaviPlayIcon(boolean naving) {
        if (func_gridview == null || func_gridview.getChildCount() < 1) {
            return;
        }
        View shortcutView = func_gridview.getChildAt(0);

        ViewHolder viewHolder
                = (ViewHolder) shortcutView.getTag();
        if (viewHolder == null || adapter == null) {
            return;
        }
        viewHolder.func_tv.setTag(naving ? new Object() : null);
        viewHolder.setup(0, adapter.focusesPos == 0, false);
    }

    private void showMusicPlayIcon() {

        // Read before the child check, so MediaService.getInstance() is called even when the grid
        // is not yet laid out.
        boolean isShow = MediaService.getInstance().isPlaying();

        // The music cell is child 2, so at least three children must exist.
        if (func_gridview == null || func_gridview.getChildCount() < 3) {
            return;
        }
        View shortcutView = func_gridview.getChildAt(2);

        ViewHolder viewHolder
                = (ViewHolder) shortcutView.getTag();
        if (viewHolder == null || adapter == null) {
            return;
        }
        viewHolder.func_tv.setTag(isShow ? new Object() : null);
        viewHolder.setup(2, adapter.focusesPos == 2, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean needBluetoothService() {
        return true;
    }

    @Override
    public boolean needMusicService() {
        return true;
    }

    /**
     * Connection changes re-run showItemBg, so the highlight follows the controller: it goes to
     * item 0 on connect and is cleared on disconnect or on a failed connection.
     */
    public void onEventMainThread(BluetoothRawEvent event) {
        if (event.getAction() == BluetoothRawEvent.Action.GATT_CONNECTED
                || event.getAction() == BluetoothRawEvent.Action.GATT_DISCONNECTED
                || event.getAction() == BluetoothRawEvent.Action.GATT_FAILCONNECTED) {
            showItemBg();
        }

    }

    /**
     * True only when the Bluetooth service exists and its CONTROLLER device is non-null and
     * connected.
     */
    private boolean isDeviceConnected() {
        if (getBluetoothService() != null) {
            ModelBluetoothDevice controlleBt = getBluetoothService().getDevice(BluetoothService.CarDevice.CONTROLLER);
            if (controlleBt != null && controlleBt.isConnected()) {
                return true;
            }
        }
        return false;
    }

    private void showItemBg() {
        if (isDeviceConnected()) {
            updateFuncItem(0);
            // Also moves the GridView's own selection to item 0, so D-pad input starts from the
            // highlighted cell.
            func_gridview.setSelection(0);
        } else {
            // -1 removes the highlight and clears focusesPos.
            updateFuncItem(-1);
            func_gridview.clearFocus();
        }
    }

    /**
     * Opens destination choice only when both GPS and network are on. Otherwise it lists only the
     * missing settings in a dialog; for example, with GPS on and network off, the list is just the
     * network option.
     */
    private void OpenNavi() {
        boolean[] allStatus = checkGpsAndNet();
        if (allStatus[0] && allStatus[1]) {//gps和网络必须全部开启
            ActSkip.goWithNoFlag(getActivity(), DesChoiceActivity.class);
        } else {
            boolean isGpsOpen = allStatus[0];//gps是否开启
            boolean isNetOpen = allStatus[1];//网络是否开启
            final List<String> options = new ArrayList<String>();
            if (!isGpsOpen && !isNetOpen) {
                options.add("开启GPS");
                options.add("开启手机网络");
            } else if (!isGpsOpen) {
                options.add("开启GPS");
            } else if (!isNetOpen) {
                options.add("开启手机网络");
            }
            final ItemListDialog alertListDialog = new ItemListDialog(getActivity());
            alertListDialog.setTitle("设置向导");
            alertListDialog.setItems(options);
            alertListDialog.setInfo("导航过程中需要开启GPS和手机网络");
            alertListDialog.setOnDialogItemSelectListener(new ItemListDialog.OnDialogItemSelectListener() {
                @Override
                public void onItemSelect(int which) {
                    // Chooses by label text, so these strings must match the ones added to options
                    // above.
                    if (options.get(which).equals("开启GPS")) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 0 brings the result back to onActivityResult, which runs
                        // OpenNavi again.
                        startActivityForResult(intent,0); //此为设置完成后返回到获取界面
                    } else if (options.get(which).equals("开启手机网络")) {
                        startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
                    }

                }
            });
            alertListDialog.show();
        }
    }

    /**
     * 判断gps是否开启，网络是否开启，只有都开启了，才能进入导航页面
     */
    private boolean[] checkGpsAndNet() {
        // Index 0 holds the GPS provider state and index 1 the network state from NetUtil.
        boolean[] allStatus = new boolean[2];
        LocationManager locationManager
                = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetOpen = NetUtil.isNetEnable(getActivity());
        allStatus[0] = isGpsOpen;
        allStatus[1] = isNetOpen;
        return allStatus;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return with request code 0, whatever the result code, re-checks GPS and network.
        // Navigation then proceeds if both are on, or the dialog appears again with what is still
        // missing.
        if (requestCode == 0) {
            OpenNavi();
        }
    }

}
