// Stand-in for the speech synthesizer: speak logs the text and later, on the main thread, reports synthesis and speech start and finish to the listener; auth succeeds.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.tts.answer.auth.AuthInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No audio is produced: speak only logs the text. It then posts synthesis start, synthesis finish
 * and speech start at once, and speech finish after 100 ms per character, so a 20-character text
 * finishes after 2 s. stop and release drop pending callbacks, so onSpeechFinish may never arrive.
 * Params, app id, context and stream type are stored but never read, and pause and resume do
 * nothing.
 */
public class SpeechSynthesizer {

    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String SPEAKER_FEMALE = "female";
    private static final String TAG = "SpeechSynthesizer";
    private static final long MS_PER_CHAR = 100;

    private static SpeechSynthesizer sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<String, String>();
    private Context mContext;
    private int mStreamType;
    private String mAppId;
    private SpeechSynthesizerListener mListener;
    private int mUtteranceCount;

    public static synchronized SpeechSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setAudioStreamType(int streamType) {
        mStreamType = streamType;
    }

    public int setParam(String key, String value) {
        mParams.put(key, value);
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    public int setAppId(String appId) {
        mAppId = appId;
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(null);
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public synchronized int speak(final String text) {
        final String id = String.valueOf(++mUtteranceCount);
        Log.i(TAG, "speak " + id + ": " + text);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSynthesizeStart(id);
                    mListener.onSynthesizeFinish(id);
                    mListener.onSpeechStart(id);
                }
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSpeechFinish(id);
                }
            }
        }, text == null ? 0 : text.length() * MS_PER_CHAR);
        return 0;
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        Log.i(TAG, "batchSpeak: " + bags.size() + " bags");
        return 0;
    }

    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    public int stop() {
        mHandler.removeCallbacksAndMessages(null);
        return 0;
    }

    public synchronized void release() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
        sInstance = null;
    }
}
