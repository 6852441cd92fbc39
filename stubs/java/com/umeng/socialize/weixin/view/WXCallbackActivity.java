// Stand-in for the Umeng WeChat share callback screen: a plain Activity with no callback handling.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
