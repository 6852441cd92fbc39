/*
 * Static byte-array helpers with no shared state. The substring search in indexOfBytes relies on
 * the prefix table from buildFailureTable, so it never moves back through s after a mismatch.
 */
package com.baidu.tts.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * 二进制(byte[]、short[]等)操作相关的工具类
 *
 */
public class BinaryUtils {

    
    /**
     * 产生一个uuid
     * 
     * @return uuid字符串
     */
    public static String generateUuid() {

        return UUID.randomUUID().toString();
    }

    /**
     * short[] to byte[]
     * 
     * @param shorts
     *            shorts
     * @return bytes
     */
    public static byte[] shortArrayToBytes(short[] shorts) {
        int len = shorts.length;
        int i;
        // Two bytes per short in platform byte order; absolute putShort leaves the position alone,
        // so array() returns every written byte, and on a little-endian device {0x0102} becomes
        // {0x02, 0x01}.
        ByteBuffer byteBuffer = ByteBuffer.allocate(len * 2);
        byteBuffer.clear();
        byteBuffer.order(ByteOrder.nativeOrder());
        for (i = 0; i < len; i++) {
            byteBuffer.putShort(i * 2, shorts[i]);
        }
        return byteBuffer.array();
    }

    /**
     * 返回t在s中第一次出现的坐标
     * 
     * @param s 被查找的字节数组
     * @param t 要查找的字节数组
     * @param start 起始位置
     * @return 坐标，未找到时为-1
     */
    public static int indexOfBytes(byte[] s, byte[] t, int start) {
        // 已知字符串t的失败函数f，求字符串t在s第start位置后首次出现的索引号。
        
        int[] f = buildFailureTable(t);
        int result = -1;
        if (s.length == 0) {
            return -1;
        }
        int i = start;
        int j = 0;
        if (i >= s.length) {
            return -1;
        }
        while (i < s.length) {
            // On a mismatch, fall back to the longest prefix of t that is still matched instead of
            // moving i back.
            while (j > 0 && t[j] != s[i]) {
                j = f[j - 1];
            }

            if (t[j] == s[i]) {
                j++;
            }

            if (j == t.length) {
                // j reached t.length at i, so the match began t.length - 1 bytes earlier; for s
                // {1,2,1,2,3} and t {1,2,3}, the mismatch at i=2 resets j to 0, then bytes 2 to 4
                // match and 4 - 3 + 1 = 2 is returned.
                return i - t.length + 1;
            }
            i++;

        }
        return result;
    }

    /**
     * 计算字符串t的失败函数
     * 
     * @param t 字节数组
     * @return 失败函数
     */
    private static int[] buildFailureTable(byte[] t) {
        int[] a = new int[t.length];
        int j = 0;
        for (int i = 1; i < t.length; i++) {
            while ((j > 0) && (t[j] != t[i])) {
                j = a[j - 1];
            }

            if (t[j] == t[i]) {
                j++;
            }

            // a[i] is the length of the longest proper prefix of t that also ends at i; for t
            // {1,2,1,2} the table is {0,0,1,2}.
            a[i] = j;
        }
        return a;
    }

    
    /**
     * 获取原始字节数组中的一段数据，类似string的substring，包含起始字节，不包含结束字节。
     * 
     * @param source 源
     * @param beginBound 起始边界
     * @param endBound 结束边界
     * @return 截取的数据，边界不合法时为null
     */
    public static byte[] copyRange(byte[] source, int beginBound, int endBound) {
        // These checks also keep beginBound within source, since it may not exceed endBound; equal
        // bounds give an empty array.
        if (beginBound > endBound || beginBound < 0 || endBound < 0
                || endBound > source.length) {
            return null;
        }
        byte[] bt = new byte[endBound - beginBound];
        for (int i = beginBound; i < endBound; i++) {
            bt[i - beginBound] = source[i];
        }
        return bt;
    }

}
