// Stand-in for the orhanobut Logger: init only records the tag; the app logs through LoggerUtil.
package com.orhanobut.logger;

public final class Logger {

    private static String tag;

    public static void init(String logTag) {
        tag = logTag;
    }
}
