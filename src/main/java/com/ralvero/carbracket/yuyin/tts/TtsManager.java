/*
 * Wraps a speech synthesizer as a process-wide singleton that speaks text aloud while holding
 * transient audio focus. Construction copies the offline model files from assets to external or
 * internal storage. It then points the synthesizer at those paths and runs authorization on a
 * worker thread, posting the result to mHandler, which starts the engine in mixed mode only on
 * success. Each speak call requests audio focus, and the synthesizer listener releases it on
 * finish or error, restores media player volume and notifies an optional TtsSpeakerListener. Pause
 * and resume events from EventBus toggle canSpeak, which gates the two-argument speak.
 */
package com.ralvero.carbracket.yuyin.tts;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.ralvero.carbracket.event.TtsControlEvent;
import com.ralvero.carbracket.media.service.MediaService;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.ToastUtil;
import com.ralvero.carbracket.util.UtilStorage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TtsManager {
    private static final String TAG = "TtsManager";
    private Context mContext;
    //语音合成
    private SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Created on the thread that builds the manager, so log text and the authorization result from
     * the worker thread are both handled there. Messages from toPrint leave what at 0 and
     * therefore take the PRINT branch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PRINT:
                    print(msg);
                    break;
                case INIT:
                    // Arrives only from the authorization thread in initialTts; initTts is called
                    // here after auth, so before this point the engine has not had initTts called
                    // on it.
                    AuthInfo result = (AuthInfo) msg.obj;
                    if (result.isSuccess()) {
                        toPrint("auth success");
                        // 授权成功后初始化
                        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, SpeechSynthesizer.SPEAKER_FEMALE);
                        mSpeechSynthesizer.initTts(TtsMode.MIX);
                    } else {
                        // 授权失败
                        String errorMsg = result.getTtsError().getDetailMessage();
                        toPrint("auth failed errorMsg=" + errorMsg);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Optional callback fired from the synthesizer listener when an utterance starts and ends
     * playing; only one is held, and setting a new one replaces the old.
     */
    public interface TtsSpeakerListener{
        void onSpeakStart();
        void onSpeakEnd();
    }
    private TtsSpeakerListener mTtsSpeakerListener;

    /**
     * Only speech start, speech finish and error are acted on; the synthesis and progress
     * callbacks are left empty.
     */
    SpeechSynthesizerListener mSpeechSynthesizerListener = new SpeechSynthesizerListener() {
        @Override
        public void onSynthesizeStart(String utteranceId) {
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
        }

        @Override
        public void onSpeechStart(String utteranceId) {
            if (mTtsSpeakerListener != null){
                mTtsSpeakerListener.onSpeakStart();
            }
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            LoggerUtil.d("zeng", "onSpeechFinish:" + utteranceId);
            // Gives back the focus requested in speak and sets the media player to full volume,
            // 1.0 on both channels, before the speaker listener hears the end.
            mAm.abandonAudioFocus(afChangeListener);
            MediaService.getInstance().setMediaPlayerVolume(1.0f, 1.0f);
            if (mTtsSpeakerListener != null){
                mTtsSpeakerListener.onSpeakEnd();
            }
        }

        @Override
        public void onError(String utteranceId, SpeechError speechError) {
            // Errors are only logged; focus taken in speak is given back as after a finished
            // utterance.
            LoggerUtil.d("zeng", "SpeechError:" + speechError.description);
            mAm.abandonAudioFocus(afChangeListener);
        }
    };
    private String mSampleDirPath;
    private static final String SAMPLE_DIR_NAME = "baiduTTS";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final int PRINT = 0;
    private static final int INIT = 1;
    /**
     * Reset to null by release, so the next getInstance call builds a new manager.
     */
    public static TtsManager mInstance;
    private boolean musicIsPlaying;
    /**
     * Cleared by a PAUSE control event and set again by RESUME; only speak(String, boolean) checks
     * it.
     */
    private boolean canSpeak = true;

    private TtsManager(Context context) {
        mContext = context;
        initialEnv();
        initialTts();
    }

    /**
     * Double-checked creation under the class lock; later calls do not reinitialize anything but
     * replace the stored context with the caller's.
     */
    public static TtsManager getInstance(Context context){
        if (mInstance == null){
            synchronized (TtsManager.class){
                if (mInstance == null){
                    mInstance = new TtsManager(context);
                }
            }
        }else {
            mInstance.mContext = context;
        }
        return mInstance;
    }

    /**
     * Must run before initialTts, which points the synthesizer at files inside mSampleDirPath. The
     * first attempt uses the external SD card when UtilStorage reports one, otherwise inner
     * storage.
     */
    private void initialEnv() {
        mAm = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mSampleDirPath == null) {
            UtilStorage storage = UtilStorage.getInstance();
            String sdcardPath;
            if (storage.isHasExternalSdCard()) {
                sdcardPath = storage.getExternalSdCardPath();
            } else {
                sdcardPath = storage.getInnerSdCardPath();
            }
            mSampleDirPath = sdcardPath + "/" + SAMPLE_DIR_NAME;
        }
        try {
            makeDir(mSampleDirPath);
            String newUrl = mSampleDirPath + '/' + SPEECH_FEMALE_MODEL_NAME;
            // With isCover false each model file is copied only if it is not already there, so
            // later starts reuse earlier copies.
            copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, newUrl);
            newUrl = mSampleDirPath + '/' + SPEECH_MALE_MODEL_NAME;
            copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, newUrl);
            newUrl = mSampleDirPath + '/' + TEXT_MODEL_NAME;
            copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, newUrl);
        } catch (Exception e) {
            // 外置存储不可用时改用内置存储
            UtilStorage storage = UtilStorage.getInstance();
            String sdcardPath = storage.getInnerSdCardPath();
            mSampleDirPath = sdcardPath + "/" + SAMPLE_DIR_NAME;
            makeDir(mSampleDirPath);
            // If this second copy also fails, only a toast reports it; construction goes on and
            // initialTts still points at this directory.
            try {
                String newUrl = mSampleDirPath + '/' + SPEECH_FEMALE_MODEL_NAME;
                copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, newUrl);
                newUrl = mSampleDirPath + '/' + SPEECH_MALE_MODEL_NAME;
                copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, newUrl);
                newUrl = mSampleDirPath + '/' + TEXT_MODEL_NAME;
                copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, newUrl);
            } catch (IOException e1) {
                ToastUtil.showMessage(mContext, "没有找到可用sd卡，无法使用语音功能。");
            }
        }
    }

    /**
     * Assigned in initialEnv; used to request focus in speak and to abandon it in stop and the
     * listener callbacks.
     */
    private AudioManager mAm;
    /**
     * Focus changes are ignored; the same instance is passed to every request and abandon so they
     * pair up.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * 初始化引擎
     */
    private void initialTts() {
        // 获取语音合成对象实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        // 设置context
        mSpeechSynthesizer.setContext(mContext);
        // Output goes to the system stream, while speak requests focus for the music stream.
        mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        // 设置音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");


        mSpeechSynthesizer.setSpeechSynthesizerListener(mSpeechSynthesizerListener);

        // 设置离线语音合成文本模型文件
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                mSampleDirPath + "/" + TEXT_MODEL_NAME);
        // 设置离线语音合成语音模型文件
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);

        mSpeechSynthesizer.setAppId("YOUR_APP_ID");

        // Authorization runs off the calling thread, and its AuthInfo comes back through mHandler
        // as an INIT message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 授权检测，结果交给Handler处理
                AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);
                Message message = new Message();
                message.what = INIT;
                message.obj = authInfo;
                mHandler.sendMessage(message);
            }
        }).start();

        // Registering makes onEventMainThread receive TtsControlEvent; release unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Routes log text through mHandler so it is written on the handler's thread whichever thread
     * calls this.
     */
    private void toPrint(String str) {
        Message msg = Message.obtain();
        msg.obj = str;
        mHandler.sendMessage(msg);
    }

    private void print(Message msg) {
        LoggerUtil.w(TAG, (String) msg.obj);
    }

    public void setTtsSpeakerListener(TtsSpeakerListener l){
        mTtsSpeakerListener = l;
    }

    public SpeechSynthesizer getSpeechSynthesizer() {
        return mSpeechSynthesizer;
    }

    /**
     * Unlike the two-argument overload this ignores canSpeak and always asks for exclusive
     * transient focus. A negative return from the synthesizer is logged with its code.
     */
    public void speak(String content) {
        LoggerUtil.d("zeng", "mSpeechSynthesizer.speak()");
        mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        int result = mSpeechSynthesizer.speak(content);
        LoggerUtil.d("zeng", "mSpeechSynthesizer speak result:" + result);
        if (result < 0) {
            toPrint("error,please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 code:"+result);
        }
    }

    public void speak(String content, boolean interrupt){
        LoggerUtil.d("zeng", "canSpeak:" + canSpeak);
        // While paused by a control event the call is dropped silently, with no focus requested.
        if (canSpeak){
            // interrupt true asks for focus that lets other audio duck, false asks for exclusive
            // transient focus; either is released in onSpeechFinish, onError or stop.
            mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, interrupt ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            int result = mSpeechSynthesizer.speak(content);
            if (result < 0) {
                toPrint("error,please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 code:"+result);
            }
        }
    }

    /**
     * After this the synthesizer is released and mInstance cleared, so getInstance creates a fresh
     * manager rather than returning this one.
     */
    public void release(){
        EventBus.getDefault().unregister(this);
        mSpeechSynthesizer.release();
        mInstance = null;
    }

    public void pause() {
        LoggerUtil.d("zeng", "mSpeechSynthesizer.pause()");
        mSpeechSynthesizer.pause();
    }

    public void resume() {
        LoggerUtil.d("zeng", "mSpeechSynthesizer.resume()");
        mSpeechSynthesizer.resume();
    }

    /**
     * Gives back the focus taken in speak; unlike onSpeechFinish it leaves the media player volume
     * as it is.
     */
    public void stop() {
        mSpeechSynthesizer.stop();
        mAm.abandonAudioFocus(afChangeListener);
    }

    /**
     * Queues several utterances in one call; unlike speak it requests no audio focus, and a
     * negative result is logged without the code.
     */
    private void batchSpeak(List<SpeechSynthesizeBag> bags) {
        int result = mSpeechSynthesizer.batchSpeak(bags);
        if (result < 0) {
            toPrint("error,please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }

    /**
     * EventBus calls this on the main thread. PAUSE both pauses current playback and blocks later
     * speak(String, boolean) calls, and RESUME undoes both; other actions match no case and change
     * nothing.
     */
    public void onEventMainThread(TtsControlEvent event){
        switch (event.action){
            case RESUME:
                canSpeak = true;
                resume();
                break;
            case PAUSE:
                canSpeak = false;
                pause();
                break;
        }
    }

    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) throws IOException {
        File file = new File(dest);
        // Copies when overwriting is requested or the destination is absent; otherwise an existing
        // file is left as it is.
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = mContext.getResources().getAssets().open(source);
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                // Reads in 1024-byte chunks until read returns -1; for example, a 2500-byte asset
                // is written as 1024, 1024 and 452 bytes.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } finally {
                // Streams are closed whether the copy finishes or open, read or write throws.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * mkdirs also creates missing parents; its result is not checked, so a failure surfaces later
     * when the copy opens the destination file.
     */
    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
