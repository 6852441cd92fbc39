/*
 * Lists the music files reported by MusicManager, each with a skewed cover thumbnail, and tapping
 * a row plays that song through the local player of the media service. While local playback runs,
 * a handler loop redraws the visible rows once a second. This gives the playing song a highlight
 * color and a countdown of its remaining time. onResume starts the loop and scrolls to the current
 * song, while onPause and onDestroyView stop it. Player events start or stop the loop, and a
 * finished media scan reloads the list.
 */
package com.ralvero.carbracket.media.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.media.local.MusicManager;
import com.ralvero.carbracket.media.model.Media;
import com.ralvero.carbracket.media.model.Song;
import com.ralvero.carbracket.media.util.MediaLocalCoverLoader;
import com.ralvero.carbracket.media.util.MediaUtil;
import com.ralvero.carbracket.media.util.SkewDrawableHelper;
import com.ralvero.carbracket.overall.CBImageLoader;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ralvero.carbracket.widget.XListEmptyView;

import java.util.ArrayList;
import java.util.List;

public class MediaLocalSongsFragment extends BaseFragment {

    /**
     * The loader is set up with one thread and LIFO order, so the cover requested most recently,
     * usually for a row just scrolled into view, is loaded first.
     */
    MediaLocalCoverLoader mediaLocalCoverLoader;
    XListEmptyView xlist_empty_view;
    DataLoadingView data_loading_view;

    ListView listView;
    SongAdapter adapter;

    /**
     * The adapter, play() and updateRow() all index this one list by list position, so its order
     * must match the rows on screen.
     */
    List<Song> songs;
    /**
     * The Handler binds to the looper of the thread that creates the fragment, so
     * autoUpdateRunnable runs on that thread and may touch views.
     */
    Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        beginAutoUpdateTime();
        setSelection();
    }
    @Override
    public void onPause() {
        super.onPause();
        stopAutoUpdateTime();
    }

    public void setSelection() {
        Media media = com.ralvero.carbracket.media.service.MediaService.getInstance().getCurrentMedia();
        if(media instanceof Song) {
            int pos = 0;
            // This is a linear scan where the last matching UUID wins. If no song matches, pos
            // stays 0 and the list jumps to the top. For example, a current song at index 7 calls
            // setSelection(7). Media that is not a Song leaves the scroll position alone.
            for(int i=0; i<songs.size(); i++) {
                Song song = songs.get(i);
                if(song.getUUID().equals(media.getUUID())) {
                    pos = i;
                }
            }
            listView.setSelection(pos);
        }
    }
    @Override
    public void onVoiceClick() {

    }

    @Override
    public void onVoiceControlEvent(VoiceControlEvent event) {

    }

    @Override
    public String getTagName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_media_list;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        mediaLocalCoverLoader = MediaLocalCoverLoader.getInstance(1, MediaLocalCoverLoader.Type.LIFO);
        songs = new ArrayList<>();
        adapter = new SongAdapter();
        xlist_empty_view.setEmptyInfo(R.drawable.default_music);
        // The list swaps in the empty view whenever the adapter count is 0, for example before the
        // first scan finds any files.
        listView.setEmptyView(xlist_empty_view);
        listView.setLayoutAnimation(getListAnim());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        // The song list is filled synchronously from MusicManager, so loading is marked finished
        // right after it.
        setupSongs();
        data_loading_view.showDataLoadSuccess();
        // Only when the Bluetooth controller device is connected is a down-key event queued for
        // 500 ms later.
        if(getBluetoothService() != null && getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER)) {
            InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN, 500L);
        }
    }

    @Override
    public void OnClick_my(View view) {

    }

    public void onEventMainThread(MediaControlEvent event) {
        LoggerUtil.w("mediaList", "" + event.action);
        // Start begins the refresh loop and stop or pause end it. A finished scan reloads the song
        // list.
        if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_START) {
            beginAutoUpdateTime();
        } else if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_STOP) {
            stopAutoUpdateTime();
        } else if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_PAUSE) {
            stopAutoUpdateTime();
        } else if(event.action == MediaControlEvent.COMMANDTYPE.SCAN_FINISH) {
            setupSongs();
        }
    }

    private void play(int pos) {
        // The player type is switched before play is called, so that the song goes to the local
        // player. This same string is what beginAutoUpdateTime checks for.
        com.ralvero.carbracket.media.service.MediaService.getInstance().changeMediaPlayer("local_player_type");
        com.ralvero.carbracket.media.service.MediaService.getInstance().play(songs.get(pos));
    }
    public void setupSongs() {
        // The list is refilled in place rather than replaced, because the adapter reads this same
        // list object.
        songs.clear();
        songs.addAll(MusicManager.getInstance().getMusicFiles());
        adapter.notifyDataSetChanged();
    }

    public void beginAutoUpdateTime() {
        // The loop is posted only when the local player is the active type and it is playing.
        // Otherwise the rows keep showing full durations.
        if("local_player_type".equals(com.ralvero.carbracket.media.service.MediaService.getInstance().getMediaPlayerType())
                && com.ralvero.carbracket.media.service.MediaService.getInstance().isPlaying()) {
            handler.post(autoUpdateRunnable);
        }
     }
    public void stopAutoUpdateTime() {
        // This removes every pending post of the runnable, which ends the loop, since the loop
        // lives only in the handler queue.
        handler.removeCallbacks(autoUpdateRunnable);
    }

    Runnable autoUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateRow();
            // The runnable reposts itself, so it repeats every second until stopAutoUpdateTime
            // removes it.
            handler.postDelayed(this, 1000);
        }
    };
    public void updateRow() {
        if(adapter == null || listView == null) {
            return;
        }

        int firstVisiblePos = listView.getFirstVisiblePosition();
        // Child views are indexed from the first visible row: with firstVisiblePos 10 and 5
        // children, song positions 10..14 map to children 0..4. Each row is rebound through its
        // Holder without calling notifyDataSetChanged.
        for(int i=firstVisiblePos; i<listView.getChildCount()+firstVisiblePos; i++) {
            View v = listView.getChildAt(i-firstVisiblePos);
            Holder holder = (Holder) v.getTag();
            holder.setup(songs.get(i));
        }
    }

    @Override
    public void onDestroyView() {
        stopAutoUpdateTime();
        // The loader is shut down before the view goes away, after the refresh loop has been
        // stopped.
        MediaLocalCoverLoader.getInstance().shutdown();
        super.onDestroyView();
    }

    static class Holder {
        TextView tvName;
        TextView tvSp;
        ImageView ivPlay;
        ImageView iv_skew_cover;
        TextView tvTime;
        int play_color;
        int nor_color;
        public void setup(Song song) {
            // The two colors are looked up again on every bind, which happens once a second for
            // each visible row while the loop runs.
            nor_color = DYApplication.getDYApplication().getResources().getColor(R.color.white);
            play_color = DYApplication.getDYApplication().getResources().getColor(R.color.color_yellow_text);
            tvName.setText(song.getTitle());
            tvSp.setText(song.getSinger());
            // A row is highlighted only while the service is playing and the current media has
            // this song's UUID.
            boolean isPlayingSong = com.ralvero.carbracket.media.service.MediaService.getInstance().isPlaying()
                    && com.ralvero.carbracket.media.service.MediaService.getInstance().getCurrentMedia().getUUID().equals(song.getUUID());
            if(isPlayingSong) {
                tvTime.setTextColor(play_color);
                tvName.setTextColor(play_color);
                tvSp.setTextColor(play_color);
                // Duration and position are in milliseconds, and the value is divided to get
                // seconds. For example, 240000 minus 90000 gives 150 seconds, which is formatted
                // with a leading minus to show the time left.
                tvTime.setText("-"+MediaUtil.getFormatDuration((song.getDuration()-com.ralvero.carbracket.media.service.MediaService.getInstance().getCurrentPosition())/1000));
            } else {
                tvTime.setTextColor(nor_color);
                tvName.setTextColor(nor_color);
                tvSp.setTextColor(nor_color);
                // A row that is not playing shows the song's full length in seconds.
                tvTime.setText(MediaUtil.getFormatDuration(song.getDuration() / 1000));
            }

        }
    }

    class SongAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            // No item or id is returned here. The click handler works from the position alone, so
            // this does not affect playback.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The adapter holds one skew helper and one fixed skew size. Every row's placeholder and
         * loaded cover are drawn with the same width and height.
         */
        SkewDrawableHelper skewCoverHelper = new SkewDrawableHelper();
        int skewWidth = (int) DYApplication.getDYApplication().getResources().getDimension(R.dimen.media_list_item_skew_drawable_width);
        int skewHeight = (int) DYApplication.getDYApplication().getResources().getDimension(R.dimen.common_phone_item_height);
        CBImageLoader.CBLoadingListener loadingListener = new CBImageLoader.CBLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // When a cover bitmap finishes loading, it is turned into a skewed drawable on the
                // row's ImageView at the adapter's fixed size.
                skewCoverHelper.setupSkewDrawable((ImageView) view, loadedImage, skewWidth, skewHeight);
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A row is inflated once, and its Holder is kept in the view tag so that recycled rows
            // reuse the same bound views. The play icon starts hidden.
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_local_list, null);
                holder = new Holder();
                ComUtil.initViews(convertView, holder, null);
                holder.ivPlay.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (Holder)convertView.getTag();
            }

            Song song = songs.get(position);
            holder.setup(song);
            // The default skewed drawable acts as a placeholder until the cover loads. The
            // listener then replaces it with a skewed version of the bitmap.
            mediaLocalCoverLoader.loadImage(song.getFileURI(), holder.iv_skew_cover, skewCoverHelper.getDefaultSkewDrawable(skewWidth, skewHeight), loadingListener);
            return convertView;
        }
    }

}
