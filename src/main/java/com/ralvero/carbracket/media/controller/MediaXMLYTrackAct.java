/*
 * Shows the tracks of one album in a list, taken either from offline storage or page by page from
 * a remote track loader, and starts playback through MediaService when a row is tapped. onCreate
 * reads the album and two flags from the intent. In local mode loadLocalTracks fills mTrackList
 * once from the database; otherwise addTrackListener registers a callback that appends each loaded
 * page, and scrolling near the end calls loadTracks for more. The adapter, the row click handlers
 * and updateRow all read mTrackList, and onDestroy unregisters the listener registered in
 * onCreate. Download and player events redraw visible rows through Holder.setup.
 */
package com.ralvero.carbracket.media.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.media.database.DateBaseXMLYDBManager;
import com.ralvero.carbracket.media.download.XMLYDownloadEvent;
import com.ralvero.carbracket.media.download.XMLYDownloadManager;
import com.ralvero.carbracket.media.download.XMLYFileUtils;
import com.ralvero.carbracket.media.iface.ITrackLoaderListener;
import com.ralvero.carbracket.media.model.Media;
import com.ralvero.carbracket.media.model.XMLYCommonTrackList;
import com.ralvero.carbracket.media.model.XMLYTrack;
import com.ralvero.carbracket.media.service.MediaService;
import com.ralvero.carbracket.media.util.ConfigMedia;
import com.ralvero.carbracket.media.util.MediaPlayerIconHelper;
import com.ralvero.carbracket.media.util.MediaSaveHelper;
import com.ralvero.carbracket.media.util.MediaUtil;
import com.ralvero.carbracket.media.util.SkewDrawableHelper;
import com.ralvero.carbracket.media.view.Focusedtrue4TV;
import com.ralvero.carbracket.media.widget.AlbumDownloadDialog;
import com.ralvero.carbracket.media.xmly.XMLYRetrieveModelHelper;
import com.ralvero.carbracket.overall.CBImageLoader;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ralvero.carbracket.widget.XListEmptyView;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.List;

public class MediaXMLYTrackAct extends BaseActivity {
    ListView listView;
    TrackAdapter trackAdapter;
    DataLoadingView data_loading_view;
    XListEmptyView xlist_empty_view;
    private View header;
    private Album album;
    /**
     * Stays null until the first load delivers tracks, and the adapter reports zero rows while it
     * is null.
     */
    private TrackList mTrackList = null;
    private ImageButton iv_right;
    private ImageButton iv_right2;
    private TextView tv_title;
    private Button tv_back;
    private ViewGroup rl_header;
    /**
     * Set from the intent. It selects offline data, the delete icon on rows and hidden download
     * button, and it stops scrolling from requesting more pages.
     */
    private boolean isLocal;
    /**
     * When true, going back just finishes this screen instead of opening MediaListPagerAct.
     */
    private boolean isSearch;
    /**
     * Kept in a field so removeListener can pass the same instance that addTrackListener
     * registered.
     */
    ITrackLoaderListener iTrackLoaderListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list_with_header);

        album = new Album();
        // The album is filled from the intent extras, and its id keys both the local database
        // query and the remote loader.
        ConfigMedia.setupAlbumWithBundle(getIntent(), album);


        isLocal = getIntent().getBooleanExtra("xmlylocal", false);
        isSearch = getIntent().getBooleanExtra("xmlysearch", false);

        trackAdapter = new TrackAdapter();

        header = LayoutInflater.from(this).inflate(R.layout.include_media_track_title, rl_header);

        ComUtil.initViews(header, this, onClickListener);


        tv_title.setText(album.getAlbumTitle());
        xlist_empty_view.setEmptyInfo(R.drawable.default_music);
        listView.setEmptyView(xlist_empty_view);
        listView.setAdapter(trackAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Sets the threshold for loading the next page. With 20 rows the threshold is
                    // 15, so a page is requested once the last visible position reaches 16 while
                    // the list sits idle.
                    int count = view.getCount();
                    if (count - 5 > 0) {
                        count = count - 5;
                    } else {
                        count = count - 1;
                    }
                    if (view.getLastVisiblePosition() > count && !isLocal) {
                        loadTracks();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The whole current list is handed to the player, so the tapped position indexes
                // into mTrackList exactly as the adapter does.
                XMLYCommonTrackList xmlyCommonTrackList = new XMLYCommonTrackList();
                xmlyCommonTrackList.setPlayList(mTrackList);
                // The player type is switched before playList so the list is played by the
                // matching player.
                MediaService.getInstance().changeMediaPlayer("xmly_player_type");
                MediaService.getInstance().playList(xmlyCommonTrackList, position);
                if (!isLocal) {
                    showToast("已添加到播放列表，等待缓冲");
                }
                // Records the album and whether its tracks are offline through MediaSaveHelper
                // after playback starts.
                MediaSaveHelper.getInstance().saveAlbum(album);
                MediaSaveHelper.getInstance().saveTrackLocal(isLocal);
            }
        });


        //读取离线数数据
        if (isLocal) {
            // Local albums cannot be downloaded again, so the download button is hidden but keeps
            // its space.
            iv_right2.setVisibility(View.INVISIBLE);
            loadLocalTracks();
        } else {
            addTrackListener();
        }
    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.xlist_empty_view:
                // Tapping the empty view asks the loader for tracks again, which is the retry the
                // first-page error toast asks for.
                loadTracks();
                break;
            case R.id.iv_right:
                ActGo(this, MediaPlayerMainAct.class, null);
                break;
            case R.id.iv_right2:
                if (!isLocal) {
                    AlbumDownloadDialog albumDownloadDialog = new AlbumDownloadDialog(this, album);
                    albumDownloadDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MediaPlayerIconHelper.getInstance().setupImageDrawable(iv_right);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared loader so it stops calling back into this finished activity.
        removeListener();
    }

    @Override
    public void onBackFinished() {
        if (isSearch) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // Tells the list pager which page to show: 2 for the offline list, 1 for the online
            // one.
            intent.putExtra("list_page", isLocal ? 2 : 1);
            ActGo(this, MediaListPagerAct.class, intent);
        }
    }

    @Override
    protected void ActGo(Activity activity, Class cls, Intent intent) {
        // Every ActGo from this screen also finishes it, so opening the player or the list pager
        // closes this track list.
        super.ActGo(activity, cls, intent);
        finish();

    }

    /**
     * Rebuilds mTrackList from scratch, so calling it again after a REMOVE event drops deleted
     * tracks. Each track gets its downloaded file path before the adapter is refreshed.
     */
    public void loadLocalTracks() {
        mTrackList = new TrackList();
        List<Track> tracks = DateBaseXMLYDBManager.getInstance().getLocalTrackList(album.getId());
        for (Track track : tracks) {
            track.setDownloadedSaveFilePath(XMLYFileUtils.getInstance().getDownloadedPath(track));
        }
        mTrackList.setTracks(tracks);

        trackAdapter.notifyDataSetChanged();
        data_loading_view.showDataLoadSuccess();

        setSelection(tracks);

    }

    /**
     * Scrolls to the track now playing, or to the top when none matches. A placeholder XMLYTrack
     * with an empty Track stands in when nothing is current, so getUUID can still be called. For
     * data ids 5, 7, 9 and a current UUID of "7", pos becomes 1; with duplicate ids the last match
     * wins.
     */
    public void setSelection(List<Track> tracks) {
        Media media = MediaService.getInstance().getCurrentMedia();
        if (media == null) {
            media = new XMLYTrack();
            ((XMLYTrack) media).setTrack(new Track());
        }

        int pos = 0;
        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            if (String.valueOf(track.getDataId()).equals(media.getUUID())) {
                pos = i;
            }
        }

        listView.setSelection(pos);
    }

    public void addTrackListener() {
        iTrackLoaderListener = new ITrackLoaderListener() {
            @Override
            public void onListenerAdded(List<Track> trackList, int page, boolean isLoading) {

                // Both onListenerAdded and endLoad append non-empty results. A first page that is
                // empty and still loading keeps the spinner showing.
                if (trackList.size() > 0) {
                    if (mTrackList == null) {
                        mTrackList = new TrackList();
                        // The incoming list is copied so that later appends go into this screen's
                        // own list rather than the one passed in.
                        mTrackList.setTracks(new ArrayList<>(trackList));
                    } else {
                        mTrackList.getTracks().addAll(trackList);
                    }
                    trackAdapter.notifyDataSetChanged();
                    // The loading view is switched off as soon as any page brings rows.
                    data_loading_view.showDataLoadSuccess();

                    setSelection(trackList);
                } else if (page == 1 && isLoading) {
                    data_loading_view.showDataLoading();
                }
            }

            @Override
            public void beginLoad(int page) {
                if (page == 1) {
                    data_loading_view.showDataLoading();
                }
            }

            @Override
            public void endLoad(int page, List<Track> trackList) {
                // Unlike onListenerAdded, endLoad hides the loading view even when the page is
                // empty, so an empty album stops showing the spinner.
                if (trackList.size() > 0) {
                    if (mTrackList == null) {
                        mTrackList = new TrackList();
                        mTrackList.setTracks(new ArrayList<>(trackList));
                    } else {
                        mTrackList.getTracks().addAll(trackList);
                    }
                    trackAdapter.notifyDataSetChanged();
                }
                data_loading_view.showDataLoadSuccess();

            }

            @Override
            public void errorLoad(int page, int code, String message) {
                // A first-page failure hides the spinner and asks the user to tap the screen,
                // which reaches loadTracks through the empty view. Later pages just show the
                // loader's message.
                if (page == 1) {
                    data_loading_view.showDataLoadSuccess();
                    showToast("网络质量不佳，请点击屏幕重试");
                } else {
                    showToast(message);
                }

            }
        };
        // Listeners are keyed by album id, so only pages for this album arrive here.
        XMLYRetrieveModelHelper.getInstance().addTrackListener(album.getId(), iTrackLoaderListener);
    }

    public void loadTracks() {
        // Each call asks the loader for the next page of this album; results arrive through the
        // listener, not as a return value.
        XMLYRetrieveModelHelper.getInstance().loadTrack(album.getId());
    }

    public void removeListener() {
        XMLYRetrieveModelHelper.getInstance().removeTrackListener(album.getId(), iTrackLoaderListener);
    }

    public void onEventMainThread(XMLYDownloadEvent event) {
        // Progress events are skipped, so rows are redrawn only when a download changes state
        // rather than on every progress tick.
        if (event.action != XMLYDownloadEvent.Action.PROGRESS) {
            if (!isLocal) {
                // Online rows are redrawn to switch between download, waiting and downloaded
                // icons.
                updateRow();
            } else {
                if (event.action == XMLYDownloadEvent.Action.REMOVE) {
                    // Offline lists only change when a track is removed, so only REMOVE reloads
                    // from the database.
                    loadLocalTracks();
                }
            }
        }
    }

    public void onEventMainThread(MediaControlEvent event) {
        // Start, stop and pause change which row is highlighted and which player icon shows, so
        // both are refreshed.
        if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_START
                || event.action == MediaControlEvent.COMMANDTYPE.PLAYER_STOP
                || event.action == MediaControlEvent.COMMANDTYPE.PLAYER_PAUSE) {
            MediaPlayerIconHelper.getInstance().setupImageDrawable(iv_right);
            updateRow();
        }

    }

    /**
     * Redraws only the row views on screen without rebinding the adapter. Child i minus first maps
     * to adapter position i; with first at 10 and 6 children, positions 10 to 15 are set up again.
     */
    public void updateRow() {
        if (listView == null || mTrackList == null)
            return;
        // Returns early until the list exists and the first tracks have arrived.
        int first = listView.getFirstVisiblePosition();
        for (int i = first; i < listView.getChildCount() + first; i++) {
            View v = listView.getChildAt(i - first);
            Holder holder = (Holder) v.getTag();
            holder.setup(mTrackList.getTracks().get(i), i, isLocal);
        }
    }

    class TrackAdapter extends BaseAdapter {
        /**
         * Shared by all rows to draw the skewed cover; its size comes from the two dimensions read
         * once when the adapter is created.
         */
        SkewDrawableHelper skewCoverHelper = new SkewDrawableHelper();
        int skewWidth = (int) DYApplication.getDYApplication().getResources().getDimension(R.dimen.media_list_item_skew_drawable_width);
        int skewHeight = (int) DYApplication.getDYApplication().getResources().getDimension(R.dimen.common_phone_item_height);

        CBImageLoader.CBLoadingListener loadingListener = new CBImageLoader.CBLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The skewed drawable is applied only after the cover bitmap has loaded, onto the
                // ImageView the loader was given.
                skewCoverHelper.setupSkewDrawable((ImageView) view, loadedImage, skewWidth, skewHeight);
            }
        };


        @Override
        public int getCount() {
            return mTrackList != null ? mTrackList.getTracks().size() : 0;
        }

        @Override
        public Track getItem(int position) {
            return mTrackList.getTracks().get(position);
        }

        @Override
        public long getItemId(int position) {
            // All rows report the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder = null;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_track_list, null);
                holder = new Holder();
                ComUtil.initViews(view, holder, null);
                // The status button listener is fixed when a row is inflated, which works because
                // isLocal is set in onCreate and never changes afterwards.
                holder.ivStatus.setOnClickListener(isLocal ? onDelClickListener : onDownloadClickListener);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            Track track = getItem(position);
            holder.setup(track, position, isLocal);

            // A cover load is started on each bind, including for recycled rows, so a reused row
            // gets the new track's cover.
            CBImageLoader.getInstance().loadImage(track.getCoverUrlMiddle(), holder.iv_skew_cover, null, loadingListener);
            return view;
        }

        View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tag is the row position stored by Holder.setup. A bad tag or an index
                    // outside mTrackList is caught and only logged.
                    int pos = (int) v.getTag();
                    Track track = mTrackList.getTracks().get(pos);
                    boolean isPlay = MediaService.getInstance().isPlaying()
                            && String.valueOf(track.getDataId()).equals(MediaService.getInstance().getCurrentMedia().getUUID());
                    // Nothing is queued for the track currently playing or for one the download
                    // manager already holds.
                    if (!isPlay && XMLYDownloadManager.getInstance().getTrackByID(track.getDataId()) == null) {

                        // The track's album is stamped with this album's id before it is queued
                        // together with the album.
                        track.getAlbum().setAlbumId(album.getId());
                        XMLYDownloadManager.getInstance().addToDownload(album, track);
                    }
                } catch (Exception e) {
                    LoggerUtil.ex(e);
                }

            }
        };

        View.OnClickListener onDelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int pos = (int) v.getTag();
                    // Removes the track through the download manager; the list itself reloads only
                    // when the REMOVE event arrives.
                    Track track = mTrackList.getTracks().get(pos);
                    XMLYDownloadManager.getInstance().deleteTrack(track);
                } catch (Exception e) {
                    LoggerUtil.ex(e);
                }
            }
        };
    }

    /**
     * Holds one row's widgets. setup redraws the whole row from a track, so the same holder is
     * reused for any position.
     */
    static class Holder {
        ImageView iv_skew_cover;
        ImageView ivStatus;
        Focusedtrue4TV tvName;
        TextView tvCount;
        TextView tvTime;
        TextView tvSp;

        int nor_color;
        int play_color;

        static final int drawableTimeNor = R.drawable.icon_musiclist_timelast_nor;
        static final int drawableTimeSel = R.drawable.icon_musiclist_timelast_playing;
        static final int drawableEarNor = R.drawable.icon_musiclist_earphone2_nor;
        static final int drawableEarSel = R.drawable.icon_musiclist_earphone2_playing;

        public void setup(Track track, int pos, boolean isLocal) {
            // Both colours are looked up again on every setup call.
            nor_color = DYApplication.getDYApplication().getResources().getColor(R.color.white);
            play_color = DYApplication.getDYApplication().getResources().getColor(R.color.color_yellow_text);
            tvName.setText(track.getTrackTitle());
            tvSp.setText("By " + track.getAnnouncer().getNickname());
            tvCount.setText(XMLYRetrieveModelHelper.getInstance().getFormatPlayCount(track.getPlayCount()));
            tvTime.setText(MediaUtil.getFormatDuration(track.getDuration()));

            // Stores the position on the status button so the click listeners can find the track
            // in mTrackList.
            ivStatus.setTag(pos);

            // 判断是否正在播放
            boolean isPlay = MediaService.getInstance().isPlaying() &&
                    String.valueOf(track.getDataId()).equals(MediaService.getInstance().getCurrentMedia().getUUID());

            // A playing row gets yellow text, playing icons and a scrolling marquee name, while
            // every other row gets white text and an ellipsised name.
            if (isPlay) {

                tvTime.setTextColor(play_color);
                tvTime.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableTimeSel, 0, 0, 0);

                tvName.setTextColor(play_color);
                tvCount.setTextColor(play_color);
                tvCount.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableEarSel, 0, 0, 0);
                tvSp.setTextColor(play_color);

                ivStatus.setImageResource(R.drawable.icon_musiclist_playing);

                tvName.setIsFocuses(true);
                tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {

                tvTime.setTextColor(nor_color);
                tvTime.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableTimeNor, 0, 0, 0);
                tvName.setTextColor(nor_color);
                tvCount.setTextColor(nor_color);
                tvCount.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableEarNor, 0, 0, 0);
                tvSp.setTextColor(nor_color);
                tvName.setIsFocuses(false);
                tvName.setEllipsize(TextUtils.TruncateAt.END);

                // Icon precedence for rows not playing: local rows always show delete, then
                // downloaded, then waiting if the manager has the track queued, otherwise
                // download.
                boolean isDownloaded = XMLYFileUtils.getInstance().getDownloadStatus(track);
                if (isLocal) {
                    ivStatus.setImageResource(R.drawable.icon_music_delete);
                } else if (isDownloaded) {
                    // The downloaded file path is saved on the track while its row is drawn.
                    track.setDownloadedSaveFilePath(XMLYFileUtils.getInstance().getDownloadedPath(track));
                    ivStatus.setImageResource(R.drawable.icon_music_downloaded);
                } else {
                    //显示下载和已经加入等待下载列表的icon区别
                    ivStatus.setImageResource(XMLYDownloadManager.getInstance().getTrackByID(track.getDataId()) == null
                            ? R.drawable.icon_music_download
                            : R.drawable.icon_music_waitingdl);
                }
            }
        }
    }

}
