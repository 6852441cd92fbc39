package com.ralvero.carbracket.yuxiao;

import com.ralvero.carbracket.util.DateUtil;

import java.util.Arrays;

public class TestClass {
  public static void main(String[] args) {
    // Formats the current time and splits it again through DateUtil, then prints the parts.
    String cur = DateUtil.get_YYMMDD_W_String(System.currentTimeMillis());
    String[] s = DateUtil.getYMDTime(cur);
    System.out.print(Arrays.toString(s));
  }
}
