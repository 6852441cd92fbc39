/*
 * Opens the local SQLite database carbracket_xmly.db and defines its two tables: track_list holds
 * track metadata, stream and download URLs and local paths, and album_list holds album metadata
 * and track counts. The shorter constructors fill in the default name, version 1 and a null cursor
 * factory. SQLiteOpenHelper calls onCreate or onUpgrade when the database is first opened.
 */
package com.ralvero.carbracket.media.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DateBaseXMLYSQLiteHelper extends SQLiteOpenHelper
{
	public static final String DATABASENAME = "carbracket_xmly.db";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int VERSION = 1;
	
	public DateBaseXMLYSQLiteHelper(Context pContext)
	{
		this(pContext, DATABASENAME, VERSION);
	}
	
	public DateBaseXMLYSQLiteHelper(Context pContext, String pDatabasename, int pVersion)
	{
		this(pContext, pDatabasename, null, pVersion);
	}
	
	public DateBaseXMLYSQLiteHelper(Context pContext, String pDatabasename, SQLiteDatabase.CursorFactory pFactory, int pVersion)
	{
		super(pContext, pDatabasename, pFactory, pVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String createTrackList = "create table if not exists track_list(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,track_name TEXT NOT NULL,track_id TEXT NOT NULL,status INTEGER NOT NULL,play32_url TEXT,play64_url TEXT,auther_name TEXT,album_id TEXT,small_cover_path TEXT,middle_cover_path TEXT,large_cover_path TEXT,track_length TEXT,album_name TEXT,local_path TEXT,download_url TEXT,download_size TEXT,play_count TEXT)";
		db.execSQL(createTrackList);
		
		String createAlbumList = "create table if not exists album_list(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,album_name TEXT NOT NULL,auther_name TEXT NOT NULL,album_id TEXT,category_id TEXT,introduction TEXT,last_update_time TEXT,track_count INTEGER,small_cover_path TEXT,middle_cover_path TEXT,large_cover_path TEXT,local_track_count INTEGER)";
		db.execSQL(createAlbumList);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Rerunning the creation script changes nothing for tables that already exist, since both
		// statements use if not exists.
		onCreate(db);
	}
	
}
