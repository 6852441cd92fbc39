/*
 * Keeps the download queue and the finished downloads in the track_list table, one row per
 * track_id. Each row has an integer status that moves between waiting (2), downloading (1), paused
 * (3) and finished (0). Tracks enter as waiting through insertNewTrackRow, which ignores a
 * track_id already present. Status updates then move rows between states, while the queries select
 * by status and album and rebuild Track objects through setupTrack. Several numeric fields are
 * stored as TEXT and parsed back on read, so those columns must hold numbers.
 */
package com.ralvero.carbracket.media.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralvero.carbracket.util.LoggerUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

//该类为了处理喜马拉雅下载的所有专辑的单曲信息

public class DataBaseXMLYTrackList {

    public static final String TABLE_NAME = "track_list";
    //以下是所有区分该音频属于的键值定义
    public static final String ID = "_id";
    public static final String NAME = "track_name";
    public static final String TRACK_ID = "track_id";
    public static final String DOWNLOAD_STATUS = "status";//1代表在下载中，2代表在等待队列中,0代表下载完成
    public static final String PLAY32_URL = "play32_url";
    public static final String PLAY64_URL = "play64_url";
    public static final String AUTHER_NAME = "auther_name";//播主名
    public static final String ALBUM_ID = "album_id";
    public static final String SMALL_COVER_PATH = "small_cover_path";
    public static final String MIDDLE_COVER_PATH = "middle_cover_path";
    public static final String LARGE_COVER_PATH = "large_cover_path";
    /**
     * No method here writes or reads this column, so rows added by insertNewTrackRow leave it
     * NULL.
     */
    public static final String LOACL_PATH = "local_path";
    public static final String TRACK_LENGTH = "track_length";
    public static final String ALBUM_NAME = "album_name";
    public static final String DOWNLOAD_URL = "download_url";
    public static final String DOWNLOAD_SIZE = "download_size";
    public static final String PLAY_COUNT = "play_count";

    public static final int DOWNLOADING_NOW = 1;//表示正在下载
    public static final int DOWNLOADING_WAITING = 2;//表示正在等待
    public static final int DOWNLOADING_FINISHED = 0;//表示下载完成
    /**
     * Paused rows count as unfinished, so queryList and the bulk status updates include them.
     */
    public static final int DOWNLOADING_PAUSE = 3;
    private SQLiteDatabase db;

    public DataBaseXMLYTrackList(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * track_id, play_count, track_length and download_size are TEXT, which is why setupTrack
     * parses them back with parseLong or parseInt.
     */
    public static final String CREATE_TRACKLIST_SQL = "create table if not exists " + TABLE_NAME + "(" + ID + " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT," + NAME + " TEXT NOT NULL," +
            TRACK_ID + " TEXT NOT NULL," + DOWNLOAD_STATUS + " INTEGER NOT NULL," + PLAY32_URL + " TEXT," + PLAY64_URL + " TEXT," + AUTHER_NAME + " TEXT," + ALBUM_ID + " TEXT," + SMALL_COVER_PATH + " TEXT," +
            MIDDLE_COVER_PATH + " TEXT," + LARGE_COVER_PATH + " TEXT," + TRACK_LENGTH + " TEXT," + ALBUM_NAME + " TEXT," + LOACL_PATH + " TEXT," + DOWNLOAD_URL + " TEXT," +
            DOWNLOAD_SIZE + " TEXT," + PLAY_COUNT + " TEXT)";

    //查询表对应的每条TrackID是否已经存在
    public boolean isTrackExist(String pTrackID) {
        boolean isExist = false;

        // The id is placed unquoted in the selection, so it must be a plain numeric id. A matching
        // row of any status counts as existing.
        String selection = TRACK_ID + "=" + pTrackID;
        Cursor mCursor = db.query(TABLE_NAME, null, selection, null, null, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {
            // 如果存在
            isExist = true;
            mCursor.close();
        } else {
            mCursor.close();
        }
        return isExist;
    }

    //显示下载队列列表，但不包括完成已经下载
    public List<Track> queryList() {

        List<Track> mLocalTrackList = new ArrayList<Track>();

        // Status <> 0 picks waiting, downloading and paused rows alike. With no ORDER BY given,
        // rows come in whatever order the cursor returns.
        String selection = DOWNLOAD_STATUS + " <> " + DOWNLOADING_FINISHED;
        Cursor mCursor = db.query(TABLE_NAME, null, selection, null, null, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {
            // 遍历
            mCursor.moveToFirst();

            do {

                Track mLocalTrack = new Track();
                setupTrack(mCursor, mLocalTrack);

                mLocalTrackList.add(mLocalTrack);

            } while (mCursor.moveToNext());
            mCursor.close();

        }
        return mLocalTrackList;
    }

    //按下载状态查询音频列表
    public List<Track> queryListByStatus(int pStatus) {

        List<Track> mLocalTrackList = new ArrayList<Track>();

        String selection = DOWNLOAD_STATUS + " = " + pStatus;
        Cursor mCursor = db.query(TABLE_NAME, null, selection, null, null, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {
            // 遍历
            mCursor.moveToFirst();

            do {
                Track mLocalTrack = new Track();
                setupTrack(mCursor, mLocalTrack);

                mLocalTrackList.add(mLocalTrack);

            } while (mCursor.moveToNext());
            mCursor.close();

        }
        return mLocalTrackList;
    }

    public int insertNewTrackRow(Track pModel) {

        // Every new row starts as waiting. That value is returned whether the row was inserted,
        // skipped as a duplicate track_id, or failed and was logged.
        int status = DOWNLOADING_WAITING;

        try {
            // The NOT EXISTS guard on track_id makes a repeated insert of the same track a no-op,
            // so an already finished track keeps status 0 and is not queued again.
            String SQLCommand = "INSERT INTO " + TABLE_NAME + " ( " + TRACK_ID + " , " + NAME + " , " + DOWNLOAD_STATUS + " , " + PLAY32_URL + " , " + PLAY64_URL
                    + " , " + AUTHER_NAME + " , " + ALBUM_ID + " , " + SMALL_COVER_PATH + " , " + MIDDLE_COVER_PATH + " , " + LARGE_COVER_PATH + " , "
                    + TRACK_LENGTH + " , " + ALBUM_NAME + " , " + DOWNLOAD_SIZE + " , " + DOWNLOAD_URL + " , " + PLAY_COUNT + " ) select "
                    + "? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?"
                    + " where not exists (" + "select * from " + TABLE_NAME + " where " + TRACK_ID + "="
                    + pModel.getDataId() + " ) ";
            // 文本值通过绑定参数传入，避免标题中的引号破坏语句
            // A missing play or cover URL is bound as NULL rather than the text "null".
            Object[] bindArgs = { String.valueOf(pModel.getDataId()), String.valueOf(pModel.getTrackTitle()), status,
                    pModel.getPlayUrl32(), pModel.getPlayUrl64(),
                    String.valueOf(pModel.getAnnouncer().getNickname()), String.valueOf(pModel.getAlbum().getAlbumId()),
                    pModel.getCoverUrlSmall(), pModel.getCoverUrlMiddle(),
                    pModel.getCoverUrlLarge(), String.valueOf(pModel.getDuration()),
                    String.valueOf(pModel.getAlbum().getAlbumTitle()), String.valueOf(pModel.getDownloadSize()),
                    String.valueOf(pModel.getDownloadUrl()), String.valueOf(pModel.getPlayCount()) };
            // Bound values follow the column list exactly, including album title, then download
            // size, then download URL, then play count. Changing the column order means reordering
            // bindArgs as well.
            db.execSQL(SQLCommand, bindArgs);
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }

        return status;
    }

    /**
     * Inserts each track with its own statement and no enclosing transaction. A failure on one
     * track is logged and the rest still go in. The return is always the waiting code, not a count
     * of inserted rows.
     */
    public int insertBundleTrack(List<Track> pTrackList) {
        int status = DOWNLOADING_WAITING;
        for (Track track : pTrackList) {
            try {
                insertNewTrackRow(track);
            } catch (Exception e) {
                LoggerUtil.ex(e);
            }
        }

        return status;
    }

    /**
     * True as soon as at least one row has status 1.
     */
    public boolean isNowDownloading() {
        boolean isExist = false;
        String selection = DOWNLOAD_STATUS + " = " + DOWNLOADING_NOW;
        Cursor mCursor = db.query(TABLE_NAME, null, selection, null, null, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {
            // 如果存在
            isExist = true;
            mCursor.close();
        } else {
            mCursor.close();
        }
        return isExist;
    }

    /**
     * A null list deletes every track row. Otherwise the values are matched against track_id.
     */
    public void deleteByTrackID(ArrayList<String> pTrackIDList) {
        if (pTrackIDList == null) {
            db.delete(TABLE_NAME, null, null);
        } else {
            String[] whereArgs = new String[pTrackIDList.size()]; // 条件
            // One placeholder per id, e.g. "track_id IN (?,?)" for two ids.
            StringBuilder marks = new StringBuilder();

            for (int i = 0; i < pTrackIDList.size(); i++) {
                whereArgs[i] = pTrackIDList.get(i);
                marks.append(i == 0 ? "?" : ",?");
            }

            db.delete(TABLE_NAME, TRACK_ID + " IN (" + marks + ")", whereArgs);
        }

    }

    /**
     * Puts every downloading row back to waiting, so a row left at 1 is queued again. Waiting,
     * paused and finished rows are untouched.
     */
    public void updateDownloadingToWaiting() {
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_STATUS, DOWNLOADING_WAITING);

        String[] whereArgs = { String.valueOf(DOWNLOADING_NOW) }; // 条件
        db.update(TABLE_NAME, values, "status=?", whereArgs);
    }

    /**
     * Sets one track's status by matching track_id; an id with no row changes nothing.
     */
    public void updateSingleTrackToStatus(int pStatus, String pTrackID) {

        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_STATUS, pStatus);

        String[] whereArgs = { String.valueOf(pTrackID) }; // 条件
        db.update(TABLE_NAME, values, TRACK_ID + "=?", whereArgs);
    }

    /**
     * Runs one update per id with no transaction. An exception on one id is logged and the other
     * ids are still updated.
     */
    public void updateTracksToStatus(List<String> pTrackIDList, int pStatus) {

        for (String trackID : pTrackIDList) {
            try {
                updateSingleTrackToStatus(pStatus, trackID);
            } catch (Exception e) {
                LoggerUtil.ex(e);
            }
        }
    }

    /**
     * Changes every unfinished row to pStatus and leaves finished rows alone. For example, pStatus
     * 3 pauses the whole queue, and pStatus 0 would mark the whole queue finished.
     */
    public void updateAllToStatus(int pStatus) {
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_STATUS, pStatus);

        String[] whereArgs = { String.valueOf(DOWNLOADING_FINISHED) }; // 条件
        db.update(TABLE_NAME, values, DOWNLOAD_STATUS + "<>?", whereArgs);
    }

    /**
     * Same effect as updateAllToStatus(DOWNLOADING_PAUSE).
     */
    public void updateAllToPause() {
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_STATUS, DOWNLOADING_PAUSE);

        String[] whereArgs = { String.valueOf(DOWNLOADING_FINISHED) }; // 条件
        db.update(TABLE_NAME, values, DOWNLOAD_STATUS + "<>?", whereArgs);
    }

    //查询当前下载的音频文件，并转换成Track格式
    public Track getCurrentDownTrack() {
        // Returns the first row with status 1, or null when there is none. If several rows are
        // downloading, which one comes first is not fixed, because no ORDER BY is given.
        Track mTrackInfo = new Track();

        String selection = DOWNLOAD_STATUS + "=" + DOWNLOADING_NOW;

        Cursor mCursor = db.query(TABLE_NAME, null, selection, null, null, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {
            // 如果存在

            mCursor.moveToFirst();

            setupTrack(mCursor, mTrackInfo);

            mCursor.close();
        } else {
            mCursor.close();
            mTrackInfo = null;
        }

        return mTrackInfo;
    }

    //查找本地有音频文件的专辑
    public List<Album> getLocalAlbumList() {
        List<Album> mAlbumList = new ArrayList<Album>();

        String selection = DOWNLOAD_STATUS + "=" + DOWNLOADING_FINISHED;

        // GROUP BY album_id yields one row per album among finished tracks. The album name and
        // author come from one of that album's rows. Only the id, title and announcer are filled
        // in, and parseLong throws on a non-numeric album_id.
        Cursor mCursor = db.query(TABLE_NAME, null, selection, null, ALBUM_ID, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {

            mCursor.moveToFirst();

            // 如果存在
            do {
                Album mAlbumInfo = new Album();
                mAlbumInfo.setId(Long.parseLong(mCursor.getString(mCursor.getColumnIndex(ALBUM_ID))));
                mAlbumInfo.setAlbumTitle(mCursor.getString(mCursor.getColumnIndex(ALBUM_NAME)));

                Announcer announce = new Announcer();
                announce.setNickname(mCursor.getString(mCursor.getColumnIndex(AUTHER_NAME)));

                mAlbumInfo.setAnnouncer(announce);
                mAlbumList.add(mAlbumInfo);
            } while (mCursor.moveToNext());
            mCursor.close();
        }
        mCursor.close();

        return mAlbumList;
    }

    //获得本地歌曲信息集合
    public List<Track> getLocalTrackList(String pAlbumID) {
        List<Track> mLocalTrackList = new ArrayList<Track>();
        // The album id is quoted and compared as a string, e.g. album_id='123'. Only finished rows
        // of that album are returned.
        String selection = DOWNLOAD_STATUS + "=" + DOWNLOADING_FINISHED + " AND " + ALBUM_ID + "='" + pAlbumID + "'";
        Cursor mCursor = db.query(TABLE_NAME, null, selection, null, null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {

            mCursor.moveToFirst();
            // 如果存在
            do {
                Track mLocalTrack = new Track();
                setupTrack(mCursor, mLocalTrack);
                mLocalTrackList.add(mLocalTrack);
            } while (mCursor.moveToNext());
            mCursor.close();
        }
        mCursor.close();
        return mLocalTrackList;
    }

    /**
     * Logs each id at error level before deleting; an id with no row deletes nothing.
     */
    public void deleteTrack(String pTrackID) {
        String[] whereArgs = { pTrackID }; // 条件
        Log.e("trackdb", "track id:" + pTrackID);
        db.delete(TABLE_NAME, TRACK_ID + "=?", whereArgs);
    }

    /**
     * All deletes run inside one transaction and are written in a single commit.
     * setTransactionSuccessful must be called before endTransaction, or the deletes are rolled
     * back.
     */
    public void deleteTrackList(List<String> pTrackIDList) {
        db.beginTransaction();
        for (String trackID : pTrackIDList) {
            deleteTrack(trackID);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns every track of the album in every status, unlike getLocalTrackList, which keeps only
     * finished ones.
     */
    public List<Track> getLeftTrackInfo(String pAlbumID) {

        List<Track> mLocalTrackList = new ArrayList<Track>();
        String selection = ALBUM_ID + "=" + "'" + pAlbumID + "'";
        Cursor mCursor = db.query(TABLE_NAME, null, selection, null, null, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {

            mCursor.moveToFirst();
            // 如果存在
            do {
                Track mLocalTrack = new Track();
                setupTrack(mCursor, mLocalTrack);

                mLocalTrackList.add(mLocalTrack);

            } while (mCursor.moveToNext());
            mCursor.close();
        }

        mCursor.close();

        return mLocalTrackList;
    }

    /**
     * Counts the album's rows in every status, including waiting and paused rows.
     */
    public int getLocalNumber(String pAlbumID) {
        String selection = ALBUM_ID + "=" + pAlbumID;
        Cursor mCursor = db.query(TABLE_NAME, null, selection, null, null, null, null);
        int count = 0;

        if (mCursor != null) {
            count = mCursor.getCount();
        }

        mCursor.close();

        return count;
    }

    /**
     * Fills the Track from the cursor's current row without moving the cursor, so the caller must
     * position it first. Numeric text is parsed back, e.g. a stored "245" in track_length becomes
     * duration 245, and non-numeric text throws NumberFormatException. The large cover and
     * local_path are not copied, and kind is always set to "track".
     */
    public void setupTrack(Cursor pCursor, Track pTrack) {
        SubordinatedAlbum mAlbum = new SubordinatedAlbum();
        mAlbum.setAlbumId(Long.parseLong(pCursor.getString(pCursor.getColumnIndex(ALBUM_ID))));
        mAlbum.setAlbumTitle(pCursor.getString(pCursor.getColumnIndex(ALBUM_NAME)));

        pTrack.setAlbum(mAlbum);

        Announcer announce = new Announcer();
        announce.setNickname(pCursor.getString(pCursor.getColumnIndex(AUTHER_NAME)));

        pTrack.setAnnouncer(announce);

        pTrack.setKind("track");
        pTrack.setPlayCount(Integer.parseInt(pCursor.getString(pCursor.getColumnIndex(PLAY_COUNT))));
        pTrack.setDownloadUrl(pCursor.getString(pCursor.getColumnIndex(DOWNLOAD_URL)));
        pTrack.setDataId(Long.parseLong(pCursor.getString(pCursor.getColumnIndex(TRACK_ID))));
        pTrack.setCoverUrlSmall(pCursor.getString(pCursor.getColumnIndex(SMALL_COVER_PATH)));
        pTrack.setCoverUrlMiddle(pCursor.getString(pCursor.getColumnIndex(MIDDLE_COVER_PATH)));
        pTrack.setDuration(Integer.parseInt(pCursor.getString(pCursor.getColumnIndex(TRACK_LENGTH))));
        pTrack.setPlayUrl32(pCursor.getString(pCursor.getColumnIndex(PLAY32_URL)));
        pTrack.setPlayUrl64(pCursor.getString(pCursor.getColumnIndex(PLAY64_URL)));
        pTrack.setTrackTitle(pCursor.getString(pCursor.getColumnIndex(NAME)));
        pTrack.setDownloadSize(Long.parseLong(pCursor.getString(pCursor.getColumnIndex(DOWNLOAD_SIZE))));
        pTrack.setDownloadStatus(pCursor.getInt(pCursor.getColumnIndex(DOWNLOAD_STATUS)));
    }
}
