/*
 * A process-wide singleton that shares one writable splash database handle among callers by
 * reference counting. initialize must run once before getInstance, which otherwise throws. Each
 * openDatabase call must be balanced by one closeDatabase call, and the handle is closed only when
 * the last user releases it. getSplashPics and insertSplashPic each wrap a single operation in
 * that pair.
 */
package com.ralvero.carbracket.splash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvero.carbracket.util.LoggerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashDBManager {

    /**
     * Both statics are set only on the first initialize call; later calls, even with another
     * Context, change nothing.
     */
    private static SplashDBManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    /**
     * The open-user count. Example: two callers open, giving a count of 2; the first close brings
     * it to 1 and the database stays open; the second close brings it to 0 and closes it.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new SplashDBManager();
            mDatabaseHelper = new SplashDBHelper(context);
        }
    }

    public static synchronized SplashDBManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(SplashDBManager.class.getSimpleName() +
                    " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    /**
     * This returns the helper's database directly, without touching the counter, so the handle is
     * not tracked by openDatabase or closeDatabase.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return mDatabaseHelper.getWritableDatabase();
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Must follow a matching openDatabase; an extra call moves the count below zero and does not
     * close anything.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
        }
    }

    public List<SplashPicInfo> getSplashPics() {
        String sql;
        Cursor c = null;

        List<SplashPicInfo> list = new ArrayList<>();

        try {
            // Opening inside the try lets the finally block's closeDatabase balance it on every
            // path, including the early return below.
            openDatabase();

            sql = "select * from " + SplashDBHelper.TableSplashPicNames;

            c = mDatabase.rawQuery(sql, null);
            // A null cursor gives an empty list. Query errors are logged, and whatever rows were
            // read before the error are returned.
            if (c == null) {
                return list;
            }
            while (c.moveToNext()) {
                SplashPicInfo picInfo = new SplashPicInfo();
                // Columns are looked up by name on each row, using the same constants that define
                // the schema.
                picInfo.channelId = c.getInt(c.getColumnIndex(SplashDBHelper.COL_CHANNEL_ID));
                picInfo.channelName = c.getString(c.getColumnIndex(SplashDBHelper.COL_CHANNEL_NAME));
                picInfo.duration = c.getInt(c.getColumnIndex(SplashDBHelper.COL_SPLASH_DURATION));
                picInfo.picName = c.getString(c.getColumnIndex(SplashDBHelper.COL_PIC_NAME));
                picInfo.picUrl = c.getString(c.getColumnIndex(SplashDBHelper.COL_PIC_URL));
                picInfo.picMD5 = c.getString(c.getColumnIndex(SplashDBHelper.COL_PIC_MD5));
                picInfo.picExpDate = c.getString(c.getColumnIndex(SplashDBHelper.COL_PIC_EXP_DATE));

                list.add(picInfo);
            }
        } catch (Exception e) {
            LoggerUtil.ex(e);
        } finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }
        return list;
    }

    public void insertSplashPic(SplashPicInfo picInfo) {

        // The open happens before the try, and closeDatabase runs after the catch, so an exception
        // from building or inserting the values is logged and the count is still brought back
        // down.
        openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(SplashDBHelper.COL_CHANNEL_ID, picInfo.getChannelId());
            cv.put(SplashDBHelper.COL_CHANNEL_NAME, picInfo.getChannelName());
            cv.put(SplashDBHelper.COL_SPLASH_DURATION, picInfo.getDuration());
            cv.put(SplashDBHelper.COL_PIC_EXP_DATE, picInfo.getPicExpDate());
            cv.put(SplashDBHelper.COL_PIC_URL, picInfo.getPicUrl());
            cv.put(SplashDBHelper.COL_PIC_NAME, picInfo.getPicName());
            cv.put(SplashDBHelper.COL_PIC_MD5, picInfo.getPicMD5());
            // Each call adds a new row; existing rows with the same picture are not replaced.
            mDatabase.insert(SplashDBHelper.TableSplashPicNames, null, cv);
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }

        closeDatabase();
    }
}
