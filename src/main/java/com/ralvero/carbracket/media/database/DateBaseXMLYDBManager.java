/*
 * Serves as the single entry point to the download database. getInstance lazily builds one
 * manager, which opens a writable database through DateBaseXMLYSQLiteHelper with the application
 * context. It hands that same handle to a track table and an album table. Callers reach both
 * tables through its methods, which turn long ids into the strings those tables match on. destroy
 * closes everything and clears the instance, so the next getInstance opens the database again.
 */
package com.ralvero.carbracket.media.database;

import android.database.sqlite.SQLiteDatabase;

import com.ralvero.carbracket.DYApplication;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;
import java.util.Map;

public class DateBaseXMLYDBManager {

    private DateBaseXMLYSQLiteHelper mSqliteDBHelper;
    private DataBaseXMLYTrackList mDataBaseXMLYTrackList;
    private DataBaseXMLYAlbumList mDataBaseXMLYAlbumList;
    private SQLiteDatabase db;
    private static DateBaseXMLYDBManager ourInstance = null;

    public static DateBaseXMLYDBManager getInstance() {
        if (ourInstance == null)
            ourInstance = new DateBaseXMLYDBManager();
        return ourInstance;
    }

    private DateBaseXMLYDBManager() {
        mSqliteDBHelper = new DateBaseXMLYSQLiteHelper(DYApplication.getDYApplication());
        // getWritableDatabase lets the helper create or upgrade the schema on first use, so
        // building the manager can touch disk.
        db = mSqliteDBHelper.getWritableDatabase();
        // Both table wrappers share this one handle, so their statements run on the same
        // connection.
        mDataBaseXMLYTrackList = new DataBaseXMLYTrackList(db);
        mDataBaseXMLYAlbumList = new DataBaseXMLYAlbumList(db);
    }

    /**
     * Closes the helper and the database and clears both fields. ourInstance is reset too, so the
     * next getInstance opens the database again.
     */
    public void destroy() {
        mSqliteDBHelper.close();
        mSqliteDBHelper = null;
        db.close();
        db = null;
        ourInstance = null;
    }

    /**
     * Ongoing means any status other than finished: waiting, downloading or paused.
     */
    public List<Track> getOngoingTrackList() {

        return mDataBaseXMLYTrackList.queryList();
    }

    public List<Track> getAllFinishedTrackList() {

        return mDataBaseXMLYTrackList.queryListByStatus(DataBaseXMLYTrackList.DOWNLOADING_FINISHED);
    }

    public List<Track> getLocalTrackList(long pAlbumID) {
        return mDataBaseXMLYTrackList.getLocalTrackList(String.valueOf(pAlbumID));
    }

    public void deleteTrack(Track pTrack) {
        mDataBaseXMLYTrackList.deleteTrack(String.valueOf(pTrack.getDataId()));
    }

    public void deleteTrackList(List<String> pTrackIDList) {
        mDataBaseXMLYTrackList.deleteTrackList(pTrackIDList);
    }

    /**
     * Returns the waiting status code, not a row id or success flag.
     */
    public int insertIntoTrackDatabase(Track pTrack) {
        return mDataBaseXMLYTrackList.insertNewTrackRow(pTrack);
    }

    public int insertListIntoTrackDatabase(List<Track> pTrack) {
        return mDataBaseXMLYTrackList.insertBundleTrack(pTrack);
    }

    public boolean isNowDownLoadingTrack() {
        return mDataBaseXMLYTrackList.isNowDownloading();
    }

    /**
     * Matches the row through the track's data id.
     */
    public void updateTrackStatus(Track pTrack, int pStatus) {
        mDataBaseXMLYTrackList.updateSingleTrackToStatus(pStatus, String.valueOf(pTrack.getDataId()));
    }

    public void updateTrackListStatus(List<String> pTrackIDList, int pStatus) {
        mDataBaseXMLYTrackList.updateTracksToStatus(pTrackIDList, pStatus);
    }

    /**
     * Moves rows left at downloading back to waiting.
     */
    public void resetTrackDownloadingStatus() {
        mDataBaseXMLYTrackList.updateDownloadingToWaiting();
    }

    public void insertIntoAlbumDatabase(Album pAlbum) {
        mDataBaseXMLYAlbumList.insertNewAlbum(pAlbum);
    }

    public List<Album> getLocalAlbumList() {
        return mDataBaseXMLYAlbumList.getLocalAlbumList();
    }

    public List<Album> getAllAlbumList() {
        return mDataBaseXMLYAlbumList.getAllAlbumList();
    }

    /**
     * Sets the album's downloaded count outright; it does not increment.
     */
    public void updateAlbumIncludesCount(long pAlbumID, int pAlbumTrackCount) {
        mDataBaseXMLYAlbumList.updateLocalAlbumCount(String.valueOf(pAlbumID), pAlbumTrackCount);
    }

    public void updateAlbumIncludesCountBundle(Map<Long, Integer> pTrackCountList) {
        mDataBaseXMLYAlbumList.updateLocalAlbumCountBundle(pTrackCountList);
    }

    public void deleteAlbumByID(long pAlbumID){
        mDataBaseXMLYAlbumList.delete(String.valueOf(pAlbumID));
    }
}
