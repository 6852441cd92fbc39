package com.ralvero.carbracket.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvero.carbracket.R;

/**
 * Starts the next screen with the given extras and the shared transition, optionally finishing the caller.
 */
public class ActivityUtil {

    public static void next(Activity from, Class<?> to, Bundle extras, boolean finish) {
        Intent intent = new Intent(from, to);
        if (extras != null) {
            intent.putExtras(extras);
        }
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.act_in, R.anim.act_out);
        if (finish) {
            from.finish();
        }
    }
}
