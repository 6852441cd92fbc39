/*
 * A composite voice-input indicator that inflates its own layout and moves its child views between
 * animation stages through setStatus. In PREPARE the WavePrepareView plays its intro, and when the
 * intro finishes it calls the internal _prepareListener. That listener starts the WaveformView,
 * hides the intro view and then notifies any caller listener. LISTENING skips the intro and starts
 * the waveform at once, RECONGNIZE stops the waveform and sweeps a dot across, and STOP halts
 * every animation. setResult swaps the wave area for the recognized text, and amplitude values go
 * straight to the waveform.
 */
package com.ralvero.carbracket.yuyin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.util.DensityUtil;
import com.ralvero.carbracket.util.LoggerUtil;

public class VoiceWaveView extends RelativeLayout {

    WavePrepareView wavePrepareView;
    WaveformView waveformView;
    ImageView view_dot;
    OneByOneTextView tv_result;
    TranslateAnimation translateAnimation;
    RelativeLayout rl_wave;

    private VoiceStatus status = VoiceStatus.PREPARE;

    /**
     * The caller's listener is optional and is called only from _prepareListener, after the
     * waveform has been started and the intro view hidden.
     */
    private PrepareListener prepareListener;

    public PrepareListener getPrepareListener() {
        return prepareListener;
    }

    public void setPrepareListener(PrepareListener prepareListener) {
        this.prepareListener = prepareListener;
    }

    /**
     * 准备完成
     */
    PrepareListener _prepareListener = new PrepareListener() {
        // This runs only when wavePrepareView reaches the end of its intro, and setStatus(PREPARE)
        // is the one place that installs it.
        @Override
        public void OnPrepared() {
            waveformView.start();
            wavePrepareView.setVisibility(INVISIBLE);
            LoggerUtil.d("VoiceWaveView", "waveformView.setVisibility(View.VISIBLE)");
            if (prepareListener != null) {
                prepareListener.OnPrepared();
            }
        }
    };

    public VoiceWaveView(Context context) {
        this(context, null);
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The layout is inflated with this view as its root, so its views become children of this
     * RelativeLayout and the lookups below search them. The dot animation is built once here and
     * reused each time RECONGNIZE is set.
     */
    private void init(Context context) {
        View rootLayout = LayoutInflater.from(context).inflate(
                R.layout.voice_wave_view, this);
        waveformView = (WaveformView) rootLayout.findViewById(R.id.waveform_view);
        wavePrepareView = (WavePrepareView) rootLayout.findViewById(R.id.wave_prepare_view);
        view_dot = (ImageView) rootLayout.findViewById(R.id.view_dot);
        tv_result = (OneByOneTextView) rootLayout.findViewById(R.id.tv_result);
        rl_wave = (RelativeLayout) rootLayout.findViewById(R.id.rl_wave);
        // The deltas are absolute pixels, so the dot slides from its own position to one screen
        // width to the right. Both Y values are equal, so the vertical offset stays fixed, and
        // with REVERSE and INFINITE the dot sweeps out and back linearly, 1000 ms each way, until
        // it is cleared.
        translateAnimation = new TranslateAnimation(0, DensityUtil.getScreenWidth(getContext()),
                view_dot.getY(), view_dot.getY());
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setDuration(1000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        // The dot is shown on start and on each repeat and hidden when the animation ends, so it
        // is visible only while the sweep runs.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view_dot.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_dot.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                view_dot.setVisibility(VISIBLE);
            }
        });
    }

    public interface PrepareListener {

        public void OnPrepared();
    }

    /**
     * 动画阶段枚举
     */
    public enum VoiceStatus {
        PREPARE, LISTENING, STARTSPEAK, RECONGNIZE, STOP
    }

    /**
     * PREPARE and LISTENING both restore the wave area and clear any earlier result text and its
     * completion listener. They differ only in whether the intro runs first. STARTSPEAK changes
     * nothing on screen.
     */
    public void setStatus(VoiceStatus status) {
        this.status = status;
        switch (status) {
            case PREPARE:
                rl_wave.setVisibility(View.VISIBLE);
                tv_result.setOnCompleteListener(null);
                tv_result.setVisibility(INVISIBLE);
                tv_result.setText("");
                view_dot.clearAnimation();
                wavePrepareView.setPrepareListener(_prepareListener);
                // The waveform stays hidden here; _prepareListener starts it once the intro has
                // finished.
                waveformView.setVisibility(View.INVISIBLE);
                wavePrepareView.start();
                break;
            case LISTENING:
                rl_wave.setVisibility(View.VISIBLE);
                tv_result.setOnCompleteListener(null);
                tv_result.setVisibility(INVISIBLE);
                tv_result.setText("");
                view_dot.clearAnimation();
                wavePrepareView.stop();
                waveformView.start();
                break;
            case STARTSPEAK:
                break;
            case RECONGNIZE:
                view_dot.startAnimation(translateAnimation);
                waveformView.stop();
                break;
            case STOP:
                view_dot.clearAnimation();
                wavePrepareView.stop();
                waveformView.stop();
                break;
        }
    }

    /**
     * INVISIBLE keeps the wave area's space in the layout while the text replaces it. The listener
     * stays attached to the text view until setStatus(PREPARE) or setStatus(LISTENING) detaches
     * it.
     */
    public void setResult(String text, OneByOneTextView.OnCompleteListener listener) {
        rl_wave.setVisibility(View.INVISIBLE);
        tv_result.setOnCompleteListener(listener);
        tv_result.setVisibility(VISIBLE);
        tv_result.setText(text);
    }

    /**
     * 声波动画
     *
     * @param amplitude 音量参数
     */
    public void updateAmplitude(float amplitude) {
        waveformView.updateAmplitude(amplitude);
    }


    /**
     * Only the waveform stops here, unlike setStatus(STOP), which also stops the intro view and
     * the dot sweep.
     */
    public void stop() {
        waveformView.stop();
    }

}
