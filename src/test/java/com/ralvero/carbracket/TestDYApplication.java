package com.ralvero.carbracket;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part around the application, on Robolectric, which builds this class in place of DYApplication
 * (its "Test" + name rule): as Android does, a service that the app starts or binds is created once and
 * started, and a binding's connection is handed the service's binder on the main thread. The device has a
 * GPS fix in the city of the place data, and Bluetooth is on (else the service's reconnect timer, a real thread,
 * shows its Bluetooth-off warning at any moment of a test).
 */
public class TestDYApplication extends DYApplication {
    /**
     * One controller per service class name, so repeated start or bind calls reach the same
     * instance, created only once.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Override
    public void onCreate() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        // Set before super.onCreate so that anything the app reads at start already sees the fix.
        shadowOf((LocationManager) getSystemService(LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        super.onCreate();
    }

    private ServiceController<? extends Service> service(Intent intent) {
        // The intent must name its component. An implicit intent fails here with a
        // NullPointerException.
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(name, controller);
            controller.create();
        }
        return controller;
    }

    @Override
    public ComponentName startService(Intent intent) {
        // Every start is delivered with flags 0 and start id 1, and the return value of
        // onStartCommand is not acted on.
        service(intent).withIntent(intent).startCommand(0, 1);
        return intent.getComponent();
    }

    @Override
    public boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        final Service service = service(intent).get();
        // Posted rather than called, so the connection arrives after bindService has returned, as
        // on Android.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(intent.getComponent(), service.onBind(intent));
            }
        });
        return true;
    }
}
