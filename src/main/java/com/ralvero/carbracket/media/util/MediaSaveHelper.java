/*
 * Persists playback state across launches. The album, current media and track list go to files
 * through FileUtil, while player type, track position and a local flag go to the SPHelper store
 * named by MEDIA_SP_DB_NAME. Album and tracks are wrapped in SerizAlbum and SerizTrack before
 * saving and unwrapped on reading, so each save method pairs with the getter that reads the same
 * file name. The file getters return null when what FileUtil reads back is not of the expected
 * type, including null.
 */
package com.ralvero.carbracket.media.util;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.media.iface.IPlayList;
import com.ralvero.carbracket.media.model.Media;
import com.ralvero.carbracket.media.model.SerizAlbum;
import com.ralvero.carbracket.media.model.SerizTrack;
import com.ralvero.carbracket.media.model.XMLYTrackList;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.util.SPHelper;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class MediaSaveHelper {

    private static final String MEDIA_SP_DB_NAME = "media_sp_db_name";
    private static final String MEDIA_SP_TYPE_KEY = "type";
    private static final String MEDIA_SP_TRACK_POS_KEY = "track_pos";
    private static final String MEDIA_SP_TRACK_ISLOCAL_KEY = "track_islocal";

    private static MediaSaveHelper ourInstance = new MediaSaveHelper();
    private static final String ALBUM_SAVED_NAME = "album_saved_name";
    private static final String MEDIA_SAVED_NAME = "media_saved_name";
    private static final String TRACKS_SAVED_NAME = "tracks_saved_name";

    public static MediaSaveHelper getInstance() {
        return ourInstance;
    }

    private MediaSaveHelper() {
    }

    public Album getSavedAlbum() {
        Object album = FileUtil.readFile(DYApplication.getDYApplication(), ALBUM_SAVED_NAME);
        if (album instanceof SerizAlbum) {
            album = SerizAlbum.setupAlbum((SerizAlbum) album);
        } else {
            album = null;
        }
        return (Album) album;
    }

    public void saveAlbum(Album album) {
        SerizAlbum serizAlbum = SerizAlbum.setupSerizAlbum(album);
        FileUtil.saveFile(DYApplication.getDYApplication(), ALBUM_SAVED_NAME, serizAlbum);
    }

    public void saveMedia(Media media) {
        FileUtil.saveFile(DYApplication.getDYApplication(), MEDIA_SAVED_NAME, media);
    }

    public Media getSavedMedia() {
        Object media = FileUtil.readFile(DYApplication.getDYApplication(), MEDIA_SAVED_NAME);
        if (media instanceof Media) {
            media = media;
        } else {
            media = null;
        }
        return (Media) media;
    }

    /**
     * Accepts a playlist held either as a CommonTrackList or as a plain List of Track. Any other
     * shape, or a null IPlayList, writes nothing, so the previously saved file stays in place.
     */
    public void saveTrackList(IPlayList trackList) {
        if (trackList != null) {
            List<Track> list = null;
            Object playlist = trackList.getPlaylist();
            if (playlist instanceof CommonTrackList) {
                list = ((CommonTrackList) playlist).getTracks();
            } else if (playlist instanceof List) {
                // Unchecked cast: every element must be a Track, or the loop below throws
                // ClassCastException.
                list = (List) playlist;
            }

            if (list != null) {
                List<SerizTrack> tracks = new ArrayList<>();
                for (Track t : list) {
                    tracks.add(SerizTrack.setupSerizTrack(t));
                }
                FileUtil.saveFile(DYApplication.getDYApplication(), TRACKS_SAVED_NAME, tracks);
            }
        }
    }

    /**
     * Expects the file to hold SerizTrack elements, as saveTrackList writes them. An empty saved
     * list still yields an XMLYTrackList holding an empty list, not null.
     */
    public IPlayList getSavedTrackList() {
        Object trackList = FileUtil.readFile(DYApplication.getDYApplication(), TRACKS_SAVED_NAME);
        IPlayList<List<Track>> playList = null;
        if (trackList instanceof List) {
            List<Track> list = new ArrayList<>();
            for (SerizTrack track : (List<SerizTrack>) trackList) {
                list.add(SerizTrack.setupTrack(track));
            }
            playList = new XMLYTrackList();
            playList.setPlayList(list);
        } else {
            playList = null;
        }

        return playList;
    }

    /**
     * Type, position and local flag live in preferences, not in the track file, so saving a new
     * track list does not reset the stored position.
     */
    public void saveMediaType(String type) {
        SPHelper.save(MEDIA_SP_DB_NAME, MEDIA_SP_TYPE_KEY, type);
    }

    public String getMediaType() {
        return SPHelper.loadStr(MEDIA_SP_DB_NAME, MEDIA_SP_TYPE_KEY);
    }

    public void saveTrackPos(int position) {
        SPHelper.save(MEDIA_SP_DB_NAME, MEDIA_SP_TRACK_POS_KEY, position);
    }

    public int getTrackPos() {
        return SPHelper.loadInt(MEDIA_SP_DB_NAME, MEDIA_SP_TRACK_POS_KEY);
    }

    public void saveTrackLocal(boolean isLocal) {
        SPHelper.save(MEDIA_SP_DB_NAME, MEDIA_SP_TRACK_ISLOCAL_KEY, isLocal);
    }

    public boolean getTrackLocal() {
        return SPHelper.loadBool(MEDIA_SP_DB_NAME, MEDIA_SP_TRACK_ISLOCAL_KEY);
    }
}
