/*
 * Stores one row per downloaded album in the album_list table and converts between those rows and
 * the Album model. An album enters through insertNewAlbum, which skips any album_id already
 * present and starts local_track_count at 0. That count is then raised by one, set outright or set
 * in bulk, and the list reads rebuild Album objects through setupAlbumByCursor. All methods run on
 * the SQLiteDatabase passed to the constructor, so the caller owns opening and closing it, and the
 * table must already exist.
 */
package com.ralvero.carbracket.media.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvero.carbracket.util.LoggerUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 该类为了处理喜马拉雅下载的所有专辑信息
 */

public class DataBaseXMLYAlbumList {

    public static final String TABLE_NAME = "album_list";
    public static final String ID = "_id";
    public static final String ALBUM_NAME = "album_name";
    public static final String AUTHER_NAME = "auther_name";
    public static final String ALBUM_ID = "album_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String INTRODUCTION = "introduction";
    public static final String LAST_UPDATE_TIME = "last_update_time";
    public static final String TRACK_COUNT = "track_count";
    public static final String SMALL_COVER_PATH = "small_cover_path";
    public static final String MIDDLE_COVER_PATH = "middle_cover_path";
    public static final String LARGE_COVER_PATH = "large_cover_path";
    public static final String LOCAL_TRACK_COUNT = "local_track_count";//代表有几首歌已经下载完成，保持界面同步
    /**
     * Handle supplied by the caller; nothing in this class opens or closes it.
     */
    private SQLiteDatabase db;

    public DataBaseXMLYAlbumList(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Because it uses create if not exists, running it against a database that already has the
     * table changes nothing. album_id is TEXT, so ids are written as strings, e.g. 12345 is stored
     * as "12345".
     */
    public static final String CREATE_ALBUM_SQL = "create table if not exists " +
            TABLE_NAME + "(" + ID + " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT," +
            ALBUM_NAME + " TEXT NOT NULL," + AUTHER_NAME + " TEXT NOT NULL," + ALBUM_ID + " TEXT," + CATEGORY_ID +
            " TEXT," + INTRODUCTION + " TEXT," + LAST_UPDATE_TIME + " TEXT," + TRACK_COUNT + " INTEGER," +
            SMALL_COVER_PATH + " TEXT," + MIDDLE_COVER_PATH + " TEXT," + LARGE_COVER_PATH + " TEXT," + LOCAL_TRACK_COUNT + " INTEGER)";


    public void insertNewAlbum(Album pModelAlbum) {
        // INSERT ... SELECT with a WHERE NOT EXISTS guard makes this a no-op when a row with the
        // same album_id exists, so inserting an album twice leaves one row and keeps its
        // local_track_count. The trailing literal 0 fills local_track_count, which has no bound
        // value.
        String SQLCommand = "INSERT INTO " + TABLE_NAME + " ( " + ALBUM_NAME + " , " + AUTHER_NAME + " , " + ALBUM_ID
                + " , " + CATEGORY_ID + " , " + INTRODUCTION + " , " + LAST_UPDATE_TIME + " , " + TRACK_COUNT + " , "
                + SMALL_COVER_PATH + " , " + MIDDLE_COVER_PATH + " , " + LARGE_COVER_PATH + " , " +
                LOCAL_TRACK_COUNT + " ) " + "select ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , 0 "
                + " where not exists (" + "select * from " + TABLE_NAME + " where album_id=" + pModelAlbum.getId() + " ) ";
        // 文本值通过绑定参数传入，避免标题或简介中的引号破坏语句
        Object[] bindArgs = { String.valueOf(pModelAlbum.getAlbumTitle()), String.valueOf(pModelAlbum.getAnnouncer().getNickname()),
                String.valueOf(pModelAlbum.getId()), String.valueOf(pModelAlbum.getAnnouncer().getvCategoryId()),
                String.valueOf(pModelAlbum.getAlbumIntro()), String.valueOf(pModelAlbum.getUpdatedAt()),
                pModelAlbum.getIncludeTrackCount(), String.valueOf(pModelAlbum.getCoverUrlSmall()),
                String.valueOf(pModelAlbum.getCoverUrlMiddle()), String.valueOf(pModelAlbum.getCoverUrlLarge()) };
        // The ten bound values follow the column list in order. String.valueOf turns a null title,
        // nickname or URL into the text "null", while the track count is bound as a number.
        db.execSQL(SQLCommand, bindArgs);
    }

    /**
     * Only last_update_time changes, taken from getLastUptrack().getUpdatedAt() rather than the
     * album's own getUpdatedAt used on insert; if no row has this album_id, nothing is written.
     */
    public void update(Album pModelAlbum) {// 修改该条ID的数据
        ContentValues values = new ContentValues();
        values.put(LAST_UPDATE_TIME, pModelAlbum.getLastUptrack().getUpdatedAt());
        String[] whereArgs = { "" + pModelAlbum.getId() }; // 条件
        db.update(TABLE_NAME, values, "album_id=?", whereArgs);
    }

    //查找本地有音频文件的专辑
    public List<Album> getLocalAlbumList() {

        List<Album> mAlbumList = new ArrayList<>();

        Cursor mCursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            // 如果存在
            do {
                // Only albums with at least one downloaded track are kept; a row still at the 0
                // written on insert is dropped.
                if (mCursor.getInt(mCursor.getColumnIndex(LOCAL_TRACK_COUNT)) > 0) {
                    Album mAlbumInfo = new Album();
                    setupAlbumByCursor(mAlbumInfo, mCursor);
                    mAlbumList.add(mAlbumInfo);
                }
            } while (mCursor.moveToNext());
            mCursor.close();
        }
        mCursor.close();
        return mAlbumList;
    }

    /**
     * Same full scan without the count filter, so albums with no downloaded tracks are included
     * too.
     */
    public List<Album> getAllAlbumList() {
        List<Album> mAlbumList = new ArrayList<>();

        Cursor mCursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            // 如果存在
            do {

                Album mAlbumInfo = new Album();
                setupAlbumByCursor(mAlbumInfo, mCursor);
                mAlbumList.add(mAlbumInfo);

            } while (mCursor.moveToNext());
            mCursor.close();
        }
        mCursor.close();
        return mAlbumList;
    }

    /**
     * Increments local_track_count by reading it first and then writing the value back plus one,
     * e.g. a stored 3 becomes 4. If no row has this album_id, nothing is written.
     */
    public void updateLocalAlbumCount(String albumID) {
        String[] columns = { LOCAL_TRACK_COUNT };
        String selection = ALBUM_ID + "=" + albumID;
        Cursor mCursor = db.query(TABLE_NAME, columns, selection, null, null, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            // 如果存在
            int aCount = mCursor.getInt(mCursor.getColumnIndex(LOCAL_TRACK_COUNT));
            mCursor.close();
            ContentValues values = new ContentValues();
            values.put(LOCAL_TRACK_COUNT, aCount + 1);
            String[] whereArgs = { albumID }; // 条件
            db.update(TABLE_NAME, values, "album_id=?", whereArgs);
        }
        mCursor.close();
    }

    /**
     * Overwrites the count with an absolute value instead of incrementing, e.g. pCount 7 stores 7
     * whatever was there.
     */
    public void updateLocalAlbumCount(String pAlbumID, int pCount) {
        ContentValues values = new ContentValues();
        values.put(LOCAL_TRACK_COUNT, pCount);
        String[] whereArgs = { pAlbumID }; // 条件
        db.update(TABLE_NAME, values, "album_id=?", whereArgs);
    }

    /**
     * Runs one update per map entry with no enclosing transaction. An exception on one entry is
     * logged and the remaining entries are still applied.
     */
    public void updateLocalAlbumCountBundle(Map<Long, Integer> pTrackCountList) {

        Iterator<Map.Entry<Long, Integer>> entries = pTrackCountList.entrySet().iterator();
        while (entries.hasNext()) {

            try {
                Map.Entry<Long, Integer> entry = entries.next();
                Integer aCount = entry.getValue();
                String aID = String.valueOf(entry.getKey());
                updateLocalAlbumCount(aID, aCount);
            } catch (Exception e) {
                LoggerUtil.ex(e);
            }
        }
    }

    /**
     * Removes only the album row; rows in track_list are not touched.
     */
    public void delete(String pAlbumID){
        String[] whereArgs = { pAlbumID }; // 条件
        db.delete(TABLE_NAME,ALBUM_ID + "=?",whereArgs);
    }

    /**
     * includeTrackCount receives local_track_count, not track_count, so readers see the number of
     * downloaded tracks. category_id, last_update_time and track_count are not read back.
     * Long.parseLong throws NumberFormatException when a stored album_id is not numeric.
     */
    private void setupAlbumByCursor(Album pAlbumInfo, Cursor mCursor) {
        pAlbumInfo.setId(Long.parseLong(mCursor.getString(mCursor.getColumnIndex(ALBUM_ID))));
        pAlbumInfo.setAlbumTitle(mCursor.getString(mCursor.getColumnIndex(ALBUM_NAME)));
        pAlbumInfo.setAlbumIntro(mCursor.getString(mCursor.getColumnIndex(INTRODUCTION)));
        Announcer announce = new Announcer();
        announce.setNickname(mCursor.getString(mCursor.getColumnIndex(AUTHER_NAME)));
        pAlbumInfo.setAnnouncer(announce);
        pAlbumInfo.setCoverUrlSmall(mCursor.getString(mCursor.getColumnIndex(SMALL_COVER_PATH)));
        pAlbumInfo.setCoverUrlMiddle(mCursor.getString(mCursor.getColumnIndex(MIDDLE_COVER_PATH)));
        pAlbumInfo.setCoverUrlLarge(mCursor.getString(mCursor.getColumnIndex(LARGE_COVER_PATH)));
        pAlbumInfo.setIncludeTrackCount(mCursor.getInt(mCursor.getColumnIndex(LOCAL_TRACK_COUNT)));
    }
}
