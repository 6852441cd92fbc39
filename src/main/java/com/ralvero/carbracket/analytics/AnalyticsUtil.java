/*
 * Process-wide facade that forwards every analytics call to an IAnalytics implementation. The
 * implementation is created by reflection from the class given to init, so init must run before
 * the first getInstance. If the class cannot be instantiated, the implementation stays null and
 * every forwarding method does nothing.
 */
package com.ralvero.carbracket.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计
 *
 */
public class AnalyticsUtil implements IAnalytics{

	public void initOverall(Context context){
		// Every forwarder has this null check; it keeps calls harmless when instantiation failed.
		if (analyticsImpl != null) {
			analyticsImpl.initOverall(context);
		}
	}

	public void initSinglePage(Context context){
		if (analyticsImpl != null) {
			analyticsImpl.initSinglePage(context);
		}
	}

    public void onResume(Context context){
		if (analyticsImpl != null) {
			analyticsImpl.onResume(context);
		}
	}

	public void onPause(Context context){
		if (analyticsImpl != null) {
			analyticsImpl.onPause(context);
		}
	}

	public void onPageEnd(String tag){
		if (analyticsImpl != null) {
			analyticsImpl.onPageEnd(tag);
		}
	};

	public void onPageStart(String tag){
		if (analyticsImpl != null) {
			analyticsImpl.onPageStart(tag);
		}
	};

	public void onEvent(Context context, String eventId){
		if (analyticsImpl != null) {
			analyticsImpl.onEvent(context, eventId);
		}
	}

    public void onEvent(Context context, String eventId, HashMap<String, String> map){
		if (analyticsImpl != null) {
			analyticsImpl.onEvent(context, eventId, map);
		}
	}

    public void onEventValue(Context context, String eventId, Map<String, String> map, int duration){
		if (analyticsImpl != null) {
			analyticsImpl.onEventValue(context, eventId, map, duration);
		}
	}


	private static AnalyticsUtil analyticsUtil;
	/**
	 * Read only when the singleton is first built; a later init changes this field but keeps the
	 * existing implementation and calls initOverall on it again.
	 */
	private static Class<? extends  IAnalytics> cls;

	private IAnalytics analyticsImpl;

	public static void init(Context context, Class<? extends IAnalytics> cls){
		AnalyticsUtil.cls = cls;
		AnalyticsUtil.getInstance().initOverall(context);
	}

	public static AnalyticsUtil getInstance(){
		if(analyticsUtil == null){
			analyticsUtil = new AnalyticsUtil(cls);
		}
		return analyticsUtil;
	}

	private AnalyticsUtil(Class<? extends IAnalytics> cls) {
        try {
            // Needs an accessible no-argument constructor; the two checked failures are printed
            // and leave analyticsImpl null.
            analyticsImpl = cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
	}
}
