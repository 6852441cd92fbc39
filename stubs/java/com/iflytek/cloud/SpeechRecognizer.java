// Stand-in for the speech SDK's recognizer (microphone and engine): startListening hears the next line queued in files/speech_input.txt (a result JSON, or "error:CODE"), no-speech error when none; grammar and lexicon calls succeed; callbacks come on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scripts recognition instead of recording: each startListening takes the first non-blank line of
 * the queue file in the app's files folder and replays begin, end and result callbacks after fixed
 * delays, where the SDK's recognizer records audio and runs its engine.
 */
public class SpeechRecognizer {

    public static final String QUEUE_FILE = "speech_input.txt";
    public static final String ERROR_PREFIX = "error:";
    public static final int ERROR_NO_SPEECH = 20001;
    private static final String TAG = "SpeechRecognizer";
    private static final long BEGIN_DELAY = 200;
    private static final long END_DELAY = 1000;
    private static final long RESULT_DELAY = 1200;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Handler mListenHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<String, String>();
    private boolean mListening;

    private SpeechRecognizer(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (listener != null) {
            recognizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /**
     * Values are stored but never read, so engine, language or timeout settings change nothing
     * here, unlike the SDK, which applies them.
     */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    /**
     * Nothing is compiled: the grammar id is just the word after "!grammar" (null when there is
     * none), and the build always reports success.
     */
    public int buildGrammar(String grammarType, String content, final GrammarListener listener) {
        Matcher matcher = Pattern.compile("!grammar\\s+(\\w+)").matcher(content);
        final String grammarId = matcher.find() ? matcher.group(1) : null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBuildFinish(grammarId, null);
            }
        });
        return 0;
    }

    public int updateLexicon(final String name, String words, final LexiconListener listener) {
        Log.d(TAG, "lexicon " + name + ": " + words.split("\n").length + " words");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLexiconUpdated(name, null);
            }
        });
        return 0;
    }

    public int startListening(final RecognizerListener listener) {
        mListenHandler.removeCallbacksAndMessages(null);
        mListening = true;
        final String heard = nextUtterance();
        Log.d(TAG, "heard: " + heard);
        if (heard == null || heard.startsWith(ERROR_PREFIX)) {
            final SpeechError error = heard == null
                    ? new SpeechError(ERROR_NO_SPEECH, "没有检测到说话")
                    : new SpeechError(Integer.parseInt(heard.substring(ERROR_PREFIX.length()).trim()), "识别出错");
            mListenHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListening = false;
                    listener.onError(error);
                }
            }, END_DELAY);
            return 0;
        }
        mListenHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        }, BEGIN_DELAY);
        mListenHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
            }
        }, END_DELAY);
        mListenHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListening = false;
                listener.onResult(new RecognizerResult(heard), true);
            }
        }, RESULT_DELAY);
        return 0;
    }

    public void stopListening() {
        mListenHandler.removeCallbacksAndMessages(null);
        mListening = false;
    }

    public boolean isListening() {
        return mListening;
    }

    private String nextUtterance() {
        File queue = new File(mContext.getFilesDir(), QUEUE_FILE);
        if (!queue.exists()) {
            return null;
        }
        try {
            List<String> lines = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(queue), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    lines.add(line.trim());
                }
            }
            reader.close();
            if (lines.isEmpty()) {
                return null;
            }
            String first = lines.remove(0);
            Writer writer = new OutputStreamWriter(new FileOutputStream(queue), "UTF-8");
            for (String rest : lines) {
                writer.write(rest + "\n");
            }
            writer.close();
            return first;
        } catch (IOException e) {
            Log.w(TAG, e);
            return null;
        }
    }
}
