/*
 * Drives voice control end to end under Robolectric. Each test queues what the user "says" with
 * say(), which appends lines to speech_input.txt in the app's files directory. It then presses a
 * key to open the overlay, lets virtual time pass with run(), and checks the effects. Effects are
 * read from the SpeechSynthesizer log through spoken(), from intents collected by started(), from
 * toasts, from the dialog, and from user MediaControlEvents caught by onEvent through EventBus.
 * Contacts and songs come from the Table content provider filled through table(). Chat-robot
 * requests reach a local HttpServer because robot() redirects the JVM HTTP proxy, and stop() must
 * run afterwards to restore it. setUp clears cached singletons and tearDown closes every screen
 * that open() started.
 */
package com.ralvero.carbracket.voice;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.mainskewboard.MainSkewAct;
import com.ralvero.carbracket.media.controller.MediaPlayerMainAct;
import com.ralvero.carbracket.media.local.MusicManager;
import com.ralvero.carbracket.media.model.Song;
import com.ralvero.carbracket.navi.activity.AddressChoiceActivity;
import com.ralvero.carbracket.navi.activity.DesChoiceActivity;
import com.ralvero.carbracket.navi.activity.RoutePlaningActivity;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.overall.CommandAttributes;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.overall.YuYinBannerManager;
import com.ralvero.carbracket.phone.activity.PhoneMainActivity;
import com.ralvero.carbracket.phone.impl.ContactManager;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.yuyin.activity.RobotResultActivity;
import com.ralvero.carbracket.yuyin.adapter.YuYinNoticeAdapter;
import com.ralvero.carbracket.yuyin.dialog.YuYinDialog;
import com.ralvero.carbracket.yuyin.model.YuYinNoticeItem;
import com.ralvero.carbracket.yuyin.tts.TtsManager;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice control: the overlay and its keys, retries, local grammar, cloud and free-text results, the chat robot and
 * the spoken prompts. The user's words are queued for the recognizer stand-in; what was spoken is read from the
 * synthesizer stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class VoiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by open() is kept here so tearDown can take each one through pause,
     * stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Holds actions from MediaControlEvents marked as user behavior, in arrival order, filled by
     * onEvent.
     */
    private final List<MediaControlEvent.COMMANDTYPE> media = new ArrayList<>();
    /**
     * Holds request URIs the robot server received. They are added on the server's own handler
     * thread, not the test thread.
     */
    private final List<String> asked = new ArrayList<>();
    /**
     * Holds the previous http.proxyHost and http.proxyPort values, which robot() saves and stop()
     * puts back. A null entry means the property was unset.
     */
    private String[] proxy;

    /** Robolectric gives each test a new application but keeps static fields: singletons holding the old one are dropped. */
    @Before
    public void setUp() throws Exception {
        // Only fields whose type is the class itself are cleared, which are the cached instances.
        // Other static fields of these classes keep their values.
        for (Class<?> c : new Class<?>[]{YuYinBannerManager.class, BannerManager.class, ContactManager.class, MusicManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // TtsManager is not in the list above, so its instance lives on. This clears any speaker
        // listener that an earlier test's screen left on it.
        TtsManager.getInstance(app).setTtsSpeakerListener(null);
        // EventBus finds onEvent by its name and parameter type. The matching unregister in
        // tearDown keeps old test instances from still collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Goes through the lifecycle in order so each activity's teardown code runs before the
        // next test starts.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    /**
     * Events whose isUserBehavior is false are ignored, so only commands that came from the user's
     * voice or keys count.
     */
    public void onEvent(MediaControlEvent e) {
        if (e.isUserBehavior) media.add(e.action);
    }

    @Test
    public void j29_menuKeyOpensOverlayThatHearsShowsAndDispatches() throws Exception {
        MainSkewAct home = open(MainSkewAct.class, null);
        // The utterance is queued before the key press so the recognizer finds it on its first
        // listen.
        say(local(42, "下一首"));
        key(home, KeyEvent.KEYCODE_MENU);
        assertTrue(home.getYuYinDialog().isShowing());
        // Four seconds of virtual time is enough here for listening, the 好的 prompt, the dispatch
        // and the closing.
        run(home, 4000);
        assertFalse(home.getYuYinDialog().isShowing());
        // The recognized text is still in the dialog's result view after the dialog has closed.
        assertEquals("下一首", ((TextView) home.getYuYinDialog().findViewById(R.id.tv_result)).getText().toString());
        assertTrue(spoken().contains("好的"));
        assertTrue(media.contains(MediaControlEvent.COMMANDTYPE.NEXT));
    }

    @Test
    public void otherVoiceKeysOpenTheOverlayAndTouchOrBackCloseIt() {
        MainSkewAct home = open(MainSkewAct.class, null);
        YuYinDialog voice = home.getYuYinDialog();
        key(home, 172);
        assertTrue(voice.isShowing());
        key(home, KeyEvent.KEYCODE_BACK);
        assertFalse(voice.isShowing());
        // Opens the overlay through the instrument-key command path instead of a key event.
        InstrumentKeyUtil.getInstance().sendCommand(CommandAttributes.CONTROLLER_DATA_VOICE_UP);
        assertTrue(voice.isShowing());
        long now = SystemClock.uptimeMillis();
        // A tap is a down and an up at the same point and time. With the dialog showing, the test
        // expects it to close the overlay.
        home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 300, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 300, 0));
        assertFalse(voice.isShowing());
        run(home, 1000);
        // The mic button sits in a window outside the activity's content view, so the test scans
        // every root view that WindowManagerGlobal holds. If none has the button, mic stays null
        // and performClick fails the test with a NullPointerException.
        View mic = null;
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w.findViewById(R.id.ib_voice_center) != null) mic = w.findViewById(R.id.ib_voice_center);
        }
        mic.performClick();
        assertTrue(voice.isShowing());
    }

    @Test
    public void overlayClosedByItsButtonOrByBackDuringItsPromptLetsSpeechGoOn() throws Exception {
        MainSkewAct home = open(MainSkewAct.class, null);
        key(home, KeyEvent.KEYCODE_MENU);
        // Nothing was queued, so this waits until the recognizer has logged a heard line, meaning
        // a listen has finished, before closing with the dialog's own button.
        waitFor(home, () -> ShadowLog.getLogsForTag("SpeechRecognizer").stream().anyMatch(l -> l.msg.startsWith("heard")));
        home.getYuYinDialog().findViewById(R.id.btn_back).performClick();
        assertFalse(home.getYuYinDialog().isShowing());
        TtsManager.getInstance(home).speak("前方路口右转", true);
        // Shows the overlay with a prompt and then presses back while that prompt is active.
        home.getYuYinDialog().show("请再说一遍");
        key(home, KeyEvent.KEYCODE_BACK);
        run(home, 3000);
        TtsManager.getInstance(home).speak("前方路口左转", true);
        // Both navigation prompts must appear in the synthesizer log, so neither closing path may
        // silence speech started outside the overlay.
        assertTrue(spoken().containsAll(Arrays.asList("前方路口右转", "前方路口左转")));
    }

    @Test
    public void failedUtteranceGivesTheAudioFocusBack() throws Exception {
        TtsManager.getInstance(app).release();
        TtsManager tts = TtsManager.getInstance(app);
        tts.speak("你好");
        // The synthesizer's private listener is fetched by reflection so the test can fire onError
        // just as the engine would.
        Field listener = SpeechSynthesizer.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SpeechSynthesizerListener) listener.get(tts.getSpeechSynthesizer())).onError("1", new SpeechError());
        // Abandoning focus after the error shows up in the AudioManager shadow as a recorded
        // listener.
        assertNotNull(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void noticeRowReusedForAFullItemShowsItsDividers() {
        Gson gson = new Gson();
        YuYinNoticeAdapter adapter = new YuYinNoticeAdapter(Arrays.asList(
                gson.fromJson("{\"module\":\"音乐\",\"tv1\":\"播放音乐\"}", YuYinNoticeItem.class),
                gson.fromJson("{\"module\":\"电话\",\"tv1\":\"打电话给张三\",\"tv2\":\"呼叫10086\",\"tv3\":\"打给李雷\"}", YuYinNoticeItem.class)), app);
        // The row built for item 0, which has only tv1, is handed back as convertView for item 1,
        // which has tv1 to tv3. The reused row must show both dividers whatever item 0 set.
        View row = adapter.getView(1, adapter.getView(0, null, new FrameLayout(app)), null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_divider1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_divider2).getVisibility());
    }

    @Test
    public void notUnderstoodIsRetriedAloudThreeTimesThenClosed() throws Exception {
        MainSkewAct home = open(MainSkewAct.class, null);
        // A cloud result whose service is chat counts as not understood.
        String chat = "{\"rc\":0,\"text\":\"你好\",\"service\":\"chat\",\"operation\":\"ANSWER\"}";
        // Five utterances are queued. The first listen plus three retries take the four chat
        // results, and the overlay then closes, so 下一首 is never heard.
        say(chat, chat, chat, chat, local(42, "下一首"));
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 20000);
        assertFalse(home.getYuYinDialog().isShowing());
        // There is one spoken prompt per misunderstood utterance: three retry prompts and a final
        // one ending in 没听懂.
        assertEquals(4, spoken().size());
        assertTrue(spoken().get(3).endsWith("没听懂"));
        // An empty list proves the fifth queued result was never dispatched.
        assertTrue(media.isEmpty());
    }

    @Test
    public void silenceIsListenedForThreeMoreTimesQuietlyThenClosed() {
        MainSkewAct home = open(MainSkewAct.class, null);
        key(home, KeyEvent.KEYCODE_MENU);
        // With nothing queued, every listen returns null. After three seconds the overlay is still
        // waiting on a retry.
        run(home, 3000);
        assertTrue(home.getYuYinDialog().isShowing());
        run(home, 10000);
        assertFalse(home.getYuYinDialog().isShowing());
        // There are four silent listens, the first plus three retries, and none of them speaks a
        // prompt.
        assertEquals(4, ShadowLog.getLogsForTag("SpeechRecognizer").stream().filter(l -> l.msg.equals("heard: null")).count());
        assertTrue(spoken().isEmpty());
    }

    @Test
    public void j30_openModuleCommandOpensThePhoneScreenAfterOk() throws Exception {
        MainSkewAct home = open(MainSkewAct.class, null);
        // One result with three slots whose ids and words are given pairwise to local().
        say(local(65535, "我要", 1, "打开", 20, "电话"));
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 4000);
        assertEquals("好的", spoken().get(0));
        // The phone screen is started after the 好的 prompt, which is the first and only thing
        // checked as spoken.
        assertNotNull(started(PhoneMainActivity.class.getName()));
    }

    @Test
    public void callingANameWithTwoNumbersAsksWhichAndTheSecondIsPickedByVoice() throws Exception {
        // Two rows share contact id 1 and the name 张三 but have different numbers, which leads to
        // the choice prompt.
        contacts(1, "张三", "13800000001", 1, "张三", "13800000002");
        MainSkewAct home = open(MainSkewAct.class, null);
        // The second utterance answers the choice by ordinal and picks the second number.
        say(local(22, "打电话给", 0, "张三"), local(65535, "第", 78, "二", 65535, "个"));
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 12000);
        assertTrue(spoken().contains("张三 有2个号码，请选择"));
        // Matches the call intent by its action, not by a class name.
        assertEquals("tel:13800000002", started(Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void volumeUpRaisesTheMusicVolume() throws Exception {
        MainSkewAct home = open(MainSkewAct.class, null);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 means the change shows no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        say(local(76, "音量加"));
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 4000);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
        int up = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.VOLUME_DOWN);
        // One VOLUME_DOWN command lowers the music stream by exactly one step.
        assertEquals(up - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void homeCommandSaysWhenNoHomeIsSetElsePlansTheRouteThere() throws Exception {
        MainSkewAct home = open(MainSkewAct.class, null);
        // Drains the intents from opening the home screen, so later started() calls see only what
        // the voice command causes.
        started(null);
        say(local(32, "回家"));
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 4000);
        assertEquals("未设置家的地址", ShadowToast.getTextOfLatestToast());
        // After the unset-home toast no activity may be started at all.
        assertNull(started(null));
        CustomPoiItem saved = new CustomPoiItem("B000A83M61", 39.9087, 116.3975, "天安门", "东城区");
        saved.setStatus(1);
        // Written through the activity's context into the same private files the app reads. The
        // next 回家 finds this saved place.
        FileUtil.saveFile(home, "often_poi_home", saved);
        say(local(32, "回家"));
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 4000);
        Intent route = started(RoutePlaningActivity.class.getName());
        // The route screen receives the saved place itself under des_poi.
        assertEquals("天安门", ((CustomPoiItem) route.getSerializableExtra("des_poi")).getTitle());
    }

    @Test
    public void homeOrOfficeInFreeTextPlansTheRouteOrSaysUnsetWithoutTheAddressSearch() throws Exception {
        CustomPoiItem saved = new CustomPoiItem("B000A83M61", 39.9087, 116.3975, "天安门", "东城区");
        saved.setStatus(1);
        FileUtil.saveFile(app, "often_poi_home", saved);
        MainSkewAct home = open(MainSkewAct.class, null);
        started(null);
        // rc 4 with only text is a free-text result, with no service or slots.
        say("{\"rc\":4,\"text\":\"导航到家\"}");
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 4000);
        // Takes only the next started intent, which must be the route screen. started() then
        // drains the rest and checks that none of them is the address search.
        assertEquals(RoutePlaningActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(started(AddressChoiceActivity.class.getName()));
        // The destination screen hosts its own overlay. No office place was saved, so 回公司 only
        // shows a toast.
        DesChoiceActivity dest = open(DesChoiceActivity.class, null);
        say("{\"rc\":4,\"text\":\"回公司\"}");
        key(dest, KeyEvent.KEYCODE_MENU);
        run(dest, 4000);
        assertEquals("未设置公司的地址", ShadowToast.getTextOfLatestToast());
        assertNull(started(AddressChoiceActivity.class.getName()));
    }

    @Test
    public void backCommandLeavesTheScreen() throws Exception {
        DesChoiceActivity dest = open(DesChoiceActivity.class, null);
        started(null);
        say(local(3, "返回"));
        key(dest, KeyEvent.KEYCODE_MENU);
        run(dest, 4000);
        assertFalse(dest.getYuYinDialog().isShowing());
        // Going back from the destination screen starts the home screen, which is the first intent
        // after the earlier drain.
        assertEquals(MainSkewAct.class.getName(), started(null).getComponent().getClassName());
    }

    @Test
    public void j31_cloudRouteOpensTheAddressSearchForTheDestination() throws Exception {
        MainSkewAct home = open(MainSkewAct.class, null);
        // A cloud map ROUTE result whose end location's poi, 天安门, becomes the search text.
        say("{\"rc\":0,\"text\":\"导航到天安门\",\"service\":\"map\",\"operation\":\"ROUTE\",\"semantic\":{\"slots\":{"
                + "\"startLoc\":{\"type\":\"LOC_POI\",\"city\":\"CURRENT_CITY\",\"poi\":\"CURRENT_POI\"},"
                + "\"endLoc\":{\"type\":\"LOC_POI\",\"city\":\"北京\",\"poi\":\"天安门\"}}}}");
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 4000);
        Intent search = started(AddressChoiceActivity.class.getName());
        assertEquals("天安门", search.getStringExtra("des_name"));
        // The address search is told that the request came from voice.
        assertTrue(search.getBooleanExtra("from_yuyin", false));
    }

    @Test
    public void cloudCallAsksToConfirmTheNumberThenDials() throws Exception {
        MainSkewAct home = open(MainSkewAct.class, null);
        say("{\"rc\":0,\"text\":\"打电话给10086\",\"service\":\"telephone\",\"operation\":\"CALL\",\"semantic\":{\"slots\":{\"code\":\"10086\"}}}");
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 4000);
        assertTrue(spoken().contains("请确定您要呼叫10086"));
        // Confirms by clicking the first row of the newest dialog's list.
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), 0);
        assertEquals("tel:10086", started(Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void cloudMusicOnHomeOpensThePlayer() throws Exception {
        MainSkewAct home = open(MainSkewAct.class, null);
        // A music PLAY result with empty slots asks for music in general, not for a particular
        // song.
        say("{\"rc\":0,\"text\":\"播放音乐\",\"service\":\"music\",\"operation\":\"PLAY\",\"semantic\":{\"slots\":{}}}");
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 3000);
        assertTrue(started(MediaPlayerMainAct.class.getName()).getBooleanExtra("media_play_intent", false));
    }

    @Test
    public void j32_unknownTextIsAnsweredByTheChatRobotSpokenAndShown() throws Exception {
        String answer = "北京今天晴，气温二十度到二十八度，南风三级，空气质量良好，适合出行。";
        // The robot answers with HTTP 200 and code 100000. The answer is escaped so the JSON body
        // is pure ASCII.
        HttpServer robot = robot(200, "{\"code\":100000,\"text\":\"" + escape(answer) + "\"}");
        try {
            MainSkewAct home = open(MainSkewAct.class, null);
            say("{\"rc\":4,\"text\":\"今天天气怎么样\"}");
            key(home, KeyEvent.KEYCODE_MENU);
            run(home, 3000);
            // The HTTP reply arrives on another thread, so this polls in real time until the
            // answer has been spoken.
            waitFor(home, () -> spoken().contains(answer));
            assertFalse(home.getYuYinDialog().isShowing());
            // The first request's URI carries the query as the info parameter, URL-encoded in
            // UTF-8.
            assertTrue(asked.get(0).contains("info=" + URLEncoder.encode("今天天气怎么样", "UTF-8")));
            // Opens the result screen with the very intent the voice flow started.
            RobotResultActivity page = open(RobotResultActivity.class, started(RobotResultActivity.class.getName()));
            assertEquals(answer, ((TextView) page.findViewById(R.id.tv_result)).getText().toString());
            run(page, 4000);
            // Four seconds after showing the answer, the result screen finishes by itself.
            assertTrue(page.isFinishing());
        } finally {
            stop(robot);
        }
    }

    @Test
    public void robotFailureSaysNothingFoundAndListensAgain() throws Exception {
        // A 500 reply with no body makes the robot request fail.
        HttpServer robot = robot(500, "");
        try {
            MainSkewAct home = open(MainSkewAct.class, null);
            // The second utterance is heard on the listen that follows the failure prompt.
            say("{\"rc\":4,\"text\":\"今天天气怎么样\"}", local(42, "下一首"));
            key(home, KeyEvent.KEYCODE_MENU);
            run(home, 3000);
            waitFor(home, () -> spoken().contains("没有找到相关内容"));
            run(home, 5000);
            assertTrue(media.contains(MediaControlEvent.COMMANDTYPE.NEXT));
        } finally {
            stop(robot);
        }
    }

    @Test
    public void navigationPhraseOpensTheAddressSearch() throws Exception {
        MainSkewAct home = open(MainSkewAct.class, null);
        // The trailing full stop must be dropped, so the destination is 王府井.
        say("{\"rc\":4,\"text\":\"带我到王府井。\"}");
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 4000);
        assertEquals("王府井", started(AddressChoiceActivity.class.getName()).getStringExtra("des_name"));
    }

    @Test
    public void spokenContactNameOffersAChoiceThatCalls() throws Exception {
        contacts(1, "李雷", "13900000001");
        MainSkewAct home = open(MainSkewAct.class, null);
        say("{\"rc\":4,\"text\":\"李雷\"}");
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 3000);
        assertTrue(spoken().contains("找到以下联系人"));
        // The first pick chooses the contact. After the run below, a newer dialog is picked from,
        // and that pick dials the number.
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), 0);
        run(home, 500);
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), 0);
        assertEquals("tel:13900000001", started(Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void spokenSongTitleOffersAChoiceThatPlaysIt() throws Exception {
        // Nine columns and nine cells make one song row in the media store.
        table(MediaStore.AUTHORITY, "_id,title,artist,album,album_id,duration,_data,_display_name,mime_type",
                1, "晴天", "周杰伦", "叶惠美", 1, 269000, "/sdcard/Music/qingtian.mp3", "qingtian.mp3", "audio/mpeg");
        MainSkewAct home = open(MainSkewAct.class, null);
        // The test expects this broadcast to make MusicManager load the songs, and it waits until
        // they have arrived.
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        waitFor(home, () -> !MusicManager.getInstance().getMusicFiles().isEmpty());
        say("{\"rc\":4,\"text\":\"晴天\"}");
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 3000);
        assertTrue(spoken().contains("找到以下歌曲"));
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), 0);
        Intent player = started(MediaPlayerMainAct.class.getName());
        // The player receives the chosen Song object under the song extra.
        assertEquals("晴天", ((Song) player.getSerializableExtra("song")).getTitle());
    }

    @Test
    public void j33_navigateCommandAsksWhereToAndListensForTheAnswer() throws Exception {
        MainSkewAct home = open(MainSkewAct.class, null);
        // 导航 is heard on the home screen. The second result answers the 你要去哪 prompt on the
        // destination screen.
        say(local(30, "导航"), "{\"rc\":4,\"text\":\"天安门\"}");
        key(home, KeyEvent.KEYCODE_MENU);
        run(home, 3000);
        // Opens the destination screen with the intent the command started, so it runs with the
        // same extras.
        DesChoiceActivity dest = open(DesChoiceActivity.class, started(DesChoiceActivity.class.getName()));
        run(dest, 6000);
        // The list must hold exactly these two prompts in order, with nothing spoken in between.
        assertEquals(Arrays.asList("好的", "你要去哪"), spoken());
        assertEquals("天安门", started(AddressChoiceActivity.class.getName()).getStringExtra("des_name"));
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Window focus is then
     * given as a device would. The controller is recorded for tearDown, and one second of time
     * lets startup work that was posted run.
     */
    private <T extends BaseActivity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
        screens.add(c);
        run(c.get(), 1000);
        return c.get();
    }

    /** The first started screen of that class (or intent of that action) since the last look; null takes none and drains. */
    private Intent started(String classOrAction) {
        Intent found = null;
        // Every pending started intent is consumed on each call, matching or not, so a later call
        // sees only intents started after this one.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // A string matches either an intent's action or its component class name. For example,
            // Intent.ACTION_CALL matches the dial intent, which has no component.
            boolean match = classOrAction != null && (classOrAction.equals(i.getAction())
                    || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()));
            if (found == null && (classOrAction == null || match)) found = i;
        }
        return found;
    }

    private static void pick(ListView list, int row) {
        // Builds a row view for the position and clicks it with the position as id, as a tap on
        // that row would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static void contacts(Object... idNameNumber) {
        // Cells are taken in threes: contact_id, display_name, data1. For example, six cells make
        // two rows.
        table(ContactsContract.AUTHORITY, "contact_id,display_name,data1", idNameNumber);
    }

    /** Fills a content provider (the phone book, the media store) with rows of the given columns. */
    private static void table(String authority, String columns, Object... cells) {
        // The static maps are keyed by authority, so one provider class serves both the phone book
        // and the media store. A later call for the same authority replaces its rows.
        Table.columns.put(authority, columns.split(","));
        Table.cells.put(authority, cells);
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        // Creating the provider with this info registers it under the authority for Robolectric's
        // content resolver.
        Robolectric.buildContentProvider(Table.class).create(info);
    }

    public static class Table extends ContentProvider {
        static final Map<String, String[]> columns = new HashMap<>();
        static final Map<String, Object[]> cells = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] wanted, String where, String[] args, String order) {
            List<String> all = Arrays.asList(columns.get(uri.getAuthority()));
            Object[] data = cells.get(uri.getAuthority());
            // A null projection returns every column in declared order. Otherwise only the
            // requested columns are returned, in the requested order.
            MatrixCursor c = new MatrixCursor(wanted == null ? all.toArray(new String[0]) : wanted);
            // Rows are read in steps of the column count, so the number of cells must be a
            // multiple of it. For example, nine cells with nine columns give one row.
            for (int r = 0; r < data.length; r += all.size()) {
                MatrixCursor.RowBuilder row = c.newRow();
                // A requested column the table lacks comes back as null instead of failing the
                // query.
                for (String col : c.getColumnNames()) row.add(all.contains(col) ? data[r + all.indexOf(col)] : null);
            }
            return c;
        }

        /**
         * Returning true reports that the provider loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String w, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
    }

    /** The robot's host is out of reach: the JVM's HTTP proxy is pointed at a local server that answers for it. */
    private HttpServer robot(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes("UTF-8");
            // A length of -1 tells HttpExchange there is no body, which the empty 500 reply uses.
            // A non-empty body is sent with its exact length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The old values must be saved before overwriting, because stop() restores from them.
        proxy = new String[]{System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
        // HttpURLConnection sends plain-HTTP requests through these JVM properties, so the robot's
        // request reaches this server whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private void stop(HttpServer server) {
        // Restores the proxy before stopping the server. Without it, later tests' HTTP requests
        // would go to a dead port.
        restore("http.proxyHost", proxy[0]);
        restore("http.proxyPort", proxy[1]);
        server.stop(0);
    }

    private static void restore(String key, String value) {
        // System.setProperty throws on a null value, so an originally unset property is cleared
        // instead.
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    private static String escape(String text) {
        StringBuilder b = new StringBuilder();
        for (char ch : text.toCharArray()) b.append(String.format("\\u%04x", (int) ch));
        return b.toString();
    }

    private static void waitFor(BaseActivity act, BooleanSupplier done) throws Exception {
        // Tries up to 100 rounds, each a 50 ms real sleep plus 50 ms of looper time, so about five
        // seconds of each.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            run(act, 50);
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /** Queues what the user says next, one recognizer result per utterance. */
    private void say(String... results) throws Exception {
        // Opened in append mode, so each say() call queues after lines not yet read. Each result
        // is one line, so a result must not contain a newline.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "speech_input.txt"), true)) {
            for (String r : results) out.write((r + "\n").getBytes("UTF-8"));
        }
    }

    /** A local grammar result: one slot per id/word pair. */
    private static String local(Object... idWords) {
        // For example, local(42, "下一首") gives
        // {"sn":1,"ls":true,"ws":[{"cw":[{"id":42,"w":"下一首"}]}]}. Arguments must come in pairs,
        // and words go in unescaped.
        StringBuilder b = new StringBuilder("{\"sn\":1,\"ls\":true,\"ws\":[");
        for (int i = 0; i < idWords.length; i += 2) {
            b.append(i > 0 ? "," : "").append("{\"cw\":[{\"id\":").append(idWords[i]).append(",\"w\":\"").append(idWords[i + 1]).append("\"}]}");
        }
        return b.append("]}").toString();
    }

    private static void key(BaseActivity act, int code) {
        // A full press is a down and then an up, both going through the activity's dispatch as
        // hardware keys would.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Lets time pass; the voice overlay gets drawn like a screen does, which runs its prepare sweep. */
    public static void run(BaseActivity act, int ms) {
        // Time moves in 50 ms steps, so run(act, 1000) takes 20 steps and a value of 0 does
        // nothing.
        for (int t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Parks for two real milliseconds each step so background threads, such as the
            // recognizer and HTTP, can progress between looper slices.
            LockSupport.parkNanos(2_000_000);
            YuYinDialog d = act.getYuYinDialog();
            if (d != null && d.isShowing()) {
                View root = d.getRootView();
                // Needs the dialog root already laid out, because Bitmap.createBitmap rejects a
                // zero width or height.
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    public static List<String> spoken() {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            // Keeps only synthesizer log lines starting with "speak " and takes the text after the
            // first ": ". The log covers the whole test, in order.
            if (item.msg.startsWith("speak ")) texts.add(item.msg.substring(item.msg.indexOf(": ") + 2));
        }
        return texts;
    }
}
