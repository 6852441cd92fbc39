/*
 * Lists the downloaded albums that still hold at least one track, taken from the download
 * manager's album list, and offers a header row that opens the download screen while any track is
 * in the download manager's track list. A database listener registered in initViews and removed in
 * onDestroyView rebuilds the list when a load ends, and FINISH or REMOVE download events rebuild
 * it again. The album list, the adapter, the row clicks and updateRow all read the same
 * mAlbumList, so it must be refreshed before the adapter is notified. Tapping a row opens the
 * track screen in local mode, and a row's right icon deletes all of that album's local tracks.
 */
package com.ralvero.carbracket.media.controller;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.media.database.DateBaseXMLYDBManager;
import com.ralvero.carbracket.media.download.XMLYDownloadEvent;
import com.ralvero.carbracket.media.download.XMLYDownloadManager;
import com.ralvero.carbracket.media.iface.IDBLoaderListener;
import com.ralvero.carbracket.media.util.ConfigMedia;
import com.ralvero.carbracket.media.util.SkewDrawableHelper;
import com.ralvero.carbracket.overall.CBImageLoader;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ralvero.carbracket.widget.XListEmptyView;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.List;

public class MediaXMLYOfflineFragment extends BaseFragment {
    /**
     * Inflated once in initViews; setupHeader adds and removes this same instance from the list.
     */
    View groupHeader;
    ListView listView;
    DataLoadingView data_loading_view;
    XListEmptyView xlist_empty_view;
    OfflineAlbumAdapter albumAdapter;
    ImageView icon_right;
    TextView tvKey;
    IDBLoaderListener idbLoaderListener;

    /**
     * Filled in place by setupAlbumList and never reassigned, so the adapter and listeners always
     * see the current contents.
     */
    private List<Album> mAlbumList = new ArrayList<Album>();

    @Override
    public void onVoiceClick() {
    }

    @Override
    public void onVoiceControlEvent(VoiceControlEvent event) {
    }

    @Override
    public String getTagName() {
        return getClass().getSimpleName();
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_media_list;
    }

    @Override
    public void initViews() {
        albumAdapter = new OfflineAlbumAdapter();

        groupHeader = LayoutInflater.from(getActivity()).inflate(R.layout.media_list_header, null);
        groupHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActSkip.go(getActivity(), MediaXMLYDownLoadAct.class);
            }
        });//增加下载按钮
        icon_right = (ImageView) groupHeader.findViewById(R.id.icon_right);
        icon_right.setVisibility(View.VISIBLE);
        tvKey = (TextView) groupHeader.findViewById(R.id.tvKey);
        tvKey.setText("正在下载");
        tvKey.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_music_download, 0, 0, 0);

        xlist_empty_view.setEmptyInfo(R.drawable.default_music);
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header rows, so the header count is subtracted: with the header
                // shown, tapping position 2 opens album index 1.
                Album album = mAlbumList.get(position - listView.getHeaderViewsCount());
                Intent intent = new Intent();
                intent.putExtra("xmlylocal", true);
                ConfigMedia.setupBundleWithAlbum(intent, album);
                ActSkip.go(getActivity(), MediaXMLYTrackAct.class, intent);
            }
        });

        // endLoad rebuilds mAlbumList before notifying the adapter, because the adapter reads that
        // list directly.
        idbLoaderListener = new IDBLoaderListener() {
            @Override
            public void beginLoad() {
                data_loading_view.showDataLoading();
            }

            @Override
            public void endLoad() {
                setupAlbumList();
                albumAdapter.notifyDataSetChanged();
                data_loading_view.showDataLoadSuccess();
            }
        };
        // Each call registers a new listener instance; onDestroyView removes the one stored in
        // idbLoaderListener.
        XMLYDownloadManager.getInstance().addDBListener(idbLoaderListener);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, because the download queue may have changed while the fragment was
        // not showing.
        setupHeader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        XMLYDownloadManager.getInstance().removeDBListener(idbLoaderListener);
    }

    @Override
    public void OnClick_my(View v) {
    }

    /**
     * The header is shown only while the track list is non-empty, and the header-count checks keep
     * it from being added twice or removed when absent. The empty view is hidden whenever the
     * header shows; otherwise it appears only when the adapter has no albums.
     */
    public void setupHeader() {
        if (XMLYDownloadManager.getInstance().getTrackList().size() > 0) {
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(groupHeader);
            }
            xlist_empty_view.setVisibility(View.GONE);
        } else {
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(groupHeader);
            }
            if (albumAdapter.getCount() == 0) {
                xlist_empty_view.setVisibility(View.VISIBLE);
            } else {
                xlist_empty_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Albums whose track count is zero are dropped: three albums with counts 2, 0 and 5 give two
     * rows. The filtered list is built first and then copied into mAlbumList, so the list object
     * itself stays the same.
     */
    public void setupAlbumList() {
        List<Album> list = new ArrayList<Album>();
        for (Album album : XMLYDownloadManager.getInstance().getAlbumList()) {
            if (album.getIncludeTrackCount() > 0) {
                list.add(album);
            }
        }
        mAlbumList.clear();
        mAlbumList.addAll(list);
    }

    /**
     * 处理下载model通知并更新.
     */
    public void onEventMainThread(XMLYDownloadEvent event) {
        // Only FINISH and REMOVE change which albums or track counts are stored; other actions are
        // ignored.
        if (event.action == XMLYDownloadEvent.Action.FINISH || event.action == XMLYDownloadEvent.Action.REMOVE) {
            setupAlbumList();
            // The adapter is created in initViews, so an event that arrives earlier finds it null.
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
            setupHeader();
        }
    }

    /**
     * Rebinds the text of the visible rows in place without notifyDataSetChanged; cover images are
     * not reloaded.
     */
    public void updateRow() {
        if (listView == null || mAlbumList == null) {
            return;
        }
        int firstPos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        // Child views are indexed from zero while album positions start at firstPos; with firstPos
        // 3 and 4 children, children 0..3 map to albums 3..6. The header rows come first and are
        // skipped: with the header shown at the top, firstPos is -1 and child 0 is the header.
        for (int i = firstPos; i < listView.getChildCount() + firstPos; i++) {
            if (i < 0) {
                continue;
            }
            View vRow = listView.getChildAt(i - firstPos);
            Holder holder = (Holder) vRow.getTag();
            holder.setup(mAlbumList.get(i));
        }
    }

    /**
     * setup sets only the text fields; the cover is loaded separately in getView.
     */
    static class Holder {
        TextView tvName, tvSp, tvCount;
        ImageView iv_skew_cover;

        ImageView icon_right;

        public void setup(Album album) {
            tvName.setText(album.getAlbumTitle());
            tvSp.setText(album.getAlbumIntro());
            tvCount.setText("(" + album.getIncludeTrackCount() + "集" + ")");
        }
    }

    class OfflineAlbumAdapter extends BaseAdapter {
        SkewDrawableHelper skewCoverHelper = new SkewDrawableHelper();
        /**
         * getDimension returns pixels as a float, truncated here; both sizes are read once per
         * adapter.
         */
        int skewWidth = (int) DYApplication.getDYApplication().getResources().getDimension(R.dimen.media_list_item_skew_drawable_width);
        int skewHeight = (int) DYApplication.getDYApplication().getResources().getDimension(R.dimen.common_phone_item_height);
        /**
         * Shared by every row; it applies the skew drawable to whichever view the bitmap was
         * loaded into.
         */
        CBImageLoader.CBLoadingListener loadingListener = new CBImageLoader.CBLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                skewCoverHelper.setupSkewDrawable((ImageView) view, loadedImage, skewWidth, skewHeight);
            }
        };

        View.OnClickListener onAlbumDelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is reset to the bound position on each getView, so a recycled row
                // deletes its current album. Adapter positions exclude headers, so no offset is
                // needed.
                Integer pos = (Integer) v.getTag();
                Album album = mAlbumList.get(pos);
                // Looks up every locally stored track for the album by its id and passes them all
                // to deleteTracks.
                XMLYDownloadManager.getInstance().deleteTracks(DateBaseXMLYDBManager.getInstance().
                        getLocalTrackList(album.getId()), true);
            }
        };

        @Override
        public int getCount() {
            return mAlbumList != null ? mAlbumList.size() : 0;
        }

        @Override
        public Album getItem(int position) {
            return mAlbumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row gets its holder and delete listener once; recycled rows keep both and only
            // rebind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_media_album_offline_list, null);
                holder = new Holder();
                // The holder's view fields are used right after, so this call is relied on to fill
                // them from the inflated row.
                ComUtil.initViews(convertView, holder, null);
                convertView.setTag(holder);

                holder.icon_right.setOnClickListener(onAlbumDelClickListener);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Album album = getItem(position);

            holder.icon_right.setTag(position);
            holder.setup(album);
            CBImageLoader.getInstance().loadImage(album.getCoverUrlMiddle(), holder.iv_skew_cover, null, loadingListener);
            return convertView;
        }
    }
}
