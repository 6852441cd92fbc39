/*
 * Robolectric tests that drive the phone, settings, volume, about and road-camera screens on a
 * landscape 1024x600 configuration and check what they show and which activities they start.
 * Before each test, cached singletons are cleared and one in-memory Store provider is registered
 * for the call log and one for contacts. Each test inserts rows through call or contact, opens
 * screens with open, and then runs the main looper with idle or waitFor until results appear.
 * Controllers collected by open are torn down afterwards. Voice tests queue recognizer results
 * with say and run them through VoiceTest.run and spoken.
 */
package com.ralvero.carbracket.phone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.mainskewboard.MainSkewAct;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.overall.YuYinBannerManager;
import com.ralvero.carbracket.phone.activity.PhoneMainActivity;
import com.ralvero.carbracket.phone.impl.ContactManager;
import com.ralvero.carbracket.roadcamera.activity.CameraMainAct;
import com.ralvero.carbracket.setting.SettingAboutAct;
import com.ralvero.carbracket.setting.SettingMainAct;
import com.ralvero.carbracket.setting.SettingNaviOftenDes;
import com.ralvero.carbracket.setting.SettingPersonalAct;
import com.ralvero.carbracket.setting.SettingPhoneAct;
import com.ralvero.carbracket.setting.SettingRoutePlanAct;
import com.ralvero.carbracket.widget.ItemListActivityDialog;
import com.ralvero.carbracket.yuyin.event.ItemChoiceEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.ralvero.carbracket.voice.VoiceTest.run;
import static com.ralvero.carbracket.voice.VoiceTest.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Call log, contacts and the settings screens, with the phone's data put in through content providers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class PhoneTest {

    /**
     * The application shared by every helper: its content resolver receives the inserted rows, its
     * shared preferences hold the settings, and its shadow records each activity start that the
     * tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller built by open, so tearDown can pause, stop and destroy it. A test
     * that destroys a screen itself removes that controller first so it is not destroyed twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // This runs before the providers and screens exist, so ContactManager and the banner
        // managers are rebuilt against this test's application and its fresh providers.
        dropSingletons(ContactManager.class, BannerManager.class, YuYinBannerManager.class);
        // Each registration creates its own Store instance, and each instance has its own
        // in-memory database, so call-log rows and contact rows never share tables.
        Robolectric.setupContentProvider(Store.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Store.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Follows the lifecycle order, so each screen's pause and stop work runs before its
        // destroy work.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    @Test
    public void j21_callLogListsCallsAndTapCallsBack() throws Exception {
        // Dates set the order. The expected rows are newest first: 4000, then the two missed calls
        // from one number (3000 and 2000) merged into one row with the count "(2)", then 1000.
        // Four inserts therefore give three rows. The row with a null name shows its number as the
        // name and hides the separate number view.
        call("10086", null, CallLog.Calls.INCOMING_TYPE, 1000);
        call("13800000001", "李雷", CallLog.Calls.MISSED_TYPE, 3000);
        call("13800000001", "李雷", CallLog.Calls.MISSED_TYPE, 2000);
        call("13900000002", "韩梅梅", CallLog.Calls.OUTGOING_TYPE, 4000);
        PhoneMainActivity phone = open(PhoneMainActivity.class);
        ListView list = phone.findViewById(R.id.listView);
        // The list fills asynchronously, so the test polls until the adapter reports three rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        assertEquals("韩梅梅", text(row(list, 0), R.id.tvName));
        assertEquals(R.drawable.dial_out, icon(row(list, 0), R.id.ivCallLogType1));
        assertEquals("李雷(2)", text(row(list, 1), R.id.tvName));
        assertEquals(R.drawable.dial_in_missed, icon(row(list, 1), R.id.ivCallLogType1));
        assertEquals("10086", text(row(list, 2), R.id.tvName));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tvNum).getVisibility());
        assertEquals(R.drawable.dial_in, icon(row(list, 2), R.id.ivCallLogType1));

        // Tapping the merged row should dial that row's number with ACTION_CALL.
        list.performItemClick(row(list, 1), 1, 1);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // The test destroys the phone screen by hand and then reads ContactManager's private
        // listeners list by reflection. An empty list shows that the screen unregistered itself on
        // destroy.
        screens.remove(0).pause().stop().destroy();
        Field listeners = ContactManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertTrue(((List<?>) listeners.get(ContactManager.getInstance(app))).isEmpty());
    }

    @Test
    public void callLogWithNoCallsShowsTheEmptyPicture() {
        ListView list = open(PhoneMainActivity.class).findViewById(R.id.listView);
        View page = (View) list.getParent();
        waitFor(() -> page.findViewById(R.id.data_loading_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.xlist_empty_view).getVisibility());
        assertEquals(R.drawable.default_dial, shadowOf(((ImageView) page.findViewById(R.id.xlist_empty_view)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void j22_contactsGroupedByLetterJumpAndDial() {
        // Thirteen contacts with ids 0 to 12 and numbers "1380000000" + i % 10. For example, i =
        // 10 gives 13800000000 and i = 12 gives 13800000002. LI and LIU share L, and the sort key
        // starting with "110" falls under "#", so thirteen names make twelve groups.
        String[] names = {"安娜", "白雪", "陈晨", "邓波", "范冰", "高山", "何平", "金鑫", "孔明", "李雷", "刘洋", "王芳", "110报警"};
        String[] keys = {"AN", "BAI", "CHEN", "DENG", "FAN", "GAO", "HE", "JIN", "KONG", "LI", "LIU", "WANG", "110"};
        for (int i = 0; i < names.length; i++) contact(i, names[i], keys[i] + " " + names[i], "1380000000" + i % 10);
        // A second row with id 9 gives that contact a second number, 13900000009. This is why the
        // contact's tap later opens a choice dialog.
        contact(9, "李雷", "LI 李雷", "13900000009");
        PhoneMainActivity phone = open(PhoneMainActivity.class);
        ExpandableListView list = phone.findViewById(R.id.el_contacts);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 12);
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < 12; g++) groups.add((String) list.getExpandableListAdapter().getGroup(g));
        assertEquals("A B C D F G H J K L W #", TextUtils.join(" ", groups));
        // Group 9 is L. It holds two children: contact 9 with its two numbers, and contact 10.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(9));

        // The first visible row is the A group header. Clicking it opens a letter grid with one
        // cell per group, and picking cell 3 should scroll group D to the top.
        list.getChildAt(0).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_letter);
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 3);
        idle(500);
        assertEquals(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3)), list.getFirstVisiblePosition());

        // Clicking the L header expands it; the idle lets the new child rows be laid out before
        // their flat positions are read.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(9)), 0);
        idle(500);
        int liLei = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(9, 0));
        list.performItemClick(null, liLei, 0);
        ItemListActivityDialog choice = (ItemListActivityDialog) ShadowDialog.getLatestDialog();
        assertEquals("李雷有2个号码", ((TextView) choice.findViewById(R.id.tv_title)).getText().toString());
        ((ListView) choice.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        assertEquals("tel:13900000009", shadowOf(app).getNextStartedActivity().getDataString());

        // The next child is contact 10, whose single number 13800000000 (i = 10) is dialed
        // directly with no dialog.
        list.performItemClick(null, liLei + 1, 0);
        assertEquals("tel:13800000000", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void voiceChoiceOfANumberOffScreenDialsItOnceAndNotAfterBack() {
        // One contact gets twelve numbers, 13800000010 to 13800000021. Choice index 11 is
        // therefore 13800000021.
        for (int i = 10; i < 22; i++) contact(1, "张三", "ZHANG 张三", "138000000" + i);
        ExpandableListView list = open(PhoneMainActivity.class).findViewById(R.id.el_contacts);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        idle(500);
        int zhang = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, zhang, 0);
        // ItemChoiceEvent on the default EventBus picks an item by index in the open choice
        // dialog. Pressing back right after the pick and then waiting 2.5 s must leave no call
        // started.
        EventBus.getDefault().post(new ItemChoiceEvent(0));
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(2500);
        assertNull(shadowOf(app).getNextStartedActivity());

        list.performItemClick(null, zhang, 0);
        idle(1000);
        // Two picks are posted in a row, and only the later one, index 11, may be dialed. The
        // second assertNull checks that exactly one call intent was started.
        EventBus.getDefault().post(new ItemChoiceEvent(0));
        EventBus.getDefault().post(new ItemChoiceEvent(11));
        idle(2500);
        assertEquals("tel:13800000021", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void j23_phoneSettingsAreSavedAndObeyedByVoiceDialing() throws Exception {
        contact(1, "李雷", "LI 李雷", "13800000001");
        SettingPhoneAct settings = open(SettingPhoneAct.class);
        ListView list = settings.findViewById(R.id.listView);
        // Row 0 starts on and row 1 starts off. Row 0 is switched by an item click, and row 1 by a
        // click on its switch icon, so both input paths are covered.
        assertEquals(R.drawable.icon_switch_on, icon(list.getChildAt(0), R.id.ivRight));
        assertEquals(R.drawable.icon_switch_off, icon(list.getChildAt(1), R.id.ivRight));
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(100);
        list.getChildAt(1).findViewById(R.id.ivRight).performClick();
        idle(100);
        // The switches are stored in "config_sp". The defaults passed to getBoolean are the
        // opposite of the expected values, so the assertions only pass if the values were actually
        // written.
        SharedPreferences config = app.getSharedPreferences("config_sp", 0);
        assertFalse(config.getBoolean("isNumberOpen", true));
        assertTrue(config.getBoolean("isContactOpen", false));
        // A second settings screen must read the saved state back into its switches.
        ListView again = open(SettingPhoneAct.class).findViewById(R.id.listView);
        assertEquals(R.drawable.icon_switch_off, icon(again.getChildAt(0), R.id.ivRight));
        assertEquals(R.drawable.icon_switch_on, icon(again.getChildAt(1), R.id.ivRight));

        MainSkewAct home = open(MainSkewAct.class);
        // Voice dialing by name needs ContactManager to have loaded the contact, so the test waits
        // for it first.
        waitFor(() -> ContactManager.getInstance(app).getContactByName("李雷") != null);
        say("{\"rc\":0,\"text\":\"打电话给10086\",\"service\":\"telephone\",\"operation\":\"CALL\",\"semantic\":{\"slots\":{\"code\":\"10086\"}}}");
        // The menu key starts recognition of the queued result, and run gives the home screen 4 s
        // to act on it. With these saved settings, a spoken number dials straight away.
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 4000);
        assertEquals("tel:10086", shadowOf(app).getNextStartedActivity().getDataString());

        say("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"id\":22,\"w\":\"打电话给\"}]},{\"cw\":[{\"id\":0,\"w\":\"李雷\"}]}]}");
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 4000);
        // A spoken contact name does not dial. It speaks a confirmation prompt and waits until an
        // entry in the choice dialog is picked.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(spoken().contains("请确定您要呼叫李雷"));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        assertEquals("tel:13800000001", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void j24_settingsHubOpensEachSettingsScreen() {
        SettingMainAct hub = open(SettingMainAct.class);
        ListView list = hub.findViewById(R.id.listView);
        // This is a local array, not the controller list field. It lists the hub rows in their
        // expected order.
        Class<?>[] screens = {SettingPersonalAct.class, SettingPhoneAct.class, SettingRoutePlanAct.class, SettingNaviOftenDes.class};
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Launching each settings screen must leave the hub open.
        assertFalse(hub.isFinishing());
    }

    @Test
    public void j25_volumeDialogSetsMediaVolumeByDragAndKeys() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With volume 3, the row label is round(3 * 10 / max) * 10 percent. For example, if max
        // were 15, round(2.0) = 2 gives "20%".
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SettingPersonalAct personal = open(SettingPersonalAct.class);
        ListView list = personal.findViewById(R.id.listView);
        assertEquals(Math.round(3f * 10 / max) * 10 + "%", text(list.getChildAt(2), R.id.tvSp));
        // Row 2 also opens a dialog of its own. After that, row 0's dialog becomes the latest one
        // and is the one the test drives.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(100);
        View slider = dialog.findViewById(R.id.flVolume);
        long t = SystemClock.uptimeMillis();
        // A tap at 20% of the slider height from the top sets 80% volume, (int)(max * 0.8), which
        // would be 12 for max 15. The dialog and the settings row must both show "80%".
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, slider.getHeight() * 0.2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, slider.getHeight() * 0.2f, 0));
        assertEquals((int) (max * 0.8f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("80%", ((TextView) dialog.findViewById(R.id.tv_volume)).getText().toString());
        assertEquals("80%", text(list.getChildAt(2), R.id.tvSp));

        // One DPAD_DOWN press lowers the volume by a tenth: (int)(max * 0.7), which would be 10
        // for max 15. The settings row follows.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals((int) (max * 0.7f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("70%", text(list.getChildAt(2), R.id.tvSp));
    }

    @Test
    public void j26_aboutScreenFromPersonalSettingsShowsNameAndVersion() {
        SettingPersonalAct personal = open(SettingPersonalAct.class);
        ListView list = personal.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingAboutAct.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the started intent so it receives the same extras.
        SettingAboutAct screen = Robolectric.buildActivity(SettingAboutAct.class, about).setup().get();
        assertEquals(app.getString(R.string.app_name), text(screen.getWindow().getDecorView(), R.id.tv_app_name));
        assertEquals("版本 1.0", text(screen.getWindow().getDecorView(), R.id.tv_version));
    }

    @Test
    public void j28_key173OpensTheRoadCameraWhichShowsThePreview() throws Exception {
        SettingMainAct any = open(SettingMainAct.class);
        // Key code 173 sent to an unrelated screen is expected to start the camera activity.
        key(any, 173);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraMainAct.class.getName(), intent.getComponent().getClassName());
        CameraMainAct camera = Robolectric.buildActivity(CameraMainAct.class, intent).setup().get();
        SurfaceView view = camera.findViewById(R.id.sv_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The fake holder does not call its own callbacks, so the test fires surfaceCreated on
        // each one. This lets the activity open the camera and start the preview.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        // The private camera field is read by reflection so its shadow can confirm that the
        // preview runs on this holder and that the camera is released when the surface is
        // destroyed.
        Field field = CameraMainAct.class.getDeclaredField("camera");
        field.setAccessible(true);
        ShadowCamera preview = shadowOf((Camera) field.get(camera));
        assertTrue(preview.isPreviewing());
        assertSame(holder, preview.getPreviewDisplay());
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
        assertTrue(preview.isReleased());
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup takes the screen through create, start and resume and makes it visible. The window
        // also gets focus, and the 500 ms idle runs work the screen posted while starting.
        ActivityController<T> c = Robolectric.buildActivity(screen).setup().windowFocusChanged(true);
        screens.add(c);
        idle(500);
        return c.get();
    }

    /**
     * Inserts one call-log row. A null name is stored as a null value. Store builds its table from
     * the first row's keys, so every call must put the same four columns.
     */
    private void call(String number, String name, int type, long date) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /**
     * Inserts one phone row. Rows with the same contact id stand for one contact with several
     * numbers.
     */
    private void contact(long id, String name, String sortKey, String number) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, sortKey);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    /**
     * Asks the adapter for a fresh view, so rows that are not laid out can be checked too.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the shown drawable was created from, read through its Robolectric
     * shadow.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void key(Activity act, int code) {
        // A full press needs both down and up, because handlers may act on either event.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Queues what the user says next, one recognizer result per line. */
    private void say(String result) throws Exception {
        // The file is opened in append mode so that several say calls queue in order. UTF-8 keeps
        // the Chinese text intact.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "speech_input.txt"), true)) {
            out.write((result + "\n").getBytes("UTF-8"));
        }
    }

    /** Robolectric gives each test a new application but keeps static fields: singletons holding the old one are dropped. */
    static void dropSingletons(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is exactly the class, the cached instance, are
                // cleared, so the next getInstance builds a new one. Other static fields keep
                // their values.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    static void waitFor(BooleanSupplier done) {
        // Up to 100 rounds of 50 ms looper time plus a 20 ms real sleep, so work on other threads
        // can also finish. The loop gives about 5 s of looper time before the final assertion
        // fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The phone's own data: each URI's last path segment is a table, made with the columns of the first row put in. */
    public static class Store extends ContentProvider {
        /**
         * Each provider instance gets its own in-memory database with no file. Its contents last
         * only as long as the instance.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            try {
                // Passes selection, arguments and order straight to SQLite, with no grouping.
                return db.query(uri.getLastPathSegment(), columns, where, args, null, null, order);
            } catch (SQLiteException nothingPutInYet) {
                // Before the first insert the table does not exist, so the query throws. An empty
                // cursor with the requested columns makes an empty call log or contact list show
                // no rows.
                return new MatrixCursor(columns);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues row) {
            // Column names come from the first row's keys and have no types. IF NOT EXISTS keeps
            // that first layout for every later row.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + uri.getLastPathSegment() + "(" + TextUtils.join(",", row.keySet()) + ")");
            // The returned URI carries the new row id appended to the insert URI.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, row));
        }

        /**
         * onCreate reports success. delete and update change nothing and report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String where, String[] args) { return 0; }
    }
}
