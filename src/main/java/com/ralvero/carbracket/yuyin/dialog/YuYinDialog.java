/*
 * A RelativeLayout overlay that runs voice recognition through the iFlytek SpeechRecognizer and
 * hands the results to an OnRecongnizeListener. initData creates the recognizer and builds a local
 * BNF grammar from an asset. When the grammar is built, the contact names are uploaded as the
 * "phones" lexicon, and after that the singers and song names are uploaded. The show methods open
 * either a full-screen mode, with a blurred screenshot behind it and cycling prompt text, or a
 * compact bottom panel; each animates bottom_view and then calls starRecongnize, either when the
 * wave view is prepared or after TTS finishes. The shared isFinish flag is set by dismiss and
 * cleared by each show path, so late recognizer, TTS and handler callbacks are dropped. initData
 * must run before any show or recognition call, because mContext and mAsr are only assigned there.
 */
package com.ralvero.carbracket.yuyin.dialog;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.event.TtsControlEvent;
import com.ralvero.carbracket.media.local.MusicManager;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.overall.YuYinBannerManager;
import com.ralvero.carbracket.overall.YuYinEvent;
import com.ralvero.carbracket.phone.event.ItemListDialogCancelEvent;
import com.ralvero.carbracket.util.FastBlur;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.StringUtil;
import com.ralvero.carbracket.yuyin.model.CloudRecognitionResult;
import com.ralvero.carbracket.yuyin.model.LocalRecognitionResult;
import com.ralvero.carbracket.yuyin.model.LocalRecognitionResultItem;
import com.ralvero.carbracket.yuyin.model.LocalRecognitionResultItemCommand;
import com.ralvero.carbracket.yuyin.model.RecognitionResult;
import com.ralvero.carbracket.yuyin.model.UnknowResult;
import com.ralvero.carbracket.yuyin.sound.SoundPoolManager;
import com.ralvero.carbracket.yuyin.tts.TtsManager;
import com.ralvero.carbracket.yuyin.util.FucUtil;
import com.ralvero.carbracket.yuyin.util.JsonParser;
import com.ralvero.carbracket.yuyin.view.OneByOneTextView;
import com.ralvero.carbracket.yuyin.view.VoiceWaveView;
import com.google.gson.Gson;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.util.ContactManager;
import com.iflytek.cloud.util.ResourceUtil;

import de.greenrobot.event.EventBus;

/**
 * Starts INVISIBLE and shows nothing until a show method runs on the activity passed to initData.
 */
public class YuYinDialog extends RelativeLayout implements View.OnClickListener {

    /**
     * Used for recognizer and lexicon logs; the view lifecycle logs use the literal tag "bnf"
     * instead.
     */
    private static String TAG = "bnfDemo";
    private SpeechRecognizer mAsr;// 语音识别对象
    /**
     * Used only by setParam for listening sessions; grammar building and lexicon updates set
     * "local" explicitly.
     */
    private String mEngineType = "mix";// 引擎类型
    /**
     * Loaded from the all.bnf asset in initData and copied into mContent by buildGrammar.
     */
    private String mLocalGrammar = null;
    /**
     * Holds a placeholder until the contact query finishes; it is then replaced by the contacts
     * plus the common contacts and uploaded.
     */
    private String mLocalLexicon = null;
    private Toast mToast;
    private SharedPreferences mSharedPreferences;
    private Activity mContext;
    /**
     * True after dismiss and false once a show path starts. Recognizer callbacks and handler
     * message 0 check it, so results that arrive after the overlay closed are ignored.
     */
    private boolean isFinish = false;
    private VoiceWaveView voice_view;
    //等待识别结果时间默认 1000毫秒
    private int recognizeDelayTime = 1000;

    //本地语法路径
    private String grmPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/test";
    private String mResultType = "json";
    /**
     * Repeating prompt animation on tv_notice. It is kept in a field so dismiss can cancel it and
     * the next full-screen show can replace it.
     */
    private ObjectAnimator repeatNticeAnimator;
    private RelativeLayout rl_yuyin_dialog;
    private RelativeLayout rl_yuyin_dialog_sub;
    private RelativeLayout rl_notice;
    private TextView tv_notice;
    private LinearLayout bottom_view;
    private View bottom_view_up;

    private final String GRAMMAR_TYPE_BNF = "bnf";
    /**
     * Receives recognized results and failures. It is called without a null check, so initData or
     * undateContextAndListerner must set it before recognition starts.
     */
    private BaseActivity.OnRecongnizeListener mOnRecongnizeListener;
    /**
     * Duration in milliseconds for the slide and fade animations of bottom_view.
     */
    private int animation_time = 150;//动画执行时间
    /**
     * Prompt texts shown one after another on tv_notice, one for each 1500 ms cycle of the
     * repeating notice animation.
     */
    private String[] notices = {
            "打电话给张三",
            "导航到天府广场",
            "播放音乐",
            "暂停音乐",
            "下一首"
    };
    /**
     * True only in full-screen mode. showAnimation sets it; the showSimple variants and dismiss
     * clear it.
     */
    private boolean fullScreenYuYinShow = false;

    public OnResultHandler getResultHandler() {
        return resultHandler;
    }

    /**
     * Returns this so calls can be chained. Every show path sets resultHandler back to null, so a
     * handler set before a show call is lost.
     */
    public YuYinDialog setResultHandler(OnResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    public OnResultHandler resultHandler;

    /**
     * INVISIBLE (the initial state) and GONE (after dismiss) both count as not showing; the notice
     * animator uses this to stop itself.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE ? true : false;
    }

    public boolean isFullScreenYuYinShow() {
        return fullScreenYuYinShow;
    }

    /**
     * All three constructors only inflate the layout; the recognizer does not exist until initData
     * is called.
     */
    public YuYinDialog(Context context) {
        super(context);
        LoggerUtil.d("bnf", "构造 YuYinDialog 1");
        initViews(context);
    }

    public YuYinDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LoggerUtil.d("bnf", "构造 YuYinDialog 3");
        initViews(context);
    }

    public YuYinDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        LoggerUtil.d("bnf", "构造 YuYinDialog 2");
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this view itself, so the ids looked up below are children of the overlay.
        LayoutInflater.from(context).inflate(R.layout.layout_yuyin_widget, this);
        voice_view = (VoiceWaveView) findViewById(R.id.wave_view);
        rl_yuyin_dialog = (RelativeLayout) findViewById(R.id.rl_yuyin_dialog);
        rl_yuyin_dialog_sub = (RelativeLayout) findViewById(R.id.rl_yuyin_dialog_sub);
        rl_notice = (RelativeLayout) findViewById(R.id.rl_notice);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        bottom_view = (LinearLayout) findViewById(R.id.bottom_view);
        bottom_view_up = findViewById(R.id.bottom_view_up);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // INVISIBLE keeps the overlay in the layout but hidden until a show path sets it VISIBLE.
        setVisibility(View.INVISIBLE);
        LoggerUtil.d("bnf", "initViews YuYinDialog");
    }

    /**
     * Call once with the host activity. It creates the recognizer, which reports its init code to
     * mInitListener, reads the grammar asset and starts the grammar build. The build continues
     * asynchronously through grammarListener, mContactListener and mLexiconListener. It also
     * registers the internal dismiss listener that dismiss relies on.
     */
    public void initData(Activity context, BaseActivity.OnRecongnizeListener onRecongnizeListener) {
        LoggerUtil.d("bnf", "设置 YuYinDialog");
        this.mContext = context;
        this.mOnRecongnizeListener = onRecongnizeListener;
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mAsr = SpeechRecognizer.createRecognizer(mContext, mInitListener);

        mLocalLexicon = "不知道您在说什么";
        // 获取本地语法文件
        mLocalGrammar = FucUtil.readFile(mContext, "all.bnf", "utf-8");
        // 构建语法
        buildGrammar();

        mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Activity.MODE_PRIVATE);
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

        setOnDismissListener(onDismissListener);
        LoggerUtil.d("bnf", "设置 YuYinDialog 成功");
    }

    /**
     * Replaces only the activity and the listener. The recognizer and its grammar from initData
     * are kept; later UI posts, TTS and sounds use the new activity.
     */
    public void undateContextAndListerner(Activity context, BaseActivity.OnRecongnizeListener onRecongnizeListener) {
        LoggerUtil.d("bnf", "更新 YuYinDialog");
        this.mContext = context;
        this.mOnRecongnizeListener = onRecongnizeListener;
    }

    /**
     * Internal dismiss steps: hide the view, mark it finished so pending callbacks are dropped,
     * stop the wave and the recognizer, drop a queued failure, resume the TTS and media that
     * recognition paused, then run the custom listener once.
     */
    VoiceOnDismissListener onDismissListener = new VoiceOnDismissListener() {

        @Override
        public void onDismiss(View view) {
            LoggerUtil.d("bnf", "YuYinDialog onDismissListener");
            setVisibility(View.GONE);
            isFinish = true;
            voice_view.setStatus(VoiceWaveView.VoiceStatus.STOP);
            if (mAsr != null)
                mAsr.stopListening();
            // Message 0 is not removed here; it checks isFinish when it runs instead.
            mHandler.removeMessages(1);

            TtsControlEvent.sendCommand(TtsControlEvent.COMMANDTYPE.RESUME);
            MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.RESUME);
            if (mCustomOnDismissListener != null) {
                mCustomOnDismissListener.onDismiss(view);
                // Cleared after it runs, so a custom listener covers a single dismiss and must be
                // set again for the next one.
                mCustomOnDismissListener = null;
            }
        }
    };

    /**
     * Set only by initData. Before initData, dismiss only resets the flags and posts the event.
     */
    private VoiceOnDismissListener mOnDismissListener;

    private void setOnDismissListener(VoiceOnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }


    /**
     * 截取一个 从view当中
     */
    public static Bitmap loadBitmapFromView(View v) {

        if (v == null) {
            return null;
        }

        Bitmap screenshot;

        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.RGB_565);

        Canvas c = new Canvas(screenshot);
        // Shifts by the scroll offset, so the visible part of a scrolled view is captured rather
        // than its origin.
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);

        return screenshot;

    }

    /**
     * Moves work from recognizer and TTS callbacks onto this handler's looper. what 0 starts
     * recognition after TTS ends, unless the overlay was dismissed meanwhile. what 1 reports a
     * failed recognition, with a null argument, after an error delay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    // Skips the start if the overlay was dismissed while the prompt was being
                    // spoken.
                    if (!isFinish)
                        starRecongnize();
                    break;

                case 1:
                    // The prepare listener is removed first, so returning to PREPARE does not
                    // start recognition again automatically.
                    voice_view.setPrepareListener(null);
                    voice_view.setStatus(VoiceWaveView.VoiceStatus.PREPARE);
                    TtsControlEvent.sendCommand(TtsControlEvent.COMMANDTYPE.RESUME);
                    // A null argument tells the listener that there is no recognition result.
                    mOnRecongnizeListener.onRecongnizeFail(null);
                    break;
                default:
                    break;
            }
        }
    };

    public CustomOnDismissListener getCustomOnDismissListener() {
        return mCustomOnDismissListener;
    }

    public void setCustomOnDismissListener(CustomOnDismissListener mCustomOnDismissListener) {
        this.mCustomOnDismissListener = mCustomOnDismissListener;
    }

    private CustomOnDismissListener mCustomOnDismissListener;

    /**
     * The notice animator is cancelled before the dismiss listener hides the view, and
     * YuYinEvent(4) is posted even when no dismiss listener is registered.
     */
    public void dismiss() {
        fullScreenYuYinShow = false;
        if(repeatNticeAnimator != null){
            repeatNticeAnimator.cancel();
        }
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(YuYinDialog.this);

        EventBus.getDefault().post(new YuYinEvent(4));
    }

    public interface OnResultHandler {

        public void onResult(String result);
    }

    public interface VoiceOnDismissListener {

        public void onDismiss(View view);
    }

    public interface CustomOnDismissListener {

        public void onDismiss(View view);
    }

    /**
     * Full-screen with no spoken prompt: recognition starts once the wave view reports prepared.
     */
    public void show() {
        showAnimation("");
    }

    /**
     * Runs on the UI thread. An empty voice selects innerShow, where recognition starts when the
     * wave is prepared; otherwise innerShow(voice) speaks the text first and starts recognition
     * after TTS ends.
     */
    private void showAnimation(final String voice) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultHandler = null;
                fullScreenYuYinShow = true;
                YuYinBannerManager.getInstance().showYuYinBanner();
                BannerManager.getInstance().removeBanner();
                bottom_view.setVisibility(VISIBLE);
                if (TextUtils.isEmpty(voice))
                    innerShow();
                else
                    innerShow(voice);
            }
        });
    }

    public void show(String voice) {
        showAnimation(voice);
    }

    /**
     * Compact mode with recognition starting automatically, the same as showSimple(true).
     */
    public void showSimple() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultHandler = null;
                BannerManager.getInstance().removeBanner();
                fullScreenYuYinShow = false;
                YuYinBannerManager.getInstance().showYuYinBanner();
                showSimpleAnimation(true);
            }
        });
    }

    /**
     * The TTS listener is registered before speaking so the end event is not missed. The panel is
     * shown with hasAnimation false, so the wave view does not also start recognition; only the
     * TTS end starts it, and only while the activity reports its dialog as shown.
     */
    public void showSimple(final String tts) {
        resultHandler = null;
        TtsManager.getInstance(mContext).setTtsSpeakerListener(new TtsManager.TtsSpeakerListener() {
            @Override
            public void onSpeakStart() {

            }

            @Override
            public void onSpeakEnd() {
                TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
                // Casts mContext, so initData must have been given a BaseActivity for this path.
                if (((BaseActivity) mContext).isActivityDialogShow()) {
                    starRecongnize();
                }
            }
        });
        showSimple(false);
        if (!TextUtils.isEmpty(tts))
            TtsManager.getInstance(mContext).speak(tts);
        else
            TtsManager.getInstance(mContext).speak(tts);
    }

    /**
     * With hasAnimation false, the panel appears but recognition is not started when the wave is
     * prepared; the caller has to start it.
     */
    public void showSimple(boolean hasAnimation) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultHandler = null;
                BannerManager.getInstance().removeBanner();
                fullScreenYuYinShow = false;
                YuYinBannerManager.getInstance().showYuYinBanner();
                showSimpleAnimation(hasAnimation);
            }
        });
    }

    /**
     * First fades bottom_view in while moving it down by its own height; for example a height of
     * 300 ends at translationY 300. innerShowSimple then slides it back up from there.
     */
    private void showSimpleAnimation(final boolean hasAnimation) {

        bottom_view.setVisibility(View.VISIBLE);

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder trans = PropertyValuesHolder.ofFloat("translationY", 0, bottom_view.getHeight());
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(bottom_view, alpha,trans);
        objectAnimator.setDuration(animation_time);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                innerShowSimple(hasAnimation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Full-screen path without a prompt. Media is paused, any item list dialog is cancelled, and
     * recognition starts from the wave view's prepare callback.
     */
    private void innerShow() {
        animation();
        isFinish = false;
        MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.PAUSE);
        EventBus.getDefault().post(new ItemListDialogCancelEvent());
        // Registered before the status change, so the listener is already in place when the wave
        // view reports prepared.
        voice_view.setPrepareListener(new VoiceWaveView.PrepareListener() {
            @Override
            public void OnPrepared() {
                starRecongnize();
            }
        });
        voice_view.setStatus(VoiceWaveView.VoiceStatus.PREPARE);
    }

    /**
     * Full-screen path with a spoken prompt. Recognition is started through handler message 0
     * after TTS ends, so it rechecks isFinish; media is paused later by starRecongnize.
     */
    private void innerShow(String voice) {
        animation();
        isFinish = false;
        voice_view.setStatus(VoiceWaveView.VoiceStatus.PREPARE);
        EventBus.getDefault().post(new ItemListDialogCancelEvent());
        TtsManager.getInstance(mContext).setTtsSpeakerListener(new TtsManager.TtsSpeakerListener() {
            @Override
            public void onSpeakStart() {

            }

            @Override
            public void onSpeakEnd() {
                LoggerUtil.d("bnf", "voicedialog tts onSpeakEnd");

                TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
                // Going through the handler moves the start off the TTS callback and lets message
                // 0 skip it if the overlay was dismissed during speech.
                mHandler.sendEmptyMessage(0);
            }
        });
        TtsManager.getInstance(mContext).speak(voice);
    }

    /**
     * Compact layout: transparent outer background, a drawable on the inner panel, prompt text
     * hidden. It plays the click sound, pauses media and enters PREPARE; recognition starts there
     * only if hasAnimation is true.
     */
    private void innerShowSimple(final boolean hasAnimation) {

        setVisibility(View.VISIBLE);
        rl_yuyin_dialog.setBackgroundColor(getResources().getColor(R.color.color_transparent));
        rl_yuyin_dialog_sub.setBackground(getResources().getDrawable(R.drawable.bitmap_voice_bg));
        rl_notice.setVisibility(View.INVISIBLE);
        LoggerUtil.d("bnf", "innerShowSimple voicedialog show");

        // Slides from the panel height minus the top strip up to 0. For example, a 400 px
        // bottom_view with a 100 px strip starts at 300 and ends at rest.
        PropertyValuesHolder trans = PropertyValuesHolder.ofFloat("translationY", bottom_view.getHeight() - bottom_view_up.getHeight(), 0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(bottom_view, trans,alpha).setDuration(animation_time);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
        isFinish = false;
        MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.PAUSE);
        EventBus.getDefault().post(new ItemListDialogCancelEvent());
        SoundPoolManager.getInstance(mContext).play(SoundPoolManager.SOUNDTYPE.VOICE_CLICK);
        voice_view.setPrepareListener(new VoiceWaveView.PrepareListener() {
            @Override
            public void OnPrepared() {
                if (hasAnimation) {
                    starRecongnize();
                }
            }
        });
        voice_view.setStatus(VoiceWaveView.VoiceStatus.PREPARE);
    }

    /**
     * Draws bg into a canvas a quarter of the view's measured size, then blurs it with radius 4.
     * For example, a 1080x1920 view gives a 270x480 overlay that is stretched back when used as a
     * background. The view must be measured, because a zero size makes createBitmap throw.
     */
    private BitmapDrawable blur(Bitmap bg, View view) {
        //高斯模糊范围，越大越模糊
        float radius = 4;
        //view的尺寸除以scaleFactor,设为模糊化处理的基础bitmap大小
        float scaleFactor = 4;
        //获取view的高、宽，将它们按比例缩小后逐个像素点进行迭代模糊
        float canvasWidth = view.getMeasuredWidth() / scaleFactor;
        float canvasHeight = view.getMeasuredHeight() / scaleFactor;
        //先按比例缩小原图，再进行模糊化处理
        Bitmap overlay = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight
                , Bitmap.Config.RGB_565);
        //创建画布和画笔并初始化，把缩小好的原图绘进去
        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix(new float[]{
                0.9f, 0, 0, 0, 0,
                0, 0.9f, 0, 0, 0,
                0, 0, 0.9f, 0, 0,
                0, 0, 0, 1.0f, 0,});
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        paint.setDither(true);
        Matrix maxtrix = new Matrix();
        // Scales bg to the reduced canvas whatever its own size is. With a bg equal to the view
        // size, both factors are 1/4.
        maxtrix.setScale(view.getMeasuredWidth() * 1.0f / bg.getWidth() / scaleFactor, view.getMeasuredHeight() * 1.0f / bg.getHeight() / scaleFactor);
        canvas.drawBitmap(bg, maxtrix, paint);
        overlay = FastBlur.doBlur(overlay, (int) radius, false);
        return new BitmapDrawable(getResources(), overlay);
    }

    /**
     * Full-screen mode: a blurred screenshot of the activity's decor view as background, the
     * prompt area visible, and bottom_view lifted and faded in. When that ends, the endless prompt
     * animation starts.
     */
    private void animation() {

        setVisibility(View.VISIBLE);
        rl_yuyin_dialog.setBackground(blur(loadBitmapFromView(mContext.getWindow().getDecorView()), mContext.getWindow().getDecorView()));
        rl_yuyin_dialog_sub.setBackgroundColor(getResources().getColor(R.color.color_transparent));
        rl_notice.setVisibility(View.VISIBLE);
        LoggerUtil.d("bnf", "voicedialog show");
        // Lifts bottom_view by the height of its top strip; for example a 120 px strip moves from
        // 0 to -120.
        PropertyValuesHolder trans = PropertyValuesHolder.ofFloat("translationY", 0, -bottom_view_up.getHeight());
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(bottom_view, trans,alpha).setDuration(animation_time);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Over 1500 ms, tv_notice rises from the sub-panel height to 0 by the midpoint,
                // holds until 75%, then rises a further quarter of that height. With a height of
                // 800: 800 at 0 ms, 0 at 750 ms, held until 1125 ms, -200 at 1500 ms.
                Keyframe kt0 = Keyframe.ofFloat(0, rl_yuyin_dialog_sub.getHeight());
                Keyframe kt1 = Keyframe.ofFloat(0.5f, 0);
                Keyframe kt2 = Keyframe.ofFloat(0.75f, 0);
                Keyframe kt3 = Keyframe.ofFloat(1, - rl_yuyin_dialog_sub.getHeight()/4);

                PropertyValuesHolder _trans = PropertyValuesHolder.ofKeyframe("translationY", kt0, kt1, kt2, kt3);


                // Alpha rises from 0 to 1 at 75%, then drops to 0.5 at the end of each cycle.
                Keyframe ka0 = Keyframe.ofFloat(0, 0f);
                Keyframe ka1 = Keyframe.ofFloat(.75f, 1f);
                Keyframe ka2 = Keyframe.ofFloat(1f, 0.5f);
                PropertyValuesHolder _alpha = PropertyValuesHolder.ofKeyframe("alpha", ka0, ka1, ka2);

                // Any earlier animator is cancelled first, so only one repeating prompt animation
                // drives tv_notice.
                if(repeatNticeAnimator != null){
                    repeatNticeAnimator.cancel();
                    repeatNticeAnimator = null;
                }
                repeatNticeAnimator = ObjectAnimator.ofPropertyValuesHolder(tv_notice, _trans,_alpha).setDuration(1500);
                repeatNticeAnimator.setInterpolator(new LinearInterpolator());
                repeatNticeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                repeatNticeAnimator.setRepeatMode(ObjectAnimator.RESTART);
                repeatNticeAnimator.addListener(new Animator.AnimatorListener() {

                    // Index into notices, kept per animator, so every full-screen show starts
                    // again from the first prompt.
                    int repeatCount = 0;
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The start callback fires once, not on each repeat, so it sets only the
                        // first prompt.
                        tv_notice.setText(notices[repeatCount]);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // With an infinite repeat count, this self-cancel stops the animation once
                        // the overlay is hidden, even if dismiss did not cancel it.
                        if(!isShowing()){
                            animation.cancel();
                        }else{
                            // Wraps around; with five prompts, index 4 goes back to 0.
                            if(repeatCount >= notices.length - 1){
                                repeatCount = 0;
                            }else{
                                ++ repeatCount;
                            }
                            LoggerUtil.d("bnf", "onAnimationRepeat");
                            tv_notice.setText(notices[repeatCount]);
                        }
                    }
                });
                repeatNticeAnimator.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        objectAnimator.start();

    }


    /**
     * 上传通讯录到asr，用于语音识别。
     */
    private ContactManager.ContactListener mContactListener = new ContactManager.ContactListener() {
        @Override
        public void onContactQueryFinish(String contactInfos, boolean changeFlag) {
            //获取联系人，本地更新词典时使用
            StringBuilder builder = new StringBuilder(contactInfos);
            builder.append("\n" + StringUtil.getCommonContact());
            mLocalLexicon = builder.toString();

            LoggerUtil.d(TAG, "mLocalLexicon：" + mLocalLexicon);
            updateContact(mLocalLexicon);

        }
    };

    /**
     * Zero means success. A nonzero code is only logged, and the recognizer object stays in use.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            LoggerUtil.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                logTip("初始化失败,错误码：" + code);
            }
        }
    };

    /**
     * Resets the parameters and uploads the "phones" lexicon to the local engine, using the same
     * resource and grammar paths as the build and the grammar list "all". The result arrives in
     * mLexiconListener, which then uploads the singers.
     */
    private void updateContact(String content) {
        LoggerUtil.d(TAG, "updateContact：" + content);
        mContent = new String(content);
        // Clearing params first keeps settings from an earlier listening session out of the local
        // update.
        mAsr.setParameter("params", null);
        mAsr.setParameter("engine_type", "local");
        mAsr.setParameter(ResourceUtil.ASR_RES_PATH, getResourcePath());
        mAsr.setParameter(ResourceUtil.GRM_BUILD_PATH, grmPath);
        mAsr.setParameter("grammar_list", "all");
        mAsr.setParameter("text_encoding", "utf-8");
        mAsr.setParameter("asr_ptt", "0");
        ret = mAsr.updateLexicon("phones", mContent, mLexiconListener);
        if (ret != 0)
            logTip("更新词典失败,错误码：" + ret);
    }

    /**
     * Shared by buildGrammar, updateContact and starRecongnize; each call overwrites it with its
     * own return code.
     */
    int ret = 0;// 函数调用返回值
    String mContent;// 语法、词典临时变量

    private void buildGrammar() {
        // Copied into the shared mContent before the build, so the build reads the grammar text
        // rather than lexicon text.
        mContent = new String(mLocalGrammar);
        mAsr.setParameter("params", null);
        mAsr.setParameter("text_encoding", "utf-8");
        // 设置引擎类型
        mAsr.setParameter("engine_type", "local");
        // 设置语法构建路径
        mAsr.setParameter(ResourceUtil.GRM_BUILD_PATH, grmPath);
        // 设置资源路径
        mAsr.setParameter(ResourceUtil.ASR_RES_PATH, getResourcePath());
        mAsr.setParameter("asr_ptt", "0");
        // A nonzero return is only logged; in that case grammarListener never runs, so no lexicons
        // are uploaded.
        ret = mAsr.buildGrammar(GRAMMAR_TYPE_BNF, mContent, grammarListener);
        if (ret != 0) {
            logTip("语法构建失败,错误码：" + ret);
        }
    }

    /**
     * 构建语法监听器。
     */
    private GrammarListener grammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            if (error == null) {
                logTip("语法构建成功：" + grammarId);

                ContactManager.createManager(mContext, mContactListener).asyncQueryAllContactsName();
            } else {
                logTip("语法构建失败,错误码：" + error.getErrorCode());
            }
        }
    };

    /**
     * 识别监听器
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        int count = 0;

        @Override
        public void onVolumeChanged(int volume) {
            voice_view.post(new Runnable() {
                @Override
                public void run() {
                    // The volume is scaled by 0.1; for example a volume of 20 gives an amplitude
                    // of 2.0.
                    voice_view.updateAmplitude(volume * 0.1f);
                }
            });

        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // Only the final callback is processed; intermediate results are ignored.
            if (isLast) {
                mAsr.stopListening();
                // Listening stops before the isFinish check, so the recognizer is stopped even
                // when the result is discarded.
                if (isFinish) return;
                TtsControlEvent.sendCommand(TtsControlEvent.COMMANDTYPE.RESUME);
                if (null != result && !TextUtils.isEmpty(result.getResultString())) {
                    LoggerUtil.d(TAG, "result：" + result.getResultString());
                    String text = "";
                    String resultSumary = "";
                    Gson gson = new Gson();
                    final RecognitionResult recognitionResult = new RecognitionResult();

                    // Classified by substring. "service" and "text" together means cloud (type 1);
                    // "text" without "service" is type 2; anything else is parsed as a local
                    // grammar result (type 0). For example, a string with neither word becomes a
                    // local result.
                    if (result.getResultString().contains("service") && result.getResultString().contains("text")) {
                        // 云端识别结果
                        recognitionResult.setType(1);
                        CloudRecognitionResult cloudRecognitionResult = gson.fromJson(result.getResultString(), CloudRecognitionResult.class);
                        recognitionResult.setCloudRecognitionResult(cloudRecognitionResult);
                        text = gson.toJson(cloudRecognitionResult);
                        resultSumary = cloudRecognitionResult.getText();
                        LoggerUtil.d(TAG, "CloudRecognitionResult：" + text);
                    } else if (result.getResultString().contains("text") && !result.getResultString().contains("service")) {
                        recognitionResult.setType(2);
                        UnknowResult unknowResult = gson.fromJson(result.getResultString(), UnknowResult.class);
                        recognitionResult.setUnknowResult(unknowResult);
                        text = gson.toJson(unknowResult);
                        resultSumary = unknowResult.getText();
                        LoggerUtil.d(TAG, "UnknowResult：" + gson.toJson(unknowResult));
                    } else {
                        recognitionResult.setType(0);
                        LocalRecognitionResult localRecognitionResult = gson.fromJson(result.getResultString(), LocalRecognitionResult.class);
                        recognitionResult.setLocalRecognitionResult(localRecognitionResult);
                        LoggerUtil.d(TAG, "LocalRecognitionResult：" + gson.toJson(localRecognitionResult));
                        // 显示
                        text = JsonParser.parseGrammarResult(result.getResultString(), "local");
                        // Takes the first candidate word of the first slot, so a local result
                        // needs at least one entry in both lists.
                        resultSumary = localRecognitionResult.getWs().get(0).getCw().get(0).getW();
                    }
                    LoggerUtil.d(TAG, "text：" + text);
                    LoggerUtil.d(TAG, "resultSumary：" + resultSumary);

                    // The listener is called only after the wave view has finished displaying the
                    // summary text.
                    voice_view.setResult(resultSumary, new OneByOneTextView.OnCompleteListener() {
                        @Override
                        public void OnCompleted() {
                            mOnRecongnizeListener.onRecongnized(recognitionResult);
                        }
                    });
                } else {
                    LoggerUtil.d(TAG, "recognizer result : null");
                }
            }
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            count = 0;
            // The wave is stopped even after dismiss, but the sound and the RECONGNIZE status are
            // skipped once the overlay is finished.
            voice_view.post(new Runnable() {
                @Override
                public void run() {
                    voice_view.stop();
                }
            });

            logTip("结束说话");
            if (isFinish) return;
            SoundPoolManager.getInstance(mContext).play(SoundPoolManager.SOUNDTYPE.START_RECOGNIZE);
            voice_view.setStatus(VoiceWaveView.VoiceStatus.RECONGNIZE);
        }

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            count = 0;
            logTip("开始说话");
        }

        // Listening is stopped first. The failure is reported after recognizeDelayTime (1000 ms)
        // through handler message 1, and is skipped once the overlay is dismissed, also when the
        // dismiss comes while the message is still queued.
        @Override
        public void onError(SpeechError error) {
            count = 0;
            logTip("onError Code：" + error.getErrorCode());
            mAsr.stopListening();
            if (isFinish) return;
            mHandler.sendEmptyMessageDelayed(1, recognizeDelayTime);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    @Override
    public void onClick(View v) {

        // The back button stops listening and closes the overlay like any other dismiss, so the
        // dismiss listeners run and TTS and media are resumed.
        switch (v.getId()) {
            case R.id.btn_back:
                // Stops the recognizer only while it is listening, then closes through the normal
                // dismiss path.
                if (mAsr.isListening()) {
                    mAsr.stopListening();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    private void logTip(final String str) {
        LoggerUtil.d(TAG, str);
    }

    /**
     * Sets up a listening session: the mixed engine with the local grammar "all", 6000 ms of
     * leading silence and 2000 ms of trailing silence, a mixed threshold of 40 and local results
     * preferred. It always returns true, so starRecongnize always goes on to listen.
     */
    public boolean setParam() {
        // 清空参数
        mAsr.setParameter("params", null);
        // 设置识别引擎
        mAsr.setParameter("engine_type", mEngineType);
        // 设置本地识别资源
        mAsr.setParameter(ResourceUtil.ASR_RES_PATH, getResourcePath());
        // 设置语法构建路径
        mAsr.setParameter(ResourceUtil.GRM_BUILD_PATH, grmPath);
        // 设置返回结果为json格式
        mAsr.setParameter("result_type", mResultType);

        // 设置语音前端点:静音超时时间，单位ms。
        mAsr.setParameter("vad_bos", "6000");
        // 设置语音后端点:后端点静音检测时间。
        mAsr.setParameter("vad_eos", "2000");
        // 设置使用本地语法
        mAsr.setParameter("local_grammar", "all");
        // 设置混合模式的参数置信度
        mAsr.setParameter("mixed_threshold", "40");
        // 设置识别领域
        mAsr.setParameter("domain", "iat");

        mAsr.setParameter("asr_sch", "1");
        mAsr.setParameter("nlp_version", "2.0");
        // 设置选择云识别结果还是本地识别结果的参数
        mAsr.setParameter("local_prior", "1");
        // 设置混合引擎模式
        mAsr.setParameter("mixed_type", "realtime");

        // 设置不使用标点符号
        mAsr.setParameter("asr_ptt", "0");

        return true;
    }

    /**
     * When the "phones" upload succeeds, it chains a second upload of singers and song names as
     * the "singers" lexicon. A failure at either step is only logged and does not stop
     * recognition.
     */
    private LexiconListener mLexiconListener = new LexiconListener() {

        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
            if (error != null) {
                LoggerUtil.d(TAG, error.toString());
            } else {
                LoggerUtil.d(TAG, "上传成功！");

                // The singers and the song names are joined as returned, with nothing inserted
                // between them here.
                String userwords = MusicManager.getInstance().getAllSingers() + MusicManager.getInstance().getAllSongNames();
                LoggerUtil.d(TAG, "singers:" + userwords);
                mAsr.updateLexicon("singers", userwords, new LexiconListener() {

                    @Override
                    public void onLexiconUpdated(String lexiconId, SpeechError speechError) {
                        if (speechError != null) {
                            LoggerUtil.d(TAG, speechError.toString());
                        } else {
                            LoggerUtil.d(TAG, "上传成功！");
                        }
                    }
                });

            }
        }
    };

    /**
     * Returns the path of the single common.jet asset, which is used as ASR_RES_PATH for building,
     * for lexicon updates and for listening.
     */
    private String getResourcePath() {
        StringBuffer tempBuffer = new StringBuffer();
        // 识别通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"));
        return tempBuffer.toString();
    }


    /**
     * Runs on the UI thread. It applies the listening parameters, pauses TTS and media, plays the
     * ready sound and switches the wave to LISTENING before starting. Results and errors arrive in
     * mRecognizerListener; if the start returns a nonzero code, it is only logged and no failure
     * is reported.
     */
    public void starRecongnize() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!setParam()) {
                    logTip("请先构建语法。");
                } else {
                    TtsControlEvent.sendCommand(TtsControlEvent.COMMANDTYPE.PAUSE);
                    MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.PAUSE);
                    SoundPoolManager.getInstance(mContext).play(SoundPoolManager.SOUNDTYPE.VOICE_READY);
                    voice_view.setStatus(VoiceWaveView.VoiceStatus.LISTENING);
                    ret = mAsr.startListening(mRecognizerListener);
                    if (ret != 0) {
                        logTip("识别失败,错误码: " + ret);
                    }
                }

            }
        });
    }

}
