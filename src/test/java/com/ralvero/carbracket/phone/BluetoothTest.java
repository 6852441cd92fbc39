/*
 * Tests the app's link to two BLE peripherals: a remote controller that notifies key presses, and
 * a box that receives settings writes. The test plays both through Robolectric's Bluetooth
 * shadows. A broadcast that Bluetooth is on starts the app's scan. connect() then shows a named
 * device to the scan callback, offers it one service with one characteristic, and checks that the
 * app enabled notifications. Controller presses travel as characteristic notifications and come
 * out both as BluetoothControlEvents, gathered through EventBus in commands, and as key events
 * recorded by the InjectedKeys shadow. Link state is read from the banner's icons in the window
 * manager, and box writes from the gatt's last written bytes.
 */
package com.ralvero.carbracket.phone;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.os.SystemClock;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.media.controller.MediaListPagerAct;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.overall.WarningDialog;
import com.ralvero.carbracket.overall.YuYinBannerManager;
import com.ralvero.carbracket.setting.SettingAudioOutAct;
import com.ralvero.carbracket.setting.SettingFMAct;
import com.ralvero.carbracket.setting.SettingMainAct;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static com.ralvero.carbracket.phone.PhoneTest.dropSingletons;
import static com.ralvero.carbracket.phone.PhoneTest.idle;
import static com.ralvero.carbracket.phone.PhoneTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The controller and the box over BLE: the test plays both peripherals through Robolectric's Bluetooth shadows.
 * App classes are instrumented so that their System.currentTimeMillis() follows Robolectric's clock, set to a real day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", shadows = BluetoothTest.InjectedKeys.class, instrumentedPackages = "com.ralvero.carbracket")
public class BluetoothTest {
    /**
     * The controller's characteristic, on which press() and notify() deliver key packets.
     */
    private static final UUID KEY = UUID.fromString("0000ffca-0000-1000-8000-00805f9b34fb");
    /**
     * The box's characteristic; connect() offers it, and the settings screens' writes are read
     * from the box's gatt.
     */
    private static final UUID CONTROL = UUID.fromString("0000ffcd-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor, which a client writes to turn
     * notifications on.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Commands delivered to onEvent, in arrival order.
     */
    private final List<BluetoothControlEvent.BluetoothControlCommand> commands = new ArrayList<>();
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        dropSingletons(BannerManager.class, YuYinBannerManager.class, InstrumentKeyUtil.class);
        // keys is static, so it is emptied for each test.
        InjectedKeys.keys.clear();
        // A fixed instant, so the times read by the instrumented app classes are the same in every
        // run.
        SystemClock.setCurrentTimeMillis(1716624030000L);
        // Registering makes onEvent receive control events; tearDown unregisters so the default
        // bus, a static, keeps no earlier test instance.
        EventBus.getDefault().register(this);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is on and enabled before any scan begins.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    /**
     * EventBus calls this method by its name, onEvent, for each posted BluetoothControlEvent.
     */
    public void onEvent(BluetoothControlEvent event) {
        commands.add(event.getBluetoothControlCommand());
    }

    @Test
    public void j34_serviceFindsConnectsShowsAndWarnsWhenOneDrops() {
        open(SettingMainAct.class);
        // Before anything connects, the banner shows the controller as not connected.
        BluetoothAdapter.LeScanCallback scan = startScan();
        assertEquals(R.drawable.status_remote_unconnect, bannerIcon(R.id.iv_controller));
        BluetoothDevice far = device("DY-CL01", "00:11:22:33:44:50");
        // A device with the controller's name is seen first at -70 dBm; it must get no connection,
        // while the one at -30 dBm that connect() uses does.
        scan.onLeScan(far, -70, new byte[0]);
        BluetoothGatt controller = connect(scan, "DY-CL01", "00:11:22:33:44:55", KEY);
        // The box is found under a lowercase name, so its name is matched regardless of case.
        BluetoothGatt box = connect(scan, "dy-bk01", "00:11:22:33:44:66", CONTROL);
        assertTrue(shadowOf(far).getBluetoothGatts().isEmpty());
        assertEquals(R.drawable.status_remote, bannerIcon(R.id.iv_controller));
        assertEquals(R.drawable.status_box, bannerIcon(R.id.iv_box));

        // the controller goes out of reach: the link drops and it answers no more
        BluetoothGattCallback link = shadowOf(controller).getGattCallback();
        // The callback is removed before the drop is reported, so nothing the app does afterwards
        // gets an answer from this device.
        shadowOf(controller).setGattCallback(null);
        link.onConnectionStateChange(controller, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(100);
        assertEquals(R.drawable.status_remote_unconnect, bannerIcon(R.id.iv_controller));
        assertEquals(R.drawable.status_box, bannerIcon(R.id.iv_box));
        // Losing the controller shows a WarningDialog of type NO_CONTROLLER, titled with the first
        // entry of warning_title_name.
        WarningDialog warning = (WarningDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(WarningDialog.WarningType.NO_CONTROLLER, warning.getWarningType());
        assertEquals(app.getResources().getStringArray(R.array.warning_title_name)[0],
                ((TextView) warning.findViewById(R.id.tv_title)).getText().toString());

        // the box drops while the banner is hidden (as on the road camera screen): shown again, it says so
        BannerManager.getInstance().removeBanner();
        link = shadowOf(box).getGattCallback();
        shadowOf(box).setGattCallback(null);
        link.onConnectionStateChange(box, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(100);
        BannerManager.getInstance().showBanner();
        assertEquals(R.drawable.status_box_unconnect, bannerIcon(R.id.iv_box));
    }

    @Test
    public void boxSwitchedOnAfterTheControllerIsFoundByTheNextRound() {
        open(SettingMainAct.class);
        // Only the controller is there at first; after 20 s the next scheduled alarm is fired by
        // hand.
        connect(startScan(), "DY-CL01", "00:11:22:33:44:55", KEY);
        idle(20_000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle(100);
        // The alarm's scan registered a new callback, and through it the box switched on later is
        // found.
        connect(shadowOf(adapter).getSingleLeScanCallback(), "DY-BK01", "00:11:22:33:44:66", CONTROL);
        assertEquals(R.drawable.status_box, bannerIcon(R.id.iv_box));
    }

    @Test
    public void controllerLinkedButNeverSetUpIsDroppedAfterTheTimeoutAndTriedAgain() {
        BluetoothDevice device = device("DY-CL01", "00:11:22:33:44:55");
        // The link comes up but no service is offered, so setup never completes.
        startScan().onLeScan(device, -30, new byte[0]);
        idle(100);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection("00:11:22:33:44:55");
        // Within 16 s the app closes that gatt and opens a second one to the same device.
        idle(16_000);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void j35_controllerKeysBecomeDpadKeysOkCancelAndVoice() {
        SettingMainAct screen = open(SettingMainAct.class);
        BluetoothGatt controller = connect(startScan(), "DY-CL01", "00:11:22:33:44:55", KEY);
        // Cleared after connecting so only the four presses are counted.
        InjectedKeys.keys.clear();
        press(controller, 0x17);
        press(controller, 0x13);
        press(controller, 0x02);
        press(controller, 0x04);
        // The test waits until four keys are recorded, rather than assuming they arrive within
        // idle().
        waitFor(() -> InjectedKeys.keys.size() == 4);
        // The expected mapping is 0x17 to down, 0x13 to right, 0x02 to OK as DPAD_CENTER and 0x04
        // to cancel as BACK; commands carry the same four in order.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK), InjectedKeys.keys);
        assertEquals(Arrays.asList(BluetoothControlEvent.BluetoothControlCommand.NORMAL_DOWN,
                BluetoothControlEvent.BluetoothControlCommand.NORMAL_RIGHT, BluetoothControlEvent.BluetoothControlCommand.OK_CLICK,
                BluetoothControlEvent.BluetoothControlCommand.CANCEL_CLICK), commands);

        // 0x06 opens the screen's voice dialog.
        press(controller, 0x06);
        assertTrue(screen.getYuYinDialog().isShowing());
    }

    /** The music list's three list pages are resumed with it: OK and Cancel still press one key each. */
    @Test
    public void okAndCancelOnAScreenWithResumedListPagesPressOneKeyEach() throws Exception {
        // This screen is chosen because its three list pages are resumed along with it.
        open(MediaListPagerAct.class);
        BluetoothGatt controller = connect(startScan(), "DY-CL01", "00:11:22:33:44:55", KEY);
        InjectedKeys.keys.clear();
        press(controller, 0x02);
        press(controller, 0x04);
        waitFor(() -> InjectedKeys.keys.size() >= 2);
        // After the two expected keys, half a second more gives any duplicate time to arrive
        // before the exact list is checked.
        Thread.sleep(500);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK), InjectedKeys.keys);
    }

    @Test
    public void controllerPacketWhoseCheckByteIsWrongIsIgnored() {
        open(SettingMainAct.class);
        BluetoothGatt controller = connect(startScan(), "DY-CL01", "00:11:22:33:44:55", KEY);
        InjectedKeys.keys.clear();
        // The second byte should be the complement, 0xE8; 0x17 again fails that check, so neither
        // a command nor a key results.
        notify(controller, KEY, new byte[]{0x17, 0x17});
        idle(500);
        assertTrue(commands.isEmpty());
        assertTrue(InjectedKeys.keys.isEmpty());
    }

    @Test
    public void j27_boxAudioOutputAndFmFrequencyAreSentToTheBoxAndKept() {
        // The box is connected before the screen opens, so the screen finds it already linked.
        BluetoothGatt box = connect(startScan(), "DY-BK01", "00:11:22:33:44:66", CONTROL);
        SettingAudioOutAct out = open(SettingAudioOutAct.class);
        ListView rows = out.findViewById(R.id.listView);
        // Tapping row 1 writes to the box at once; bytes 1 to 4 of the packet are compared and the
        // rest are left unchecked.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        byte[] sent = shadowOf(box).getLatestWrittenBytes();
        assertArrayEquals(new byte[]{0x11, 0x18, 0x01, 0x01}, Arrays.copyOfRange(sent, 1, 5));
        idle(100);
        // A newly opened screen shows row 1 on and row 0 off, so the choice was stored and not
        // only drawn.
        ListView again = open(SettingAudioOutAct.class).findViewById(R.id.listView);
        assertEquals(R.drawable.icon_switch_on, icon(again.getChildAt(1).findViewById(R.id.ivRight)));
        assertEquals(R.drawable.icon_switch_off, icon(again.getChildAt(0).findViewById(R.id.ivRight)));

        SettingFMAct fm = open(SettingFMAct.class);
        assertEquals("87.5 MHz", ((TextView) fm.findViewById(R.id.tv_freq)).getText().toString());
        // From 87.5 MHz one step up writes a packet, with bytes 1 to 5 checked, and a reopened
        // screen shows 87.6 MHz.
        fm.findViewById(R.id.btn_up).performClick();
        sent = shadowOf(box).getLatestWrittenBytes();
        assertArrayEquals(new byte[]{0x11, 0x15, 0x02, 0x03, 0x6C}, Arrays.copyOfRange(sent, 1, 6));
        assertEquals("87.6 MHz", ((TextView) open(SettingFMAct.class).findViewById(R.id.tv_freq)).getText().toString());
    }

    @Test
    public void boxSettingsWithoutTheBoxOnlySaySo() {
        SettingFMAct fm = open(SettingFMAct.class);
        // With no box linked, the step only shows the setting_box_disconnected toast and the
        // frequency stays.
        fm.findViewById(R.id.btn_up).performClick();
        assertEquals(app.getString(R.string.setting_box_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals("87.5 MHz", ((TextView) fm.findViewById(R.id.tv_freq)).getText().toString());
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Built with a default intent; window focus and a 500 ms idle let the screen finish
        // starting.
        ActivityController<T> c = Robolectric.buildActivity(screen).setup().windowFocusChanged(true);
        screens.add(c);
        idle(500);
        return c.get();
    }

    /** Bluetooth is switched on: the system's broadcast starts the service's scan. */
    private BluetoothAdapter.LeScanCallback startScan() {
        idle(100);
        // This is the broadcast a switch-on sends; by the next idle the app's scan must have
        // registered its callback.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(100);
        return shadowOf(adapter).getSingleLeScanCallback();
    }

    private static BluetoothDevice device(String name, String address) {
        // getRemoteDevice gives the device for the address, and the name is set on its shadow so
        // the scan sees it.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** A peripheral near by is seen, lets the app connect, offers its characteristic and accepts the notification setup. */
    private BluetoothGatt connect(BluetoothAdapter.LeScanCallback scan, String name, String address, UUID uuid) {
        BluetoothDevice device = device(name, address);
        // Seen at -30 dBm, near enough to connect, unlike j34's device at -70 dBm.
        scan.onLeScan(device, -30, new byte[0]);
        idle(100);
        // The first gatt the app opened to this device; a fresh address is needed so that index 0
        // is this connection.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // One primary service holding a notify-and-write characteristic with a CCC descriptor; it
        // is made discoverable before the connection is reported so that discovery finds it.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffc8-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(address);
        idle(100);
        // The last write on the gatt must be the enable-notification value, which shows the app
        // subscribed.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        return gatt;
    }

    /** One press of a controller key: the key's code and its complement. */
    private void press(BluetoothGatt controller, int code) {
        // For 0x02 the packet is {0x02, 0xFD}, since ~0x02 is 0xFD in a byte.
        notify(controller, KEY, new byte[]{(byte) code, (byte) ~code});
        idle(100);
    }

    private static void notify(BluetoothGatt gatt, UUID uuid, byte[] value) {
        // services.get(0) is the single service connect() added.
        BluetoothGattCharacteristic ch = gatt.getServices().get(0).getCharacteristic(uuid);
        ch.setValue(value);
        // The value is set first, and then the app's callback is called as the peripheral's
        // notification would call it.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
    }

    private int bannerIcon(int id) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The banner is a window added to the WindowManager, not part of an activity, so every
        // view added there is searched for the id; if none holds it, an AssertionError is thrown.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(id) != null) return icon(v.findViewById(id));
        }
        throw new AssertionError("no banner");
    }

    private static int icon(View view) {
        // Icons are compared by the resource id their drawable was created from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The system's part of key injection: each injected key press is recorded. */
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class InjectedKeys extends ShadowInputManagerGlobal {
        static final List<Integer> keys = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            // Only ACTION_UP is recorded, so a down-and-up pair counts as one press.
            if (event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_UP) {
                keys.add(((KeyEvent) event).getKeyCode());
            }
            // Reports the injection as accepted.
            return true;
        }
    }
}
