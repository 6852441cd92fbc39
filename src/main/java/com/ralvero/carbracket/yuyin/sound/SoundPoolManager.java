/*
 * One shared instance plays short sound effects from a single SoundPool. The constructor loads ten
 * raw resources and records their sample ids under keys 0 to 9 in mMusicId. play maps each
 * SOUNDTYPE constant, in declaration order, to one of those keys. Plays are dropped until the pool
 * reports a load completion. release frees the pool and clears the instance, so the next
 * getInstance builds a new pool and reloads every sound.
 */
package com.ralvero.carbracket.yuyin.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import com.ralvero.carbracket.R;

import java.util.HashMap;

/**
 * SoundPool封装
 */
@SuppressLint("UseSparseArrays")
public class SoundPoolManager implements OnLoadCompleteListener {

	private String TAG = SoundPoolManager.class.getSimpleName();
	public static SoundPoolManager mInstance = null;
	private Context mContext;
	/**
	 * Set by the first completion of any sample, not by all ten, and never reset.
	 */
	private boolean mLoadComplete;
	private SoundPool mSoundPool;
	/**
	 * Maps keys 0 to 9 to the sample ids that SoundPool.load returns; play reads it with the key
	 * matching each SOUNDTYPE.
	 */
	private HashMap<Integer, Integer> mMusicId = new HashMap<Integer, Integer>();

	private SoundPoolManager(Context ctx) {
		mContext = ctx.getApplicationContext();
		// 新建音效播放器，最大并发流数为10
		mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// 设置监听
		mSoundPool.setOnLoadCompleteListener(this);
		// 添加音频文件到音效池，返回音效id
		mMusicId.put(0, mSoundPool.load(mContext, R.raw.ok, 1));
		mMusicId.put(1, mSoundPool.load(mContext, R.raw.cancel, 1));
		mMusicId.put(2, mSoundPool.load(mContext, R.raw.connect_success, 1));
		mMusicId.put(3, mSoundPool.load(mContext, R.raw.disconnect, 1));
		mMusicId.put(4, mSoundPool.load(mContext, R.raw.battery_low, 1));
		mMusicId.put(5, mSoundPool.load(mContext, R.raw.slide, 1));
		mMusicId.put(6, mSoundPool.load(mContext, R.raw.show_dialog, 1));
		mMusicId.put(7, mSoundPool.load(mContext, R.raw.voice_click, 1));
		mMusicId.put(8, mSoundPool.load(mContext, R.raw.voice_ready, 1));
		mMusicId.put(9, mSoundPool.load(mContext, R.raw.start_recognize, 1));

	}

	/**
	 * The first call builds the pool and starts loading. Later calls only swap the stored context
	 * for the application context and keep the pool and its loaded sounds.
	 */
	public static SoundPoolManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (SoundPoolManager.class) {
				if (mInstance == null)
					mInstance = new SoundPoolManager(context);
			}
		} else {
			mInstance.mContext = context.getApplicationContext();
		}
		return mInstance;
	}

	/**
	 * Constant order matches the keys 0 to 9. A new constant needs both a load in the constructor
	 * and a case in play; without the case, play does nothing for it.
	 */
	public enum SOUNDTYPE {
		OK, CANCEL, CONNECTED, DISCONNECTED, BATTERY_LOW, SLIDE, SHOW_DIALOG, VOICE_CLICK, VOICE_READY,START_RECOGNIZE;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		mLoadComplete = true;

	}

	/**
	 * 播放声音
	 */
	public void play(SOUNDTYPE soundType) {
		// A play requested before any sample has finished loading is silently dropped, not queued.
		if (!mLoadComplete) {
			return;
		} else {
			switch (soundType) {
			case OK:
				// Each case plays at full left and right volume, priority 0, no loop and normal
				// rate.
				mSoundPool.play(mMusicId.get(0), 1, 1, 0, 0, 1);
				break;
			case CANCEL:
				mSoundPool.play(mMusicId.get(1), 1, 1, 0, 0, 1);
				break;
			case CONNECTED:
				mSoundPool.play(mMusicId.get(2), 1, 1, 0, 0, 1);
				break;
			case DISCONNECTED:
				mSoundPool.play(mMusicId.get(3), 1, 1, 0, 0, 1);
				break;
			case BATTERY_LOW:
				mSoundPool.play(mMusicId.get(4), 1, 1, 0, 0, 1);
				break;
			case SLIDE:
				mSoundPool.play(mMusicId.get(5), 1, 1, 0, 0, 1);
				break;
			case SHOW_DIALOG:
				mSoundPool.play(mMusicId.get(6), 1, 1, 0, 0, 1);
				break;
			case VOICE_CLICK:
				mSoundPool.play(mMusicId.get(7), 1, 1, 0, 0, 1);
				break;
			case VOICE_READY:
				mSoundPool.play(mMusicId.get(8), 1, 1, 0, 0, 1);
				break;
			case START_RECOGNIZE:
				mSoundPool.play(mMusicId.get(9), 1, 1, 0, 0, 1);
				break;
			}
		}
	}

	/**
	 * Clearing mInstance makes the next getInstance create a fresh pool and start loading all ten
	 * sounds again.
	 */
	public void release() {
		mSoundPool.release();
		mInstance = null;
	}
}
