/*
 * Lists the albums of one category page by page, adding each page as the user scrolls near the
 * end. loadAlbum is the only path that requests data. It keeps at most one request in flight, asks
 * XMLYRetrieveModelHelper for page mPageId of mCategoryId, and on success stores or appends the
 * albums and moves to the next page. The header opens a category dialog, and the chosen category
 * goes through changeCategory, which resets the page and the list before loading again. The
 * adapter reads mAlbumList on every call, so changes to the list appear after
 * notifyDataSetChanged.
 */
package com.ralvero.carbracket.media.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.media.util.ConfigMedia;
import com.ralvero.carbracket.media.util.SkewDrawableHelper;
import com.ralvero.carbracket.media.widget.OnlineGroupGridViewDialog;
import com.ralvero.carbracket.media.xmly.XMLYRetrieveModelHelper;
import com.ralvero.carbracket.overall.CBImageLoader;
import com.ralvero.carbracket.overall.IBundleCarrier;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ralvero.carbracket.widget.XListEmptyView;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.Map;

public class MediaXMLYAlbumFragment extends BaseFragment {

	DataLoadingView data_loading_view;
	AlbumAdapter albumAdapter;

	TextView tvKey;

	View groupHeader;

	XListEmptyView xlist_empty_view;
	ListView listView;

	/**
	 * Holds every album loaded so far for the current category. It is null before the first page
	 * arrives and after a category change, and its total page count comes from the first page
	 * stored.
	 */
	private AlbumList mAlbumList = null;
	private long mCategoryId;
	private String mCategoryName;
	/**
	 * True while a request is out; loadAlbum returns early while it is set, so scrolling cannot
	 * start overlapping requests.
	 */
	private boolean mLoading = false;
	/**
	 * Next page to request, starting at 1; it grows only when a non-empty page for the current
	 * category is stored.
	 */
	private int mPageId = 1;

	@Override
	public String getTagName() {
		return MediaXMLYAlbumFragment.this.getClass().getSimpleName();
	}

	@Override
	public int layoutResId() {
		return R.layout.activity_media_list;
	}

	@Override
	public void initViews() {
		groupHeader = LayoutInflater.from(getActivity()).inflate(R.layout.media_list_header, null);
		groupHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IBundleCarrier bundleCarrier = new IBundleCarrier() {
					@Override
					public void onConduct(Bundle bundle) {
						// -1 is the fallback when the bundle has no category id, and
						// changeCategory ignores -1.
						long categoryId = bundle.getLong("categoryid", -1);
						String categoryName = bundle.getString("categoryname", "界面分类");
						changeCategory(categoryId, categoryName);
					}
				};
				OnlineGroupGridViewDialog onlineGroupGridViewDialog = new OnlineGroupGridViewDialog(getActivity(), mCategoryId, bundleCarrier);
				onlineGroupGridViewDialog.show();
			}
		});
		tvKey = (TextView) groupHeader.findViewById(R.id.tvKey);
		tvKey.setText("当前节目单：热门");

		xlist_empty_view.setEmptyInfo(R.drawable.default_music);
		listView.setEmptyView(xlist_empty_view);
		listView.addHeaderView(groupHeader);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					int count = view.getCount();
					// Sets the trigger point five rows before the end, or one row before it when
					// the list is short. For example, 20 rows (header included) gives 15, so
					// loading starts once row 16 or later is visible; 3 rows gives 2.
					if (count - 5 > 0) {
						count = count - 5;
					} else {
						count = count - 1;
					}
					if (view.getLastVisiblePosition() > count) {
						// Before the first page there is no page count, so loading is allowed.
						// Afterwards it stops once mPageId passes the total; with 3 pages, the
						// fourth request is never made.
						if (mAlbumList == null || mPageId <= mAlbumList.getTotalPage()) {
							loadAlbum();
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header view takes list position 0, so the album index is the position minus
				// one.
				Album album = mAlbumList.getAlbums().get(position - 1);
				Intent intent = new Intent();
				ConfigMedia.setupBundleWithAlbum(intent, album);
				ActSkip.go(getActivity(), MediaXMLYTrackAct.class, intent);
			}
		});
	}

	@Override
	public void initData() {
		albumAdapter = new AlbumAdapter();
		listView.setLayoutAnimation(getListAnim());
		listView.setAdapter(albumAdapter);
		loadAlbum();
	}

	public void changeCategory(long categoryId, String name) {
		// Picking the current category again, or a choice without an id, leaves the list as it is.
		if (categoryId == -1 || (categoryId == mCategoryId)) {
			return;
		}
		mCategoryId = categoryId;
		mCategoryName = name;
		tvKey.setText("当前节目单：" + name);
		mPageId = 1;
		// The old category's list is dropped, so the new first page becomes the list and brings its
		// own page count; the adapter reads mAlbumList anew each time.
		mAlbumList = null;
		albumAdapter.notifyDataSetChanged();
		loadAlbum();
	}

	@Override
	public void onVoiceClick() {

	}

	@Override
	public void onVoiceControlEvent(VoiceControlEvent event) {

	}

	public void loadAlbum() {
		if (mLoading) {
			return;
		}
		mLoading = true;
		// Only the first page shows the full loading view; later pages load quietly while the user
		// scrolls.
		if (mPageId == 1) {
			data_loading_view.showDataLoading();
		}
		// A category picked while this request runs is loaded once its answer is in.
		final long categoryId = mCategoryId;
		IDataCallBack<AlbumList> iDataCallBack = new IDataCallBack<AlbumList>() {
			@Override
			public void onSuccess(AlbumList albumList) {
				// Answers that are empty or belong to a category other than the current one are
				// dropped without moving to the next page, so a reply that lands after a category
				// change cannot mix into the new list.
				if (albumList != null && albumList.getAlbums() != null
						&& albumList.getAlbums().size() != 0 && albumList.getCategoryId() == mCategoryId) {
					mPageId++;
					if (mAlbumList == null) {
						mAlbumList = albumList;
					} else {
						mAlbumList.getAlbums().addAll(albumList.getAlbums());
					}
					albumAdapter.notifyDataSetChanged();
				}
				data_loading_view.showDataLoadSuccess();
				mLoading = false;
				// After mLoading is cleared, a category change made during the request is loaded
				// now, since loadAlbum returned early for it.
				if (categoryId != mCategoryId) {
					loadAlbum();
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				// mPageId is unchanged on error, so a retry fetches the same page. On the first
				// page the loading view is hidden, which leaves the empty view to be tapped; the
				// tap calls loadAlbum through OnClick_my.
				if (mPageId == 1) {
					data_loading_view.showDataLoadSuccess();
					showToast("网络质量不佳，请点击屏幕重试");
				} else {
					showToast(message);
				}
				mLoading = false;
				if (categoryId != mCategoryId) {
					loadAlbum();
				}
			}
		};
		// The request map is built from the category and page current at the moment of the call.
		Map<String, String> map = XMLYRetrieveModelHelper.getInstance().getAlbumsRequestMap(mCategoryId, null, mPageId);
		XMLYRetrieveModelHelper.getInstance().getAlbums(map, iDataCallBack);
	}

	@Override
	public void OnClick_my(View v) {
		if (v == xlist_empty_view) {
			loadAlbum();
		}
	}

	static class Holder {
		ImageView iv_skew_cover;
		TextView tvName;
		TextView tvSp;
		TextView tvCount;
		TextView tvPlay;

		public void setup(final Album album) {
			tvName.setText(album.getAlbumTitle());
			tvSp.setText(album.getAlbumIntro());
			tvPlay.setText(XMLYRetrieveModelHelper.getInstance().getFormatPlayCount(album.getPlayCount()));
			// Shows the track count followed by the episode suffix.
			tvCount.setText(album.getIncludeTrackCount() + "集");
		}
	}

	class AlbumAdapter extends BaseAdapter {

		/**
		 * Each cover image goes through the skew helper once loaded, sized by the item skew width
		 * and item height dimensions.
		 */
		SkewDrawableHelper skewCoverHelper = new SkewDrawableHelper();
		int skewWidth = (int) DYApplication.getDYApplication().getResources().getDimension(R.dimen.media_list_item_skew_drawable_width);
		int skewHeight = (int) DYApplication.getDYApplication().getResources().getDimension(R.dimen.common_phone_item_height);

		CBImageLoader.CBLoadingListener loadingListener = new CBImageLoader.CBLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				skewCoverHelper.setupSkewDrawable((ImageView) view, loadedImage, skewWidth, skewHeight);
			}
		};


		@Override
		public int getCount() {
			return mAlbumList != null ? mAlbumList.getAlbums().size() : 0;
		}

		@Override
		public Album getItem(int position) {
			// Valid only when getCount is above zero, since mAlbumList is read here without a null
			// check.
			return mAlbumList.getAlbums().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are reused: a row is inflated and its Holder attached only when no recycled
			// view is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_album_list, null);
				holder = new Holder();
				ComUtil.initViews(convertView, holder, null);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Album album = getItem(position);
			holder.setup(album);
			CBImageLoader.getInstance().loadImage(album.getCoverUrlMiddle(), holder.iv_skew_cover, null, loadingListener);
			return convertView;
		}
	}
}
