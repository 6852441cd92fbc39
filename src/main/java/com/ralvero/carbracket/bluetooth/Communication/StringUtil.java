package com.ralvero.carbracket.bluetooth.Communication;

/**
 * Hex text of raw GATT values for the log.
 */
public class StringUtil {

    /**
     * Upper-case hex bytes separated by spaces, e.g. "01 11 21 00"; null gives "null".
     */
    public static String byteArrayToHexStringPretty(byte[] bytes) {
        if (bytes == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            // Masking to 0-255 makes a negative byte print as two digits, e.g. -1 as FF.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
