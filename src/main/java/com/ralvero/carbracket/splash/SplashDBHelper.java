/*
 * Defines the SQLite file splash.db, version 1, which holds one table of splash picture records.
 * The column-name constants are shared with SplashDBManager for reading and writing. onCreate
 * builds the table once, when the file is first created. onUpgrade does nothing, so raising DB_VER
 * keeps the existing table unchanged.
 */
package com.ralvero.carbracket.splash;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvero.carbracket.util.LoggerUtil;

public class SplashDBHelper extends SQLiteOpenHelper {

    private static final int DB_VER = 1;

    public SplashDBHelper(Context context) {
        super(context, SplashDBHelper.SPLASH_DBNAME, null, DB_VER);
    }
    public static final String SPLASH_DBNAME = "splash.db";

    public static final String TableSplashPicNames = "splash_pic";

    public static final String COL_CHANNEL_ID = "channelId";
    public static final String COL_CHANNEL_NAME = "channelName";
    public static final String COL_SPLASH_DURATION = "splashDuration";
    public static final String COL_PIC_URL = "picUrl";
    public static final String COL_PIC_NAME = "picName";
    public static final String COL_PIC_EXP_DATE = "picExpDate";

    public static final String COL_PIC_MD5 = "picMD5";

    public static final String COL_HOLDER = "holder";

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Each row gets an autoincrement _id, so every insert adds a new row even when the
            // same picture is stored twice.
            String sql = "CREATE table IF NOT EXISTS "+TableSplashPicNames+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "+COL_CHANNEL_ID+" INTEGER, "
                    +COL_CHANNEL_NAME+" Text, "+COL_SPLASH_DURATION+" INTEGER, "
                    +COL_PIC_NAME+" Text, "
                    +COL_PIC_URL+" Text, "
                    +COL_PIC_EXP_DATE+" Text, "
                    +COL_PIC_MD5+" Text, "
                    +COL_HOLDER+" Text); "
                    ;
            db.execSQL(sql);
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }



}
