package com.ralvero.carbracket.bluetooth.Communication;

/**
 * CRC-16 of the framed packets (polynomial 0x8005 reflected, start 0xFFFF), sent low byte first.
 */
public class CRCUtil {

    public static int crc16(byte[] data) {
        return crc16(data, data.length);
    }

    private static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            // Reflected form: bits are taken low first, so shifts go right and 0xA001 is 0x8005
            // bit-reversed.
            crc ^= data[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // Only the low 16 bits can be set.
        return crc;
    }

    /**
     * True when the last two bytes of the packet are the CRC of the bytes before them, low byte
     * first.
     */
    public static boolean check_crc16(byte[] packet) {
        // Packets shorter than two bytes throw.
        int len = packet.length - 2;
        return crc16(packet, len) == ((packet[len] & 0xff) | ((packet[len + 1] & 0xff) << 8));
    }
}
