/*
 * Holds the UUID strings used to pick out the controller, box, device-information and battery
 * attributes, plus a small table of display names. Characteristic UUIDs are compile-time String
 * constants so that device classes can switch on UUID.toString(). The CCC descriptor is a UUID
 * because getDescriptor takes one.
 */
package com.ralvero.carbracket.bluetooth;

import java.util.HashMap;
import java.util.UUID;

public class GattAttributes {
    /**
     * Filled once by the static initializer with lowercase keys; lookup matches them exactly, so
     * an uppercase UUID string falls back to the default name.
     */
    private static HashMap<String, String> attributes = new HashMap();

    public static final String DOYEN_CONTROLLER = "DY-CL01";
    public static final String DOYEN_BOX = "DY-BK01";

    /**
     * Characteristics are looked up with UUID.toString, which yields lowercase hex, so the strings
     * here are lowercase too.
     */
    public static final String CONTROLLER_SERVICE_UUID = "0000ffc8-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_CHARACT_RAW_UUID = "0000ffc9-0000-1000-8000-00805f9b34fb";
    public static final String CONTROLLER_CHARACT_KEY_UUID = "0000ffca-0000-1000-8000-00805f9b34fb";
    public static final String BOX_CHARACT_CONTROL_UUID = "0000ffcd-0000-1000-8000-00805f9b34fb";

    /**
     * Standard Bluetooth Device Information service 0x180A and its characteristics 0x2A24 to
     * 0x2A29, in the same full lowercase 128-bit form.
     */
    public static final String MODEL_SERVICE_UUID = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String MANUFACTURER_NAME_CHARACTERISTIC = "00002a29-0000-1000-8000-00805f9b34fb";
    public static final String FIRMWARE_REVISION_CHARACTERISTIC = "00002a26-0000-1000-8000-00805f9b34fb";
    public static final String SOFTWARE_REVISION_CHARACTERISTIC = "00002a28-0000-1000-8000-00805f9b34fb";
    public static final String MODEL_NUMBER_CHARACTERISTIC = "00002a24-0000-1000-8000-00805f9b34fb";
    public static final String SERIAL_NUMBER_CHARACTERISTIC = "00002a25-0000-1000-8000-00805f9b34fb";
    public static final String HARDWARE_REVISION_CHARACTERISTIC = "00002a27-0000-1000-8000-00805f9b34fb";

    public static final String BATTERY_SERVICE_UUID = "0000180f-0000-1000-8000-00805f9b34fb";
    public static final String BATTERY_LEVEL_CHARACTERISTIC ="00002a19-0000-1000-8000-00805f9b34fb";

    /**
     * Client Characteristic Configuration descriptor 0x2902; writing ENABLE_NOTIFICATION_VALUE to
     * it asks the peripheral to send notifications.
     */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Uppercase short form of the 16-bit part of CONTROLLER_SERVICE_UUID, unlike the full
     * lowercase strings above.
     */
    public static final String SERVICE_UUID_FILTER = "FFC8";

    static {
        // Services.
        attributes.put("0000ffc8-0000-1000-8000-00805f9b34fb", "Control Command Service");
        // Characteristics.
        attributes.put("0000ffc9-0000-1000-8000-00805f9b34fb", "Control Command Characteristic ");
        attributes.put("0000ffca-0000-1000-8000-00805f9b34fb", "Key Command Characteristic ");
    }

    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
