/*
 * Manages the splash-screen pictures cached in the "loading_pic" folder under the app's cache
 * directory. loadPic hands an already decodable local file straight to the subscriber. Otherwise
 * it starts a FinalHttp download, or it parks the request in pendingList when
 * NetUtils.isHighWayDataConnection reports false. The constructor registers the singleton with
 * EventBus, so a connection-change event that passes that check replays pendingList through
 * resumePending. loadingMap holds in-flight handlers by URL, and a successful download adds the
 * picture to allPicInfo and SplashDBManager unless its URL is already known.
 */
package com.ralvero.carbracket.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.event.PhoneStateEvent;
import com.ralvero.carbracket.util.DensityUtil;
import com.ralvero.carbracket.util.DownloadUtil;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.NetUtils;
import com.ralvero.carbracket.util.PictureUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * @Package: com.ralvero.carbracket.splash
 * @Description: 启动页
 */
public class SplashUtils {

	private static final String TAG = SplashUtils.class.getSimpleName();

	private static SplashUtils instance;
	private FinalHttp fh;
	/**
	 * Seeded from SplashDBManager when the singleton is built and extended only by successful
	 * downloads whose URL is new.
	 */
	private List<SplashPicInfo> allPicInfo = new ArrayList<>();
	/**
	 * In-flight downloads keyed by picture URL; onSuccess and onFailure remove their entry, so a
	 * URL stays here only while its download is live.
	 */
	private HashMap<String, HttpHandler> loadingMap = new HashMap<String, HttpHandler>();
	
	/**
	 * Keyed by URL, so each picture is queued once; a later request for the same URL keeps the
	 * first subscriber and drops its own.
	 */
	private HashMap<String, PendingItem> pendingList = new HashMap<>();
	
	private static final String LOADING_PIC_DIR = "loading_pic";
	public String dataPath;// 程序存储路径

	public String picPath;// 启动图片存储路径

	

	static class PendingItem{
		SplashPicInfo picInfo;
		IDownLoadSubscriber subscriber;
	}

	/**
	 * The paths must be set before checkDir and before any loadPic. Registration comes last, so
	 * connection events only reach a fully built instance.
	 */
	private SplashUtils() {
		dataPath = DYApplication.getDYApplication().getCacheDir().getAbsolutePath();
		picPath = dataPath + File.separator + LOADING_PIC_DIR;
		FileUtil.checkDir(dataPath,picPath);
		fh = DownloadUtil.getInstance().getDownloader();

		allPicInfo.addAll(SplashDBManager.getInstance().getSplashPics());
		checkPicExpireDate();
		EventBus.getDefault().register(this);
	}

	/**
	 * Synchronized so concurrent first calls cannot build two instances, each reading the database
	 * and registering with EventBus.
	 */
	public static synchronized SplashUtils getInstance() {
		if (instance == null) {
			instance = new SplashUtils();
		}
		return instance;
	}

	/**
	 * greenrobot EventBus delivers this on the main thread; only PHONE_CONNECTION_CHANGE is acted
	 * on, and only when the connection check passes.
	 */
	public void onEventMainThread(PhoneStateEvent event) {
		if (event.phoneStateAction == PhoneStateEvent.PhoneStateAction.PHONE_CONNECTION_CHANGE) {
			if (NetUtils.isHighWayDataConnection(DYApplication.getDYApplication())) {
				//如果是高速网络，扫描pending队列
				resumePending();
			}
		} 
		
	}

	/**
	 * 获取图片位图
	 */
	public Bitmap getScaledBitmap(String filePath) {
		// Target width is two thirds of the screen, divided first: 1080 gives 360*2=720, while
		// 1000 gives 333*2=666.
		return PictureUtil.decodeSampledBitmapFromResource(filePath, DensityUtil.getScreenWidth(DYApplication.getDYApplication()) / 3 * 2);
	}

	public void checkPicExpireDate() {
		for (SplashPicInfo info : allPicInfo) {

		}
	}

	/**
	 * 判断图片地址是否已在启动图片列表中
	 */
	public boolean checkPicExist(SplashPicInfo newInfo) {
		// URLs match case-insensitively, so "A.JPG" and "a.jpg" count as the same picture.
		boolean isExist = false;
		for (SplashPicInfo oldInfo : allPicInfo) {
			if (oldInfo.getPicUrl().equalsIgnoreCase(newInfo.getPicUrl())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * 加载最近一张启动图片
	 */
	public SplashPicInfo loadLastedPic(IDownLoadSubscriber subscriber) {
		SplashPicInfo info = null;
		if (info == null) {
			info = new SplashPicInfo();
			info.picUrl = "http://www.33.la/uploads/20140525bztp/7229.jpg";
			info.duration = 4000;
		}
		// The exist flag is true only when a valid local file was handed to the subscriber during
		// this call; otherwise the subscriber hears back through the download callbacks, or later
		// from resumePending.
		info.setExist(loadPic(info,subscriber));
		return info;
	}


	/**
	 * 恢复下载
	 */
	public void resumePending(){
		
		//遍历队列
		LoggerUtil.w(TAG, "恢复图片下载");
		// Each entry is removed through the iterator right after being passed to loadPic, so one
		// pass empties the queue.
		Iterator<Map.Entry<String, PendingItem>> iterator = pendingList.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, PendingItem> item = iterator.next();
			loadPic(item.getValue().picInfo, item.getValue().subscriber);
			iterator.remove();
		}
	}
	/**
	 * 是否应该立刻下载
	 */
	public boolean isDownloadRightNow(SplashPicInfo picInfo,IDownLoadSubscriber subscriber) {
		// A false result means the request was queued in pendingList and the caller must not start
		// a download.
		boolean isDownNow = true;
		if (!NetUtils.isHighWayDataConnection(DYApplication.getDYApplication())) {
			//如果不是高速网络或者没有网络，放入队列
			LoggerUtil.w(TAG, "当前网络非高速网络或者没有网络");
			if(!pendingList.containsKey(picInfo.getPicUrl())){
				LoggerUtil.w(TAG, "放入pengding队列");
				PendingItem item = new PendingItem();
				item.picInfo = picInfo;
				item.subscriber = subscriber;
				pendingList.put(picInfo.getPicUrl(), item);
			}else{
				LoggerUtil.w(TAG, "已经在pengding队列");
			}
			isDownNow = false;
		}

		return isDownNow;
	}

	/**
	 * 下载某张图片，本地已有可用文件并已交给订阅者时返回true
	 */
	public boolean loadPic(SplashPicInfo adInfo,IDownLoadSubscriber subscriber) {
		boolean isExist = false;
		final String picUrl = adInfo.getPicUrl();
		String fileName = FileUtil.getFileName(picUrl);
		// A URL with no file name ends the call with false and no subscriber callback.
		if (TextUtils.isEmpty(fileName)) {
			LoggerUtil.w(TAG, "图片下载地址为空");
			return isExist;
		}
		// If checkDir fails, nothing is downloaded or queued and the subscriber is never called.
		if (!FileUtil.checkDir(dataPath,picPath)) {
			LoggerUtil.w(TAG, "图片保存路径不存在或者容量不够");
			return isExist;
		}
		String destPath = picPath + File.separator + fileName;
		File destFile = new File(destPath);
		if (destFile.exists()) {
			LoggerUtil.w(TAG, "图片文件存在");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the dimensions without allocating pixels; an undecodable file leaves
			// outWidth at -1, and it and a 1-pixel image are both treated as damaged.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(destPath, options);
			if (options.outWidth > 1 && options.outHeight > 1) {
				LoggerUtil.w(TAG, "图片文件decode成bitmap");
				// With a null subscriber, a valid file is not reported and control falls through
				// to the download branch.
				if(subscriber!=null){
					subscriber.onFinished(destFile);
					isExist = true;
					return isExist;
				}
			} else {
				// A damaged file whose URL is still in loadingMap is the current download's
				// target, so it is kept rather than deleted.
				if(!loadingMap.containsKey(picUrl)){
					LoggerUtil.w(TAG, "图片文件损坏，删除");
					destFile.delete();
				}else{
					LoggerUtil.w(TAG, "图片正在下载");
				}
				
			}
		}
		LoggerUtil.w(TAG, "图片文件[不]存在");
		//根据网络情况决定是否立刻下载
		if(isDownloadRightNow(adInfo, subscriber)){
			HttpHandler httpHandler = loadingMap.get(picUrl);
			// A download starts only when none is recorded or the recorded one has stopped.
			// Otherwise this call's subscriber gets no callbacks, because only the first request's
			// callback is attached.
			if(httpHandler == null || httpHandler.isStop()){
				httpHandler = fh.download(picUrl, destPath, false, new AjaxCallBack<File>() {
					@Override
					public void onStart() {
						LoggerUtil.w(TAG, "开始下载图片");
						if(subscriber!=null){
							subscriber.onStart();
						}
					}
					@Override
					public void onLoading(long count, long current) {
						if(subscriber!=null){
							subscriber.onLoading(count, current);
						}
					}
					@Override
					public void onSuccess(File t) {
						loadingMap.remove(picUrl);
						// Checked again on success so that repeated downloads of one URL add it to
						// the list and database only once.
						if (!checkPicExist(adInfo)) {
							allPicInfo.add(adInfo);
							SplashDBManager.getInstance().insertSplashPic(adInfo);
						}
						if(subscriber!=null){
							subscriber.onFinished(t);
						}
						LoggerUtil.w(TAG, "图片下载成功");
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						loadingMap.remove(picUrl);
						if(subscriber!=null){
							subscriber.onError(t, errorNo, strMsg);
						}
						LoggerUtil.w(TAG, "图片下载失败");
					}
				});
				// Recorded after download returns; the callbacks above remove it again.
				loadingMap.put(picUrl, httpHandler);
			}
		}
		return isExist;
	}
}
