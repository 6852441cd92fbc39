/*
 * Builds outgoing command packets and cuts them into numbered segments for sending. Each Command
 * takes the next value of a shared sequence counter when it is constructed. asSegments lays out
 * the command byte, the data length, the data and a CRC-16 with its low byte first. It then splits
 * that packet into pieces of up to 18 bytes. Each piece is prefixed with the sequence byte and a
 * byte holding the segment count in the high nibble and the 1-based segment index in the low
 * nibble.
 */
package com.ralvero.carbracket.bluetooth.Communication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Command {

    public static final int CMD_CALL_DIAL = 0x01;//拨号
    public static final int CMD_CALL_ANSWER = 0x02;//接听电话
    public static final int CMD_CALL_HANGUP = 0x03;//挂断
    public static final int CMD_CALL_REJECT = 0x04;

    public static final int CMD_CALL_READ_HISTORY = 0x08;

    public static final int CMD_FMR_NEXT = 0x11;//下一个电台
    public static final int CMD_FMR_PREVIOUS = 0x12;//上一个电台

    public static final int CMD_FMR_GET = 0x13;
    public static final int CMD_FMR_SET = 0x14;

    public static final int CMD_FMT_SET = 0x15;
    public static final int CMD_FMT_STATE = 0x16;

    public static final int CMD_FMT_QUERY = 0x17;

    public static final int CMD_SET_AUDIO_OUT = 0x18;
    public static final int CMD_SET_AUDIO_IN = 0x19;

    public static final int CMD_VOL_UP = 0x21;
    public static final int CMD_VOL_DOWN = 0x22;
    public static final int CMD_VOL_MUTE = 0x23;

    public static final int CMD_AUX_GET_STATE = 0x24;

    public static final int CMD_BT_CONNECT = 0x51;
    public static final int CMD_BT_GET_STATE = 0x52;

    private int seq = 0;
    private int cmd = 0;
    private byte[] data = null;

    /**
     * Shared by all instances; it cycles from 1 through 15, so the sequence byte always has a zero
     * high nibble, which Response requires.
     */
    private static int cmdSeq = 0;

    /**
     * The counter is incremented before use, so the first command gets 1, and the command after
     * the one with 15 gets 1 again.
     */
    public Command(int cmd, byte[] data) {
        cmdSeq++;
        if (cmdSeq == 0x10) {
            cmdSeq = 1;
        }
        this.seq = cmdSeq;
        this.cmd = cmd;
        this.data = data;
    }

    public int getCmd() {
        return this.cmd;
    }

    public int getSeq() {
        return this.seq;
    }

    public byte[] getData() {
        return this.data;
    }

    public ArrayList<byte[]> asSegments() {
        ArrayList<byte[]> segments = new ArrayList<>();
        int data_len = 0;
        if (this.data == null) {
            data_len = 0;
        } else {
            data_len = this.data.length;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write((byte) this.cmd);
        os.write((byte) data_len);
        if (data_len > 0) {
            os.write(this.data, 0, data_len);
        }
        // The CRC covers the command byte, the length byte and the data, but not the segment
        // headers added below.
        int crc = CRCUtil.crc16(os.toByteArray());
        os.write((byte) (crc & 0xff));
        os.write((byte) ((crc >> 8) & 0xff));
        byte[] bytes = os.toByteArray();
        int total_len = bytes.length;
        // packet is split into segments of at most 18 bytes each
        int segCnt = (total_len + 17) / 18;
        int off = 0;
        while (off < total_len) {
            int len = 18;
            if (off + 18 > total_len) {
                len = total_len - off;
            }
            os.reset();
            os.write(this.seq);
            // Example: 20 data bytes give a 24-byte packet and segCnt (24+17)/18 = 2, so the
            // headers are 0x21 with 18 bytes and then 0x22 with 6 bytes; a packet of 18 bytes or
            // fewer gets 0x11.
            os.write(((segCnt << 4) + (off / 18 + 1)));
            os.write(bytes, off, len);
            segments.add(os.toByteArray());
            off += len;
        }
        return segments;
    }
}
