/*
 * Keeps one download queue of tracks and their albums in in-memory lists and maps, mirrors it in
 * the track database, and runs one transfer at a time. A background thread loads albums and
 * unfinished tracks from the database and checks finished files on disk. It then posts a message,
 * and the handler sets canDownload and notifies loader listeners. beginDownload picks the first
 * waiting track, marks it downloading and starts a transfer whose callbacks update its status and
 * post messages. The handler turns each message into a download event and, after a finish or an
 * error, calls beginDownload again to move the queue on.
 */
package com.ralvero.carbracket.media.download;

import android.os.Handler;
import android.os.Message;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.event.PhoneStateEvent;
import com.ralvero.carbracket.media.database.DataBaseXMLYTrackList;
import com.ralvero.carbracket.media.database.DateBaseXMLYDBManager;
import com.ralvero.carbracket.media.iface.IDBLoaderListener;
import com.ralvero.carbracket.media.util.ConfigMedia;
import com.ralvero.carbracket.splash.IDownLoadSubscriber;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.util.NetUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XMLYDownloadManager {

    /**
     * Handler message codes: 0 to 6 become download events, and 7 and 8 mark the start and end of
     * the database load.
     */
    private final static int MSG_DOWNLOAD_BEGIN = 0;
    private final static int MSG_DOWNLOAD_PROGRESS = 1;
    private final static int MSG_DOWNLOAD_FINISH = 2;
    private final static int MSG_DOWNLOAD_ERROR = 3;
    private final static int MSG_DOWNLOAD_ADD = 4;
    private final static int MSG_DOWNLOAD_REMOVE = 5;
    private final static int MSG_DOWNLOAD_STATUS_CHANGE = 6;

    private final static int MSG_LOAD_BEGIN = 7;
    private final static int MSG_LOAD_END = 8;

    private static XMLYDownloadManager ourInstance = null;
    /**
     * Listeners told when the database load begins and ends.
     */
    List<IDBLoaderListener> idbLoaders = new ArrayList<>();
    /**
     * albumList and albumMap hold the same Album objects keyed by album id, and trackList and
     * trackMap the same Track objects keyed by data id; both stay null until the loader thread has
     * run.
     */
    List<Album> albumList;
    List<Track> trackList;
    Map<Long, Track> trackMap = new HashMap<>();
    Map<Long, Album> albumMap = new HashMap<>();
    /**
     * Track whose transfer is running, or null when none runs; callbacks, pause and delete all
     * compare against it.
     */
    Track mCurrentTrack;
    XMLYDownloadHandler xmlyDownloadHandler;
    /**
     * Time of the last begin or progress event, used to throttle progress events.
     */
    long mProgressTime;
    /**
     * Volatile because the handler writes it while other threads may read it.
     */
    volatile boolean canDownload;

    IDownLoadSubscriber iDownLoadSubscriber;

    XMLYDownloadImpl xmlyDownloadImpl;

    public static XMLYDownloadManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new XMLYDownloadManager();
        }
        return ourInstance;
    }

    private XMLYDownloadManager() {
        EventBus.getDefault().register(this);
        // Handler() binds to the looper of the thread that first calls getInstance, so loader and
        // download messages are handled on that thread.
        xmlyDownloadHandler = new XMLYDownloadHandler();
        // becomes true once the database load in initThread has finished
        canDownload = false;
        initThread();
    }

    /**
     * A new listener gets beginLoad at once, and endLoad too if loading has already finished, so a
     * late listener sees the same begin/end pair as an early one; a listener already present is
     * ignored.
     */
    public void addDBListener(IDBLoaderListener loaderListener) {
        if (!idbLoaders.contains(loaderListener)) {
            loaderListener.beginLoad();
            idbLoaders.add(loaderListener);
            if (canDownload) {
                loaderListener.endLoad();
            }
        }
    }

    public void removeDBListener(IDBLoaderListener loaderListener) {
        idbLoaders.remove(loaderListener);
    }

    public void onLoadBegin() {
        for (IDBLoaderListener  idbLoaderListener : idbLoaders) {
            idbLoaderListener.beginLoad();
        }
    }

    public void onLoadEnd() {
        for (IDBLoaderListener  idbLoaderListener : idbLoaders) {
            idbLoaderListener.endLoad();
        }
    }


    /**
     * The database work runs on its own thread. initAlbumCollection must come before
     * checkDownloadStatus, which walks albumList to set the album counts.
     */
    private void initThread() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                xmlyDownloadHandler.sendEmptyMessage(MSG_LOAD_BEGIN);
                DateBaseXMLYDBManager.getInstance().resetTrackDownloadingStatus();
                initAlbumCollection(DateBaseXMLYDBManager.getInstance().getAllAlbumList());
                initTrackCollection(DateBaseXMLYDBManager.getInstance().getOngoingTrackList());
                checkDownloadStatus();
                xmlyDownloadHandler.sendEmptyMessage(MSG_LOAD_END);
            }
        });
        t.start();
    }

    public List<Track> getTrackList() {
        return trackList;
    }

    public List<Album> getAlbumList() {
        return albumList;
    }

    /**
     * Refused with a toast until loading has finished, because the collections may still be null.
     */
    public void addToDownload(Album album, Track track) {

        if (!canDownload) {
            DYApplication.getDYApplication().showToast("下载模块尚未准备就绪，请稍等片刻");
            return;
        }
        insertAlbum(album);
        insertTrack(track);
        beginDownload();
    }

    public void addBundleToDownload(Album album, List<Track> tracks) {

        if (!canDownload) {
            DYApplication.getDYApplication().showToast("下载模块尚未准备就绪，请稍等片刻");
            return;
        }

        insertAlbum(album);
        // Each queued track gets its album id set to this album's id.
        insertTrackList(album.getId(), tracks);
        beginDownload();
    }

    /**
     * Needs Wi-Fi. findDownloadTrack returns null when the database reports a running download or
     * no track is waiting, and the reference check stops the same transfer from being restarted.
     */
    public void beginDownload() {

        if (!NetUtil.isWifi(DYApplication.getDYApplication())) {
            DYApplication.getDYApplication().showToast("当前不在wifi状态，不能下载");
            return;
        }

        Track  track = findDownloadTrack();
        if (track == null || mCurrentTrack == track) {
            return;
        }

        mCurrentTrack = track;

        // The callbacks read mCurrentTrack, not the captured track, so once stopDownload has
        // cleared it, late callbacks do nothing.
        iDownLoadSubscriber = new IDownLoadSubscriber() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long count, long current) {
                // The byte counts are dropped; the handler throttles how often a progress event is
                // posted.
                if (mCurrentTrack != null) {
                    xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
                }
            }

            @Override
            public void onFinished(File f) {
                if (mCurrentTrack != null) {
                    // The finished track is marked finished, leaves the queue, adds one to its
                    // album's count, and then the FINISH message starts the next track.
                    updateTrackStatus(mCurrentTrack, DataBaseXMLYTrackList.DOWNLOADING_FINISHED);
                    removeFromCollection(mCurrentTrack);
                    increaseAlbumLocalTrack(mCurrentTrack.getAlbum().getAlbumId());
                    xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
                }
            }

            @Override
            public void onError(Throwable t, int errorNo, String strMsg) {
                if (mCurrentTrack != null) {
                    updateTrackStatus(mCurrentTrack, DataBaseXMLYTrackList.DOWNLOADING_PAUSE);
                    // Cleared so that the reference check in beginDownload does not skip this
                    // track when it is resumed.
                    mCurrentTrack = null;
                    xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                }
            }
        };

        // Setting the status to downloading before the transfer starts means
        // getTrackByStatusInCollection no longer returns this track as waiting.
        updateTrackStatus(mCurrentTrack, DataBaseXMLYTrackList.DOWNLOADING_NOW);
        xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_BEGIN);

        xmlyDownloadImpl = new XMLYDownloadImpl(track.getDownloadUrl(),
                XMLYFileUtils.getInstance().getDownloadedPath(track),
                iDownLoadSubscriber);

        xmlyDownloadImpl.startDownload();
    }

    /**
     * For example, with no download running and queue statuses [PAUSE, WAITING, WAITING], the
     * second track is returned.
     */
    public Track findDownloadTrack() {
        Track track;
        boolean isNowDownloading = DateBaseXMLYDBManager.getInstance().isNowDownLoadingTrack();
        if (isNowDownloading) {
            track = null;
        } else {
            track = getTrackByStatusInCollection(DataBaseXMLYTrackList.DOWNLOADING_WAITING);
        }
        return track;
    }

    /**
     * Downloading or waiting becomes paused, and paused becomes waiting again; finished and other
     * statuses are left alone.
     */
    public void changeDownloadStatus(Track t) {

        int status = t.getDownloadStatus();
        switch (status) {
            case DataBaseXMLYTrackList.DOWNLOADING_NOW:
                pauseTrack(t);
                break;
            case DataBaseXMLYTrackList.DOWNLOADING_WAITING:
                pauseTrack(t);
                break;
            case DataBaseXMLYTrackList.DOWNLOADING_PAUSE:
                resumeTrack(t);
                break;
            default:
                break;
        }
    }

    /**
     * Only a paused track is requeued, but the status-change event is posted in every case.
     */
    public void resumeTrack(Track track) {

        if (track.getDownloadStatus() == DataBaseXMLYTrackList.DOWNLOADING_PAUSE) {
            updateTrackStatus(track, DataBaseXMLYTrackList.DOWNLOADING_WAITING);
            beginDownload();
        }

        xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_CHANGE);
    }

    /**
     * Statuses are set in memory one by one, then written to the database in one batch by data id;
     * tracks that are not paused are skipped.
     */
    public void resumeTracks(List<Track> tracks) {

        List<String> trackIds = new ArrayList<>();
        for (Track t:tracks) {
            if (t.getDownloadStatus() == DataBaseXMLYTrackList.DOWNLOADING_PAUSE) {
                t.setDownloadStatus(DataBaseXMLYTrackList.DOWNLOADING_WAITING);
                trackIds.add(String.valueOf(t.getDataId()));
            }
        }

        updateTrackListStatus(trackIds, DataBaseXMLYTrackList.DOWNLOADING_WAITING);

        beginDownload();

        xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_CHANGE);
    }

    /**
     * The track is marked paused before stopDownload(true), so the beginDownload that follows does
     * not pick it again; the match is by data id.
     */
    public void pauseTrack(Track track) {

        updateTrackStatus(track, DataBaseXMLYTrackList.DOWNLOADING_PAUSE);

        if (mCurrentTrack != null && track.getDataId() == mCurrentTrack.getDataId()) {
            stopDownload(true);
        }
        xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_CHANGE);
    }

    /**
     * Every given track is paused whatever its current status, and the running transfer is stopped
     * if it is among them.
     */
    public void pauseTracks(List<Track> tracks) {

        List<String> trackIds = new ArrayList<>();
        long tid;
        boolean isStopDownload = false;
        if (mCurrentTrack != null) {
            tid = mCurrentTrack.getDataId();
        } else {
            // Uses 0 for the running track's id when no transfer runs.
            tid = 0;
        }

        for (Track t:tracks) {
            t.setDownloadStatus(DataBaseXMLYTrackList.DOWNLOADING_PAUSE);
            trackIds.add(String.valueOf(t.getDataId()));
            if (tid == t.getDataId()) {
                isStopDownload = true;
            }
        }

        updateTrackListStatus(trackIds, DataBaseXMLYTrackList.DOWNLOADING_PAUSE);

        if (isStopDownload) {
            stopDownload(true);
        }
        xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_CHANGE);
    }

    /**
     * The running transfer is stopped after the track's queue entry, file and row are removed, and
     * then the queue continues.
     */
    public void deleteTrack(Track track) {
        removeFromCollection(track);
        deleteLocalFile(track);
        DateBaseXMLYDBManager.getInstance().deleteTrack(track);
        decreaseAlbumLocalTrack(track.getAlbum().getAlbumId(), 1);

        if (mCurrentTrack != null && track.getDataId() == mCurrentTrack.getDataId()) {
            stopDownload(true);
        }
        xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_REMOVE);
    }

    /**
     * The album counts to subtract are tallied per album: three tracks, two from album 5 and one
     * from album 7, give {5:2, 7:1}, which is applied in one batch.
     */
    public void deleteTracks(List<Track> tracks, boolean decreaseAlbumCount) {

        List<String> trackIds = new ArrayList<>();
        long tid;
        boolean isStopDownload = false;
        Integer count;
        Map<Long, Integer> delAlbumTrackMap = new HashMap<>();

        if (mCurrentTrack != null) {
            tid = mCurrentTrack.getDataId();
        } else {
            tid = 0;
        }

        for (Track t:tracks) {
            removeFromCollection(t);
            deleteLocalFile(t);
            trackIds.add(String.valueOf(t.getDataId()));
            if (tid == t.getDataId()) {
                isStopDownload = true;
            }

            if (decreaseAlbumCount) {
                count = delAlbumTrackMap.get(t.getAlbum().getAlbumId());
                if (count == null) {
                    count = 1;
                } else {
                    count++;
                }
                delAlbumTrackMap.put(t.getAlbum().getAlbumId(), count);
            }
        }

        DateBaseXMLYDBManager.getInstance().deleteTrackList(trackIds);

        if (decreaseAlbumCount) {
            decreaseAlbumLocalTrackBundle(delAlbumTrackMap);
        }

        if (isStopDownload) {
            stopDownload(true);
        }

        xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_REMOVE);
    }

    private void deleteLocalFile(Track t){
        FileUtil.deteleFile(XMLYFileUtils.getInstance().getDownloadedPath(t));
    }

    /**
     * Applies the status to every queued track, in memory and in the database.
     */
    public void changeAllByStatus(int status) {
        List<String> trackIds = new ArrayList<>();

        for (Track t:trackList) {
            t.setDownloadStatus(status);
            trackIds.add(String.valueOf(t.getDataId()));
        }
        updateTrackListStatus(trackIds, status);
    }

    /**
     * Drops the transfer and the current track; with continueDownload set, the next waiting track
     * is started.
     */
    public void stopDownload(boolean continueDownload) {

        if (xmlyDownloadImpl != null) {
            xmlyDownloadImpl.stopDownload();
        }
        xmlyDownloadImpl = null;
        mCurrentTrack = null;
        if (continueDownload) {
            beginDownload();
        }
    }

    /**
     * This stops without continuing and puts the running track back to waiting, so that a later
     * beginDownload goes on with the queue; paused tracks stay paused.
     */
    public void stopAll() {
        // Captured before stopDownload clears mCurrentTrack.
        Track track = mCurrentTrack;
        stopDownload(false);
        if (track != null && track.getDownloadStatus() == DataBaseXMLYTrackList.DOWNLOADING_NOW) {
            updateTrackStatus(track, DataBaseXMLYTrackList.DOWNLOADING_WAITING);
        }
        xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_CHANGE);
    }

    /**
     * A finished row is kept only if its file exists with exactly the track's download size;
     * otherwise the row is deleted. The verified files are counted per album and written to every
     * album in albumList, with 0 for an album that has none. For example, an album with two
     * finished rows, one file missing, gets count 1.
     */
    public void checkDownloadStatus() {
        List<Track> list = DateBaseXMLYDBManager.getInstance().getAllFinishedTrackList();
        Map<Long, Integer> albumMap = new HashMap<>();
        for (Track t : list) {

            File file = new File(XMLYFileUtils.getInstance().getDownloadedPath(t));
            if (file.exists() && file.length() == t.getDownloadSize()) {
                Integer count = albumMap.get(t.getAlbum().getAlbumId());
                if (count == null) {
                    count = new Integer(1);
                    albumMap.put(t.getAlbum().getAlbumId(), count);
                } else {
                    count++;
                    albumMap.put(t.getAlbum().getAlbumId(), count);
                }
            } else {
                DateBaseXMLYDBManager.getInstance().deleteTrack(t);
            }
        }

        for (Album album : albumList) {
            Integer count = albumMap.get(album.getId());
            if (count == null) {
                count = 0;
            }

            album.setIncludeTrackCount(count);
            DateBaseXMLYDBManager.getInstance().updateAlbumIncludesCount(album.getId(), count);
        }
    }

    /**
     * The status comes from the database insert, and the ADD event is posted only when the track
     * was not already queued.
     */
    public void insertTrack(Track track) {
        int status = DateBaseXMLYDBManager.getInstance().insertIntoTrackDatabase(track);
        track.setDownloadStatus(status);
        boolean isExist=  insertIntoCollection(track);

        if (!isExist) {
            xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_ADD);
        }
    }

    /**
     * Tracks whose file is already complete on disk are not queued. If any given track was already
     * in the queue, isExist becomes true and no ADD event is posted, even when others were new.
     */
    public void insertTrackList(long albumId, List<Track> tracks) {

        int status = DateBaseXMLYDBManager.getInstance().insertListIntoTrackDatabase(tracks);
        boolean isExist = false;

        for (Track t : tracks) {
            if (!XMLYFileUtils.getInstance().getDownloadStatus(t)) {
                t.setDownloadStatus(status);
                t.getAlbum().setAlbumId(albumId);
                boolean existed = insertIntoCollection(t);
                if (existed) {
                    isExist = true;
                }
            }
        }

        if (!isExist) {
            xmlyDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_ADD);
        }
    }

    /**
     * Updates the status in memory and in the database together.
     */
    public void updateTrackStatus(Track track, int status) {
        track.setDownloadStatus(status);
        DateBaseXMLYDBManager.getInstance().updateTrackStatus(track, status);
    }

    /**
     * Writes the database only; callers set the in-memory status themselves.
     */
    public void updateTrackListStatus(List<String> trackIdList, int status) {
        DateBaseXMLYDBManager.getInstance().updateTrackListStatus(trackIdList, status);
    }

    /**
     * The collection stores the object returned by ConfigMedia.cloneAlbum rather than the
     * argument, so count changes apply to that stored object.
     */
    public void insertAlbum(Album album) {
        insertAlbumIntoCollection(album);
        DateBaseXMLYDBManager.getInstance().insertIntoAlbumDatabase(album);
    }

    public void increaseAlbumLocalTrack(long albumId) {
        Album album = getAlbumByID(albumId);
        if (album != null) {
            album.setIncludeTrackCount(album.getIncludeTrackCount() + 1);
            DateBaseXMLYDBManager.getInstance().updateAlbumIncludesCount(albumId, (int)album.getIncludeTrackCount());
        }
    }

    /**
     * The result is clamped at zero: a count of 1 with 3 removed gives -2, which is stored as 0.
     */
    public void decreaseAlbumLocalTrack(long albumId, int removed) {
        Album album = getAlbumByID(albumId);
        if (album != null) {
            int count = (int)(album.getIncludeTrackCount() - removed);
            album.setIncludeTrackCount(count < 0 ? 0 : count);
            DateBaseXMLYDBManager.getInstance().updateAlbumIncludesCount(albumId, count < 0 ? 0 : count);
        }
    }

    /**
     * Each map value is rewritten in place to the album's new clamped count, so the same map then
     * carries the counts to the batch update; {5:2} on a count of 6 becomes {5:4}.
     */
    public void decreaseAlbumLocalTrackBundle(Map<Long, Integer> map) {
        for (Map.Entry<Long, Integer> entry : map.entrySet()) {
            Album album = getAlbumByID(entry.getKey());
            int count = (int)(album.getIncludeTrackCount() - entry.getValue());
            album.setIncludeTrackCount(count < 0 ? 0 : count);
            entry.setValue(count < 0 ? 0 : count);
        }
        DateBaseXMLYDBManager.getInstance().updateAlbumIncludesCountBundle(map);
    }

    /**
     * This handles network changes only after loading has finished: on Wi-Fi the queue resumes,
     * and off Wi-Fi the running download stops.
     */
    public void onEventMainThread(PhoneStateEvent event) {
        if (event.phoneStateAction == PhoneStateEvent.PhoneStateAction.PHONE_CONNECTION_CHANGE) {
            // wifi自动停止和继续下载
            if (canDownload) {
                if (NetUtil.isWifi(DYApplication.getDYApplication())) {
                    beginDownload();
                } else {
                    stopAll();
                }
            }
        }
    }

    /**
     * Keeps the given list as the collection and rebuilds the id map from it.
     */
    private void initAlbumCollection(List<Album> albums) {
        this.albumList = albums;
        albumMap.clear();
        for (Album album : albums) {
            albumMap.put(album.getId(), album);
        }
    }

    private void initTrackCollection(List<Track> tracks) {
        this.trackList = tracks;
        trackMap.clear();
        for (Track track : tracks) {
            trackMap.put(track.getDataId(), track);
        }
    }

    public Track getTrackByID(long id) {
        return trackMap.get(id);
    }

    public Album getAlbumByID(long id) {
        return albumMap.get(id);
    }

    /**
     * Returns the first match in list order, so waiting tracks are taken in insertion order;
     * returns null if none matches.
     */
    private Track getTrackByStatusInCollection(int status) {

        Track track = null;
        for (Track t : trackList) {
            if (t.getDownloadStatus() == status) {
                track = t;
                break;
            }
        }
        return track;
    }

    /**
     * An album whose id is already present is not added again.
     */
    private void insertAlbumIntoCollection(Album album) {

        boolean isExist =  albumMap.containsKey(album.getId());
        if (!isExist) {

            Album cloneAlbum = ConfigMedia.cloneAlbum(album);
            albumList.add(cloneAlbum);
            albumMap.put(album.getId(), cloneAlbum);
        }
    }

    /**
     * Returns true when a track with that data id was already queued, in which case nothing is
     * added.
     */
    private boolean insertIntoCollection(Track track) {

        boolean isExist = trackMap.containsKey(track.getDataId());
        if (!isExist) {
            trackList.add(track);
            trackMap.put(track.getDataId(), track);
        }
        return isExist;
    }

    /**
     * Matches by data id, so a different Track object with the same id still removes the queued
     * entry from both the list and the map.
     */
    private void removeFromCollection(Track track) {
        Iterator<Track> iterator = trackList.iterator();
        while (iterator.hasNext()) {
            Track t = iterator.next();
            if (t.getDataId() == track.getDataId()) {
                trackMap.remove(t.getDataId());
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Runs on the handler's looper and posts each download message as an event on the default
     * EventBus.
     */
    class XMLYDownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XMLYDownloadEvent event;

            switch (msg.what) {

                case MSG_DOWNLOAD_BEGIN:
                    mProgressTime = System.currentTimeMillis();
                    event = new XMLYDownloadEvent();
                    event.action = XMLYDownloadEvent.Action.BEGIN;
                    EventBus.getDefault().post(event);
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    long currTime = System.currentTimeMillis();
                    // Progress events are posted at most once per 1100 ms: with the last at t=0, a
                    // callback at 900 ms is dropped and one at 1200 ms is posted.
                    if (currTime - mProgressTime > 1100) {
                        event = new XMLYDownloadEvent();
                        event.action = XMLYDownloadEvent.Action.PROGRESS;
                        EventBus.getDefault().post(event);
                        mProgressTime = currTime;
                    }
                    break;
                case MSG_DOWNLOAD_FINISH:
                    event = new XMLYDownloadEvent();
                    event.action = XMLYDownloadEvent.Action.FINISH;
                    EventBus.getDefault().post(event);
                    // Advancing here after each finish keeps the queue moving.
                    beginDownload();
                    break;
                case MSG_DOWNLOAD_ERROR:
                    event = new XMLYDownloadEvent();
                    event.action = XMLYDownloadEvent.Action.ERROR;
                    EventBus.getDefault().post(event);
                    beginDownload();
                    break;
                case MSG_DOWNLOAD_ADD:
                    event = new XMLYDownloadEvent();
                    event.action = XMLYDownloadEvent.Action.ADD;
                    EventBus.getDefault().post(event);
                    break;
                case MSG_DOWNLOAD_REMOVE:
                    event = new XMLYDownloadEvent();
                    event.action = XMLYDownloadEvent.Action.REMOVE;
                    EventBus.getDefault().post(event);
                    break;
                case MSG_DOWNLOAD_STATUS_CHANGE:
                    event = new XMLYDownloadEvent();
                    event.action = XMLYDownloadEvent.Action.CHANGE_STATUS;
                    EventBus.getDefault().post(event);
                    break;
                case MSG_LOAD_BEGIN:
                    onLoadBegin();
                    break;
                case MSG_LOAD_END:
                    // Set before onLoadEnd, so listeners that enqueue downloads from endLoad are
                    // accepted.
                    canDownload = true;
                    onLoadEnd();
                    break;

                default:
                    break;
            }
        }
    }
}
