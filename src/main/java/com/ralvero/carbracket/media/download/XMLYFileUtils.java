/*
 * Works out where downloaded tracks are stored and checks their files. On first use the root is
 * external storage if there is an external SD card, otherwise the inner SD card path, otherwise
 * the app's files directory; the media directory is built under it. A track's path is that
 * directory plus the file name from its download URL, and a download counts as complete when that
 * file exists with exactly the track's download size.
 */
package com.ralvero.carbracket.media.download;

import android.os.Environment;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.util.UtilStorage;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.File;

public class XMLYFileUtils {

	private static final String TAG = XMLYFileUtils.class.getSimpleName();

	private static final String XMLY_DOWNLOAD_DIR = "ting/download/";

	private static XMLYFileUtils instance;
	public String rootPath;
	public String mediaPath;

	private XMLYFileUtils() {
		init();
	}

	private String getDataPath() {

		String dataPath = DYApplication.getDYApplication().getFilesDir().getAbsolutePath();

		if (UtilStorage.getInstance().isHasExternalSdCard()) {
			dataPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else if (UtilStorage.getInstance().isHasInnerSdCard()) {
			dataPath = UtilStorage.getInstance().getInnerSdCardPath();
		}
		return dataPath;
	}

	public synchronized static XMLYFileUtils getInstance() {
		if (instance == null) {
			instance = new XMLYFileUtils();
		}
		return instance;
	}

	public boolean getDownloadStatus(Track track) {

		File file = new File(getDownloadedPath(track));
        return file.exists() && file.length() == track.getDownloadSize();
	}

	public int getDownloadedSize(Track track) {
		File file = new File(getDownloadedPath(track));
		return (int)file.length();
	}

	public String getDownloadedPath(Track track) {
		return mediaPath + FileUtil.getFileName(track.getDownloadUrl());
	}

	public String getRootPath() {
		return rootPath;
	}

    public String getMediaPath() {
        return mediaPath;
    }

	public void init() {

		rootPath = getDataPath();
		// mediaPath ends with a separator, so getDownloadedPath appends the file name directly.
		mediaPath = rootPath + File.separator + ComUtil.getPackageString() + File.separator + XMLY_DOWNLOAD_DIR;

		FileUtil.checkDir(rootPath, mediaPath);
	}
}
