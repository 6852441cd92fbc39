/*
 * Holds the string keys that media screens use as Intent extras and player-type tags, and moves an
 * Album through an Intent. setupBundleWithAlbum writes ten album fields as extras, and
 * setupAlbumWithBundle reads the same ten keys back into an Album the caller supplies, so sender
 * and receiver must both go through these key constants. cloneAlbum builds a detached copy with a
 * fresh Announcer, so edits to the copy's announcer do not reach the source.
 */
package com.ralvero.carbracket.media.util;

import android.content.Intent;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;

public class ConfigMedia {

    public static final String MEDIA_INTENT_PLAY="media_play_intent";
    public static final String MEDIA_INTENT_FILE="song";
    public static final String MEDIA_INTENT_LIST_PAGER="list_page";

    public static final String MEDIA_BUNDLE_CATEGORYID="categoryid";
    public static final String MEDIA_BUNDLE_CATEGORYNAME="categoryname";


    public static final String MEDIA_BUNDLE_ALBUM_ID="albumid";
    public static final String MEDIA_BUNDLE_ALBUM_TITLE="albumtitle";
    public static final String MEDIA_BUNDLE_ALBUM_INTRO="albumintro";
    public static final String MEDIA_BUNDLE_ALBUM_AUTHER_NAME="albumauther";
    public static final String MEDIA_BUNDLE_ALBUM_CATEGORY_ID="albumcategoryid";
    public static final String MEDIA_BUNDLE_ALBUM_LAST_UPDATE_TIME="albumlastupdatetime";
    public static final String MEDIA_BUNDLE_ALBUM_TRACK_COUNT="albumtrackcount";
    public static final String MEDIA_BUNDLE_ALBUM_SMALL_COVER_PATH="albumsmallcover";
    public static final String MEDIA_BUNDLE_ALBUM_MIDDLE_COVER_PATH="albummiddlecover";
    public static final String MEDIA_BUNDLE_ALBUM_LARGE_COVER_PATH="albumlargecover";


    public static final String MEDIA_TYPE_LOCAL_PLAYER="local_player_type";
    public static final String MEDIA_TYPE_XMLY_PLAYER="xmly_player_type";
    public static final String MEDIA_INTENT_XMLYLOCAL="xmlylocal";
    public static final String MEDIA_INTENT_XMLYSEARCH="xmlysearch";
    public static final String MEDIA_INTENT_PLAYER_TYPE="cbMediaPlayerType";




    public static final int XMLY_DOWNLOAD_BEGIN = 0;


    /**
     * Requires album.getAnnouncer() to be non-null, because the nickname and category id are read
     * from it. A null announcer throws NullPointerException after the first three extras are
     * written, leaving the intent half filled.
     */
    public static void setupBundleWithAlbum(Intent intent,Album album) {
        intent.putExtra(MEDIA_BUNDLE_ALBUM_ID,album.getId());
        intent.putExtra(MEDIA_BUNDLE_ALBUM_TITLE,album.getAlbumTitle());
        intent.putExtra(MEDIA_BUNDLE_ALBUM_INTRO,album.getAlbumIntro());
        intent.putExtra(MEDIA_BUNDLE_ALBUM_AUTHER_NAME,album.getAnnouncer().getNickname());
        intent.putExtra(MEDIA_BUNDLE_ALBUM_CATEGORY_ID,album.getAnnouncer().getvCategoryId());
        intent.putExtra(MEDIA_BUNDLE_ALBUM_LAST_UPDATE_TIME,album.getUpdatedAt());
        intent.putExtra(MEDIA_BUNDLE_ALBUM_TRACK_COUNT,album.getIncludeTrackCount());
        intent.putExtra(MEDIA_BUNDLE_ALBUM_SMALL_COVER_PATH,album.getCoverUrlSmall());
        intent.putExtra(MEDIA_BUNDLE_ALBUM_MIDDLE_COVER_PATH,album.getCoverUrlMiddle());
        intent.putExtra(MEDIA_BUNDLE_ALBUM_LARGE_COVER_PATH,album.getCoverUrlLarge());
    }


    /**
     * Fills the given album in place rather than returning a new one. Numeric fields are read with
     * getLongExtra and fall back to 0 when the extra is absent or was stored as another type.
     * String fields come back null when absent. The announcer is always replaced by a new one
     * holding only the nickname and category id.
     */
    public static void setupAlbumWithBundle(Intent intent,Album album) {
        album.setId(intent.getLongExtra(MEDIA_BUNDLE_ALBUM_ID,0));
        album.setAlbumTitle(intent.getStringExtra(MEDIA_BUNDLE_ALBUM_TITLE));
        album.setAlbumIntro(intent.getStringExtra(MEDIA_BUNDLE_ALBUM_INTRO));
        Announcer announcer = new Announcer();
        announcer.setNickname(intent.getStringExtra(MEDIA_BUNDLE_ALBUM_AUTHER_NAME));
        announcer.setvCategoryId(intent.getLongExtra(MEDIA_BUNDLE_ALBUM_CATEGORY_ID,0));
        album.setAnnouncer(announcer);
        album.setUpdatedAt(intent.getLongExtra(MEDIA_BUNDLE_ALBUM_LAST_UPDATE_TIME,0));
        album.setIncludeTrackCount(intent.getLongExtra(MEDIA_BUNDLE_ALBUM_TRACK_COUNT,0));
        album.setCoverUrlSmall(intent.getStringExtra(MEDIA_BUNDLE_ALBUM_SMALL_COVER_PATH));
        album.setCoverUrlMiddle(intent.getStringExtra(MEDIA_BUNDLE_ALBUM_MIDDLE_COVER_PATH));
        album.setCoverUrlLarge(intent.getStringExtra(MEDIA_BUNDLE_ALBUM_LARGE_COVER_PATH));
    }

    /**
     * Copies the id, title, intro, the announcer's nickname and the three cover URLs. Category id,
     * update time and track count keep the defaults of a new Album. The source must have a
     * non-null announcer.
     */
    public static Album cloneAlbum(Album album){
        Album clone = new Album();
        clone.setId(album.getId());
        clone.setAlbumTitle(album.getAlbumTitle());
        clone.setAlbumIntro(album.getAlbumIntro());
        Announcer announcer = new Announcer();
        announcer.setNickname(album.getAnnouncer().getNickname());
        clone.setAnnouncer(announcer);
        clone.setCoverUrlSmall(album.getCoverUrlSmall());
        clone.setCoverUrlMiddle(album.getCoverUrlMiddle());
        clone.setCoverUrlLarge(album.getCoverUrlLarge());
        return clone;
    }
}
