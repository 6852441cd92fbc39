/*
 * Reassembles incoming segments into one packet and validates it. update takes one segment at a
 * time in the header layout that Command produces: a sequence byte, then one byte with the segment
 * count and the 1-based index. A single-segment packet is decoded at once. Otherwise segments are
 * buffered from index 1 until the index equals the count, and then their payloads are joined. seq,
 * cmd and data change, and update returns true, only when the joined packet passes check.
 */
package com.ralvero.carbracket.bluetooth.Communication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Response {

    private static final String TAG = Response.class.getName();

    private int seq = 0;
    private int cmd = 0;
    private byte[] data = null;
    ArrayList<byte[]> segments = new ArrayList<>();

    /**
     * Expects the command byte, the length byte, the data and two CRC bytes; the length must be at
     * most 250 and equal the array length minus 4, and the CRC must verify.
     */
    private boolean check(byte[] bytes) {
        boolean correct = false;
        if (bytes != null && bytes.length >= 4) {
            int data_len = bytes[1] & 0xff;
            if (data_len <= 250) {
                if (data_len + 4 == bytes.length) {
                    correct = CRCUtil.check_crc16(bytes);
                }
            }
        }
        return correct;
    }

    public boolean update(byte[] segment) {
        if (segment == null || segment.length <= 2) {
            return false;
        }
        if ((segment[0] & 0xf0) != 0) {
            return false;
        }
        int segCnt = segment[1] & 0xff;
        // 0x11 marks a packet that fits into a single segment
        if (segCnt == 17) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(segment, 2, segment.length - 2);
            byte[] bytes = os.toByteArray();
            if (check(bytes)) {
                this.seq = segment[0];
                this.cmd = bytes[0];
                // A zero length yields null data; otherwise the data lies between the two header
                // bytes and the two trailing CRC bytes.
                if (bytes[1] == 0) {
                    this.data = null;
                } else {
                    os.reset();
                    os.write(bytes, 2, bytes.length - 4);
                    this.data = os.toByteArray();
                }
                return true;
            } else {
                return false;
            }
        }
        int offset = segment[1] & 0xf;
        // Index 1 starts a new packet and discards any earlier partial one.
        if (offset == 1) {
            segments.clear();
        }
        segments.add(segment);

        int sgc = (segment[1] >> 4) & 0xf;
        int off = segment[1] & 0xf;

        // Example: headers 0x21 and then 0x22 buffer two segments, and the packet is assembled on
        // the second one because count 2 equals index 2.
        if (sgc == off) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            for (byte[] bts : segments) {
                os.write(bts, 2, bts.length - 2);
            }
            byte[] bytes = os.toByteArray();
            if (check(bytes)) {
                this.seq = segment[0];
                this.cmd = bytes[0];
                if (bytes[1] == 0) {
                    this.data = null;
                } else {
                    os.reset();
                    os.write(bytes, 2, bytes.length - 4);
                    this.data = os.toByteArray();
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public int getSeq() {
        return this.seq;
    }

    public int getCmd() {
        return this.cmd;
    }

    public byte[] getData() {
        return this.data;
    }
}
