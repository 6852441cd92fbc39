/*
 * Shows one reply passed as a JSON string in the "from_robot" intent extra. A url key loads that
 * page in the WebView, with the text key as the title. Otherwise a text key shows the text and
 * closes the screen when the shared TtsManager reports that speech ended. The back label, the
 * close button and the back key all clear the speech listener and stop speech before finishing.
 * Vertical flings on the WebView or the content layout show or hide the header.
 */
package com.ralvero.carbracket.yuyin.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.yuyin.tts.TtsManager;

public class RobotResultActivity extends BaseActivity {

    WebView webView;
    TextView tv_title;
    TextView tv_back;
    Button btn_close;
    RelativeLayout rl_content;
    TextView tv_result;
    View header;
    private GestureDetector gestureDetector;

    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_result);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                //返回 true，链接由当前的 WebView 自行加载
                return true;
            }
        });
        // One detector serves both the WebView and the content layout, so a fling on either one
        // toggles the same header.
        gestureDetector = new GestureDetector(DYApplication.getDYApplication(), onGestureListener);
        mContext = this;
        // A url key wins over text, so a payload with both keys shows the page titled with the
        // text. A payload with neither key leaves every view as the layout set it.
        content = this.getIntent().getStringExtra("from_robot");
        JSONObject jsonObject = JSONObject.parseObject(content);
        if (jsonObject.getString("url") != null) {
            tv_title.setText(jsonObject.getString("text"));
            webView.setVisibility(View.VISIBLE);
            btn_close.setVisibility(View.GONE);
            tv_result.setVisibility(View.GONE);
            webView.loadUrl(jsonObject.getString("url"));
        } else if (jsonObject.getString("text") != null) {
            // In text mode the screen closes itself on onSpeakEnd; this activity sets the listener
            // but starts no speech of its own.
            TtsManager.getInstance(mContext).setTtsSpeakerListener(new TtsManager.TtsSpeakerListener() {
                @Override
                public void onSpeakStart() {

                }

                @Override
                public void onSpeakEnd() {
                    RobotResultActivity.this.finish();
                }
            });
            tv_title.setText("机器人");
            webView.setVisibility(View.GONE);
            btn_close.setVisibility(View.VISIBLE);
            tv_result.setVisibility(View.VISIBLE);
            // Break tags are removed rather than turned into newlines, e.g. "a<br>b" shows as
            // "ab".
            tv_result.setText(jsonObject.getString("text").replace("<br>", ""));
        }
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speech and its end listener are stopped before finishing so it does not go on
                // reading, or hold this screen, after the screen is gone.
                TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
                TtsManager.getInstance(mContext).stop();
                finish();
            }
        });
        // This button is shown in text mode and hidden in url mode, and it runs the same teardown
        // as the back label.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
                TtsManager.getInstance(mContext).stop();
                finish();
            }
        });

        // Returning the detector's result means an event is consumed only when the detector
        // handles it, such as a fling past the threshold in onFling; otherwise the view handles it
        // as usual.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        rl_content.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });


    }

    /**
     * Only the vertical fling speed decides the result: above 900 px/s downward shows the header
     * and beyond 900 px/s upward hides it. For velocityY 1200 the header appears; for -500 the
     * distances are only logged and false leaves the event unconsumed.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Both the start and end events must be present before any distance can be taken.
            if (e1 == null || e2 == null) {
                return false;
            }
            float x = e2.getX() - e1.getX();
            float y = Math.abs(e2.getY() - e1.getY());
            if (velocityY > 900) {
                header.setVisibility(View.VISIBLE);
            } else if (velocityY < -900) {
                header.setVisibility(View.GONE);
            } else {
                LoggerUtil.w("gesture", x + ":" + y + ":" + velocityX + ":" + velocityY);
                return false;
            }
            return true;
        }



        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        // Scrolls are only logged, and the default result leaves them unconsumed.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LoggerUtil.w("gesture1",distanceX+"__"+distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    /**
     * Back walks the page history first, e.g. after two followed links it takes two presses before
     * speech is torn down and the screen closes. In text mode nothing was loaded into the WebView,
     * so back closes at once.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
            TtsManager.getInstance(mContext).stop();
            finish();
        }
    }

    /**
     * Left empty; the clicks on this screen go through the listeners set in onCreate.
     */
    @Override
    public void OnClick_my(View v) {

    }


}
