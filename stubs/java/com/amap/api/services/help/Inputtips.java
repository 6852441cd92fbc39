// Stand-in for the input-tips service: names of the shipped places in the city that contain the typed text, answered on the main thread with code 0.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Matching is a case-sensitive substring test on names within the city, and an empty or null
 * keyword gives an empty tip list.
 */
public class Inputtips {
    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtips(final String keyword, final String city) throws AMapException {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Tip> tips = new ArrayList<>();
                if (!TextUtils.isEmpty(keyword)) {
                    for (Places.Place p : Places.all()) {
                        if (p.inCity(city) && p.name.contains(keyword)) {
                            tips.add(new Tip(p.name));
                        }
                    }
                }
                listener.onGetInputtips(tips, 0);
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
