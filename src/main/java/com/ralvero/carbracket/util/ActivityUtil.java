package com.ralvero.carbracket.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the next screen with the given extras through ActSkip, optionally finishing the caller.
 */
public class ActivityUtil {

    public static void next(Activity from, Class<?> to, Bundle extras, boolean finish) {
        Intent intent = new Intent();
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActSkip.goWithNoFlag(from, to, intent);
        if (finish) {
            from.finish();
        }
    }
}
