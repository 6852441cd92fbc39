/*
 * Tracks open activities through weak references, so the list never keeps a destroyed Activity in
 * memory, and separately remembers the top Activity. exit finishes every Activity that is still
 * reachable and then ends the process.
 */
package com.ralvero.carbracket.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ExitAppUtil {

    private List<WeakReference<Activity>> actRefList;
    private static ExitAppUtil instance = new ExitAppUtil();
    private WeakReference<Activity> topAct;

    private ExitAppUtil(){
        actRefList = new LinkedList<>();
    }

    public void setTopAct(Activity act){
        topAct = new WeakReference<>(act);
    }

    public Activity getTopAct(){
        return topAct!=null?topAct.get():null;
    }
    public static ExitAppUtil getInstance() {
        return instance;
    }

    public void addActivity(Activity act) {
        for(WeakReference<Activity> actRef:actRefList){
            Activity weakAct = actRef.get();
            if(weakAct==null) continue;
            // Compared by identity, so the same Activity is stored once; cleared references are
            // skipped but stay in the list.
            if(weakAct == act) return;
        }
        actRefList.add(new WeakReference<Activity>(act));
    }

    public void removeActivity(Activity act){
        for(WeakReference<Activity> actRef:actRefList){
            Activity weakAct = actRef.get();
            if(weakAct==null) continue;
            if(weakAct == act) {
                // Removing and then breaking at once avoids continuing the for-each over a list
                // that was just modified.
                actRefList.remove(actRef);
                break;
            }
        }
    }

    public void exit() {
        for(WeakReference<Activity> actRef:actRefList){
            Activity weakAct = actRef.get();
            if(weakAct==null) continue;
            weakAct.finish();
        }
        // Called after the finish() requests are issued, this terminates the whole process with
        // status 0.
        System.exit(0);
    }
}
