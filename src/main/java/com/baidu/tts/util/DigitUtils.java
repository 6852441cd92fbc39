/*
 * Accepts only non-null strings of one to twenty ASCII digits.
 */
package com.baidu.tts.util;

public class DigitUtils {

    public static boolean isDigits(String str) {
        if(str != null) {
            return str.matches("^[0-9]{1,20}$");
        }
        return false;
    }
}
