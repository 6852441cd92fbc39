/*
 * Analytics backend contract with app and page lifecycle hooks and event reports that take
 * optional string attributes and a duration; AnalyticsUtil creates one by reflection and forwards
 * calls here.
 */
package com.ralvero.carbracket.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计接口
 */
public interface IAnalytics {


    public void initOverall(Context context);

	public void initSinglePage(Context context);

    public void onResume(Context context);

	public void onPause(Context context);

	public void onPageEnd(String pageName);

	public void onPageStart(String pageName);

	public void onEvent(Context context, String eventId);

    public void onEvent(Context context, String eventId, HashMap<String, String> map);

    public void onEventValue(Context context, String eventId, Map<String, String> map, int duration);
}
