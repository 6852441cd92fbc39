/*
 * Wraps AudioManager volume control on the music stream, reads cover art and tags from audio files
 * with MediaMetadataRetriever, looks up album art paths in MediaStore, and formats durations.
 * Volume comes on two scales: raw indexes from 0 to the stream maximum (volumeSetValue,
 * volumeGetValue, volumeGetMax) and fractions of that maximum (volumeSet, volumeGet). The file
 * readers catch every Throwable and return null or skip the file instead of throwing, and each of
 * them releases its retriever when it is done.
 */
package com.ralvero.carbracket.media.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.media.model.Song;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.PictureUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaUtil {
    /**
     * Sets a raw index, on the same scale as volumeGetValue and volumeGetMax.
     * FLAG_REMOVE_SOUND_AND_VIBRATE means no feedback sound plays.
     */
    public static void volumeSetValue(Context context, int volume) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        LoggerUtil.w("roVsV", volume + "");
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Moves the volume one step up or down and plays the feedback sound through FLAG_PLAY_SOUND.
     */
    public static void volumeChange(Context context, boolean up) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Converts a fraction to an index by truncation. With a maximum of 15, 0.5 gives 7.5, which is
     * stored as 7, and 1.0 gives 15.
     */
    public static void volumeSet(Context context, float vol_per, boolean isPlaySound) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = (int) (maxVolume * vol_per);
        LoggerUtil.w("roVs", volume + "");
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, isPlaySound ? AudioManager.FLAG_PLAY_SOUND : AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }


    /**
     * Returns the current index as a fraction of the maximum, the reverse scale of volumeSet. For
     * example, index 7 of 15 gives about 0.467.
     */
    public static float volumeGet(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        return current * 1.0f / maxVolume;
    }

    public static int volumeGetValue(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int volumeGetMax(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns null for a null path, for a file without an embedded picture, or on any failure
     * while reading. The 500 is passed on to PictureUtil for the sampled decode.
     */
    public static Bitmap createCover(String path) {
        Bitmap bitmap = null;
        if (path != null) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(path);
                byte[] bytes = mediaMetadataRetriever.getEmbeddedPicture();
                if (bytes != null) {
                    bitmap = PictureUtil.decodeSampledBitmapFromBytes(bytes, 500);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Performs the same read as createCover but returns the embedded picture bytes undecoded, or
     * null when there are none.
     */
    public static byte[] getCoverBitmapBytes(String path) {
        byte[] bytes = null;
        if (path != null) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(path);
                bytes = mediaMetadataRetriever.getEmbeddedPicture();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Builds Songs only for paths not already in songList, matching on file URI. With a null or
     * empty songList, every path is read. One retriever is reused for all paths and released once
     * after the loop. Paths repeated inside paths are not merged, and files that createSong
     * rejects are dropped.
     */
    public static List<Song> createSongList(List<Song> songList, List<String> paths) {
        List<Song> list = new ArrayList<>();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        for (String path : paths) {
            boolean isExist=false;
            if (songList != null && songList.size() > 0) {
                for (Song song : songList) {
                    if (path.equals(song.getFileURI())) {
                        isExist=true;
                        break;
                    }
                }
                if(!isExist) {
                    Song song1 = createSong(mediaMetadataRetriever, path);
                    if (song1 != null) {
                        list.add(song1);
                    }
                }
            } else {
                Song song = createSong(mediaMetadataRetriever, path);
                if (song != null) {
                    list.add(song);
                }
            }

        }

        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
/**
 * Durations are in milliseconds, and files shorter than one minute are rejected: 45000 ms returns
 * null, while 60000 ms passes. A missing duration makes parseInt throw, which is caught and also
 * yields null. The retriever is not released here; the caller owns it.
 */
public static Song createSong(MediaMetadataRetriever mediaMetadataRetriever,String path){
    Song song = null;
    try {
        mediaMetadataRetriever.setDataSource(path);
        int duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        if(duration<1000*60){
            return null;
        }
        song = new Song();
        song.setFileURI(path);
        song.setDuration(duration);
        song.setMime_type(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
        song.setTitle(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        song.setAlbum(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
        song.setSinger(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
    } catch (Throwable e) {
        e.printStackTrace();
    }
    return song;
}

    /**
     * Looks up the ALBUM_ART column for album_id in the internal albums table first. It queries
     * the external table only when no path was found there, then decodes the file at that path.
     * Returns null when neither table gives a path or the queries fail.
     */
    public static Bitmap createAlbumArtByUri(int album_id) {

        String internalAlbums = "content://media/internal/audio/albums";
        String externalAlbums = "content://media/external/audio/albums";
        String album_art = null;

        String[] projection = new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART};
        Cursor cur = null;
        try {
            cur = DYApplication.getDYApplication().getContentResolver().query(
                    Uri.parse(internalAlbums + "/" + Integer.toString(album_id)), projection, null, null, null);
            if (cur != null) {
                if (cur.moveToNext()) {
                    if (cur.getColumnCount() > 0)
                        album_art = cur.getString(0);
                }
            }
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
        // The first cursor is closed and set to null before the external query, so the checks
        // further down see only the second cursor.
        if (cur != null) {
            try {
                cur.close();
            } catch (Exception e) {
                LoggerUtil.ex(e);
            }
            cur = null;
        }

        if (album_art == null) {
            try {
                cur = DYApplication.getDYApplication().getContentResolver().query(
                        Uri.parse(externalAlbums + "/" + Integer.toString(album_id)), projection, null, null, null
                );

            } catch (Exception e) {
                LoggerUtil.ex(e);
            }
        }
        if (cur != null) {
            if (cur.moveToNext()) {
                if (cur.getColumnCount() > 0)
                    album_art = cur.getString(0);
            }
        }
        if (cur != null) {
            try {
                cur.close();
            } catch (Exception e) {
                LoggerUtil.ex(e);
            }
        }

        Bitmap bitmap = null;
        if (album_art != null) {
            bitmap = PictureUtil.decodeSampledBitmapFromResource(album_art, 500);

        }

        return bitmap;
    }

    /**
     * Takes seconds, not milliseconds. Hours appear only when nonzero and are padded to two digits
     * below 10. For example, 3725 splits into 1 h, 2 min and 5 s and prints as 01:02:05, while 125
     * prints as 02:05.
     */
    public static String getFormatDuration(int duration) {
        StringBuilder stringBuilder = new StringBuilder();
        int hours = duration / (60 * 60);
        int minutes = (duration - hours * 60 * 60) / 60;
        int seconds = duration % 60;
        stringBuilder.append(hours > 0 ? (hours < 10 ? ("0" + hours + ":") : hours + ":") : "");
        stringBuilder.append(minutes < 10 ? ("0" + minutes) : minutes).append(":").append(seconds < 10 ? ("0" + seconds) : seconds);
        return stringBuilder.toString();
    }
}
