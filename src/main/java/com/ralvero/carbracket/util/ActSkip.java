/*
 * Static helpers that start an Activity from another Activity and then apply the app's
 * act_in/act_out transition. The go variants force FLAG_ACTIVITY_NEW_TASK, the NoFlag variants
 * leave the intent's flags as given, and goForResult forces FLAG_ACTIVITY_REORDER_TO_FRONT. The
 * fragment helpers pass straight through to BaseFragmentAct.
 */
package com.ralvero.carbracket.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragmentAct;

public class ActSkip {

    public static final String FRAGMENTCLASS = "init_fragment_class";

    public static void go(Activity act, Class c) {
        try {
            Intent intent = new Intent();
            // setFlags replaces every flag already on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(act, c);
            act.startActivity(intent);
            // Called right after startActivity so the custom animation applies to this launch.
            act.overridePendingTransition(R.anim.act_in, R.anim.act_out);
        } catch (Exception e) {
            // Any failure, such as an undeclared target Activity, is only logged; the caller gets
            // no signal that nothing started.
            LoggerUtil.ex(e);
        }
    }

    public static void go(Activity act, Class c, Intent intent) {
        try {
            if (intent == null) {
                intent = new Intent();
            }
            // Any flags the caller put on the supplied intent are overwritten here; use
            // goWithNoFlag to keep them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(act, c);
            act.startActivity(intent);
            act.overridePendingTransition(R.anim.act_in, R.anim.act_out);
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    public static void goWithNoFlag(Activity act, Class c, Intent intent) {
        try {
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClass(act, c);
            act.startActivity(intent);
            act.overridePendingTransition(R.anim.act_in, R.anim.act_out);
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    public static void goWithNoFlag(Activity act, Class c) {
        try {
            Intent intent = new Intent();
            intent.setClass(act, c);
            act.startActivity(intent);
            act.overridePendingTransition(R.anim.act_in, R.anim.act_out);
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    public static void goForResult(Activity act, Class c, Intent intent,
                                   int requestCode) {
        try {
            if (intent == null) {
                intent = new Intent();
            }
            // Brings an existing instance of the target to the front instead of creating another;
            // this again replaces the caller's flags.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setClass(act, c);
            act.startActivityForResult(intent, requestCode);
            act.overridePendingTransition(R.anim.act_in, R.anim.act_out);
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    public static void goForResultWithOutFlag(Activity act, Class c,
                                              Intent intent, int requestCode) {
        try {
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClass(act, c);
            act.startActivityForResult(intent, requestCode);
            act.overridePendingTransition(R.anim.act_in, R.anim.act_out);
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    public static void goFragment(Activity act, Intent intent, Fragment frag) {
        BaseFragmentAct.goFragment(act, intent, frag);
    }

    public static void goFragmentForResult(Activity act, Intent intent,
                                           Fragment frag, int requestCode) {
        BaseFragmentAct.goFragmentForResult(act, intent, frag, requestCode);

    }

}
