/*
 * Turns remote-controller command bytes into injected D-pad key presses and EventBus control
 * events. One shared instance owns a background HandlerThread, and every key injection is posted
 * there, so presses run one at a time in the order they are posted.
 * Instrumentation.sendKeyDownUpSync blocks until the key is handled, so running it on that thread
 * keeps sendCommand's caller from waiting. Fast up and down send three presses spaced by
 * KEY_DELAY.
 */
package com.ralvero.carbracket.overall;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;

import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.util.LoggerUtil;

import de.greenrobot.event.EventBus;

public class InstrumentKeyUtil {
    private Instrumentation instrumentation;
    /**
     * Started in the constructor and never stopped, so it lives as long as the instance.
     */
    private HandlerThread keyThread = new HandlerThread("key_thread");
    private Handler keyHandler;


    private static InstrumentKeyUtil instrumentKeyUtil;

    public synchronized static InstrumentKeyUtil getInstance(){
        if(instrumentKeyUtil==null){
            instrumentKeyUtil = new InstrumentKeyUtil();
        }
       return instrumentKeyUtil;
    }

    private InstrumentKeyUtil() {
        keyThread.start();
        // Bound to keyThread's looper; this only works because the thread was started on the line
        // above.
        keyHandler = new Handler(keyThread.getLooper());
        instrumentation= new Instrumentation();
    }


    public void sendInstrumentKey(final int keyCode){
        keyHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions are caught and logged, so a failed press does not stop later ones
                    // queued on the same thread.
                    instrumentation.sendKeyDownUpSync(keyCode);
                }catch (Exception e){
                    LoggerUtil.ex(e);
                }
            }
        });
    }

    public void sendDelayInstrumentKey(final int keyCode,long delay){
        // The delay is in milliseconds from the moment of posting; sendCommand uses it to space
        // out repeated presses.
        keyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    instrumentation.sendKeyDownUpSync(keyCode);
                }catch (Exception e){
                    LoggerUtil.ex(e);
                }
            }
        },delay);
    }

    /**
     * Spacing in ms for fast scrolling: presses go out at 0, 160 and 320 ms.
     */
    public final static  int KEY_DELAY=160;

    public void sendCommand(byte command) {
        // The down codes for OK, cancel and voice do nothing, so each press produces one event, on
        // release. Codes with no case, such as CONTROLLER_CMD, are ignored.
        switch (command) {
            case CommandAttributes.CONTROLLER_DATA_OK_DOWN:
                break;
            case CommandAttributes.CONTROLLER_DATA_OK_UP:
                EventBus.getDefault().post(new BluetoothControlEvent(BluetoothControlEvent.BluetoothControlCommand.OK_CLICK));
                break;
            case CommandAttributes.CONTROLLER_DPAD_CENTER:
                // Only a key press is sent; no bus event is posted.
                sendInstrumentKey(KeyEvent.KEYCODE_DPAD_CENTER);
                break;
            case CommandAttributes.CONTROLLER_DATA_CANCEL_DOWN:
                break;
            case CommandAttributes.CONTROLLER_DATA_CANCEL_UP:
                EventBus.getDefault().post(new BluetoothControlEvent(BluetoothControlEvent.BluetoothControlCommand.CANCEL_CLICK));
                break;
            case CommandAttributes.CONTROLLER_DATA_VOICE_DOWN:
                break;
            case CommandAttributes.CONTROLLER_DATA_VOICE_UP:
                EventBus.getDefault().post(new BluetoothControlEvent(BluetoothControlEvent.BluetoothControlCommand.VOICE_CLICK));
                break;
            case CommandAttributes.CONTROLLER_DATA_LEFT:
            // Normal and fast left share one branch: a single key press plus a NORMAL_LEFT event,
            // with no repetition. Right works the same way.
            case CommandAttributes.CONTROLLER_DATA_LEFT_FAST:
                sendInstrumentKey(KeyEvent.KEYCODE_DPAD_LEFT);
                EventBus.getDefault().post(new BluetoothControlEvent(BluetoothControlEvent.BluetoothControlCommand.NORMAL_LEFT));
                break;
            case CommandAttributes.CONTROLLER_DATA_RIGHT:
            case CommandAttributes.CONTROLLER_DATA_RIGHT_FAST:
                sendInstrumentKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                EventBus.getDefault().post(new BluetoothControlEvent(BluetoothControlEvent.BluetoothControlCommand.NORMAL_RIGHT));
                break;
            case CommandAttributes.CONTROLLER_DATA_UP:
                sendInstrumentKey(KeyEvent.KEYCODE_DPAD_UP);
                EventBus.getDefault().post(new BluetoothControlEvent(BluetoothControlEvent.BluetoothControlCommand.NORMAL_UP));
                break;
            case CommandAttributes.CONTROLLER_DATA_UP_FAST:
                // 快速上翻：连续发送三次
                sendInstrumentKey(KeyEvent.KEYCODE_DPAD_UP);
                sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_UP, KEY_DELAY);
                sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_UP, KEY_DELAY * 2);
                // Posted right away, while the presses at 160 and 320 ms are still queued, so
                // listeners see QUICK_UP before scrolling ends.
                EventBus.getDefault().post(new BluetoothControlEvent(BluetoothControlEvent.BluetoothControlCommand.QUICK_UP));
                break;
            case CommandAttributes.CONTROLLER_DATA_DOWN:
                sendInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN);
                EventBus.getDefault().post(new BluetoothControlEvent(BluetoothControlEvent.BluetoothControlCommand.NORMAL_DOWN));
                break;
            case CommandAttributes.CONTROLLER_DATA_DOWN_FAST:
                // 快速下翻：连续发送三次
                sendInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN);
                sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN, KEY_DELAY);
                sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN, KEY_DELAY * 2);
                // Same as fast up: three down presses 160 ms apart, with QUICK_DOWN posted before
                // the delayed presses run.
                EventBus.getDefault().post(new BluetoothControlEvent(BluetoothControlEvent.BluetoothControlCommand.QUICK_DOWN));
                break;
        }
    }
}
