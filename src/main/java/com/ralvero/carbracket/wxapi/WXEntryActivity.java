/*
 * An empty activity whose whole behavior comes from the inherited WXCallbackActivity.
 */
package com.ralvero.carbracket.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
