package com.ralvero.carbracket.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The IAnalytics that AnalyticsUtil creates by reflection. No analytics service is linked into
 * this build, so every call is accepted and dropped.
 */
public class UmengAnalytics implements IAnalytics {

    /**
     * Every method here returns at once and keeps no state, so any call, in any order and with
     * null arguments, has no effect.
     */
    @Override
    public void initOverall(Context context) {
    }

    @Override
    public void initSinglePage(Context context) {
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onPageEnd(String pageName) {
    }

    @Override
    public void onPageStart(String pageName) {
    }

    @Override
    public void onEvent(Context context, String eventId) {
    }

    @Override
    public void onEvent(Context context, String eventId, HashMap<String, String> map) {
    }

    @Override
    public void onEventValue(Context context, String eventId, Map<String, String> map, int duration) {
    }
}
