/*
 * Prints, as an array, the parts that DateUtil.getYMDTime splits from the current time formatted
 * by get_YYMMDD_W_String.
 */
package com.ralvero.carbracket.yuxiao;

import com.ralvero.carbracket.util.DateUtil;

import java.util.Arrays;

public class TestClass {
  public static void main(String[] args) {
    String now = DateUtil.get_YYMMDD_W_String(System.currentTimeMillis());
    String[] parts = DateUtil.getYMDTime(now);
    System.out.print(Arrays.toString(parts));
  }
}
