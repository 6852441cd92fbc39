/*
 * Shows the download manager's track list in two modes. In normal mode, a row's status icon asks
 * XMLYDownloadManager to change that track's download state. In edit mode, the icon checks or
 * unchecks the track in mCheckMap, and the pause, download and delete buttons send all checked
 * tracks to the manager in one call, then leave edit mode. XMLYDownloadEvent messages drive the
 * redraw: add, finish and remove rebuild the list through the adapter, while any other action
 * rewrites only the visible rows in place. Each navigation through ActGo also finishes this
 * activity.
 */
package com.ralvero.carbracket.media.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.media.database.DataBaseXMLYTrackList;
import com.ralvero.carbracket.media.download.XMLYDownloadEvent;
import com.ralvero.carbracket.media.download.XMLYDownloadManager;
import com.ralvero.carbracket.media.download.XMLYFileUtils;
import com.ralvero.carbracket.media.util.MediaPlayerIconHelper;
import com.ralvero.carbracket.media.util.MediaUtil;
import com.ralvero.carbracket.media.util.SkewDrawableHelper;
import com.ralvero.carbracket.media.xmly.XMLYRetrieveModelHelper;
import com.ralvero.carbracket.overall.CBImageLoader;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ralvero.carbracket.widget.XListEmptyView;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaXMLYDownLoadAct extends BaseActivity {
	DataLoadingView data_loading_view;
	private ViewGroup rl_header;
	private View header;

	TrackAdapter trackAdapter;

	XListEmptyView xlist_empty_view;
	ListView listView;

	private List<Track> mTrackList = null;
	/**
	 * Selected tracks keyed by data id, so checking a track twice removes it. Each row Holder is
	 * given this same map and edits it directly.
	 */
	private Map<Long, Track> mCheckMap = new HashMap<Long, Track>();

	private ViewGroup edit_header;
	private ViewGroup nor_header;
	private Button tv_back;
	private TextView tv_title;
	private ImageButton iv_right2;
	private ImageButton iv_right;

	private Button btn_done;
	private Button btn_sel_all;
	private Button btn_pause;
	private Button btn_download;
	private Button btn_del;

	/**
	 * Edit mode flag; the adapter and updateRow pass it to every row to choose between status
	 * icons and check circles.
	 */
	boolean isEdit = false;

	/**
	 * Indexed by a track's download status, so statuses must lie from 0 to 3, in the order
	 * downloaded, paused, waiting, not yet downloaded.
	 */
	final static int STATUS_ICON[] =
			{
					R.drawable.icon_music_downloaded,
					R.drawable.icon_music_downloadpause,
					R.drawable.icon_music_waitingdl,
					R.drawable.icon_music_download
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_list_with_header);
		trackAdapter = new TrackAdapter();
		header = LayoutInflater.from(this).inflate(R.layout.include_media_two_mode_title, rl_header);
		ComUtil.initViews(header, this, onClickListener);

		// The list is taken once here; later updates reach the screen only through the events
		// handled in onEventMainThread.
		mTrackList = XMLYDownloadManager.getInstance().getTrackList();
		xlist_empty_view.setEmptyInfo(R.drawable.default_music);
		listView.setEmptyView(xlist_empty_view);
		listView.setAdapter(trackAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		tv_title.setText("正在下载");
		iv_right2.setImageResource(R.drawable.icon_bar_edit);

		// Nothing is fetched here, so the loading view is switched straight to its done state.
		data_loading_view.showDataLoadSuccess();
	}

	@Override
	public void OnClick_my(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				onBackPressed();
				break;
			case R.id.iv_right:
				ActGo(this, MediaPlayerMainAct.class, null);
				break;
			case R.id.btn_done:
				changeMode();
				break;
			case R.id.btn_sel_all:
				selectAll();
				break;
			case R.id.btn_pause:
				pauseSelected();
				break;
			case R.id.btn_download:
				downloadSelected();
				break;
			case R.id.btn_del:
				deleteSelected();
				break;
			case R.id.iv_right2:
				changeMode();
				break;
			default:
				break;
		}
	}

	private void changeMode() {
		// Leaving edit mode always empties the selection, so the next edit session starts with
		// nothing checked.
		isEdit = !isEdit;
		if (isEdit) {
			edit_header.setVisibility(View.VISIBLE);
			nor_header.setVisibility(View.GONE);
		} else {
			mCheckMap.clear();
			edit_header.setVisibility(View.GONE);
			nor_header.setVisibility(View.VISIBLE);
		}
		trackAdapter.notifyDataSetChanged();
	}

	private void selectAll() {
		// Acts as a toggle: with nothing selected it selects every track, otherwise it clears them
		// all. With 1 of 5 checked, a tap clears rather than fills. updateRow then redraws only
		// the visible rows.
		if (mCheckMap.size() == 0) {
			for (Track t : mTrackList) {
				mCheckMap.put(t.getDataId(), t);
			}
		} else {
			mCheckMap.clear();
		}
		updateRow();
	}

	private void pauseSelected() {
		List<Track> tracks = getCheckedTrack();
		// With a selection present, the tracks go to the manager and changeMode flips out of edit
		// mode, which also empties mCheckMap; an empty selection only shows a toast.
		if (tracks.size() > 0) {
			XMLYDownloadManager.getInstance().pauseTracks(tracks);
			changeMode();
		} else {
			showToast("请选择想暂停的项目");
		}
	}

	private void downloadSelected() {
		List<Track> tracks = getCheckedTrack();
		if (tracks.size() > 0) {
			XMLYDownloadManager.getInstance().resumeTracks(tracks);
			changeMode();
		} else {
			showToast("请选择想下载的项目");
		}
	}

	private void deleteSelected() {
		List<Track> tracks = getCheckedTrack();
		if (tracks.size() > 0) {
			XMLYDownloadManager.getInstance().deleteTracks(tracks, false);
			changeMode();
		} else {
			showToast("请选择想删除的项目");
		}
	}

	private List<Track> getCheckedTrack() {
		List<Track> tracks = new ArrayList<Track>();
		// The order follows the HashMap, not the list, so the tracks reach the manager in no set
		// order.
		for (Map.Entry<Long, Track> entry : mCheckMap.entrySet()) {
			tracks.add(entry.getValue());
		}
		return tracks;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaPlayerIconHelper.getInstance().setupImageDrawable(iv_right);
	}

	@Override
	public void onBackFinished() {
		// Back first leaves edit mode; only a second back opens the list pager on page 2.
		if (isEdit) {
			changeMode();
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("list_page", 2);
			ActGo(this, MediaListPagerAct.class, intent);
		}
	}

	@Override
	protected void ActGo(Activity from, Class to, Intent intent) {
		super.ActGo(from, to, intent);
		finish();
	}

	public void onEventMainThread(XMLYDownloadEvent event) {
		// Adding, finishing or removing changes the row count, so the adapter rebuilds. Other
		// actions, such as the CHANGE_STATUS posted when a row is checked, only refresh the
		// visible rows.
		if (event.action == XMLYDownloadEvent.Action.ADD ||
				event.action == XMLYDownloadEvent.Action.FINISH ||
				event.action == XMLYDownloadEvent.Action.REMOVE) {
			if (trackAdapter != null) {
				trackAdapter.notifyDataSetChanged();
			}
		} else {
			updateRow();
		}
	}

	public void updateRow() {
		if (listView != null && mTrackList != null) {
			int firstVisiblePos = listView.getFirstVisiblePosition();
			// Maps each visible child back to its list position. With first visible position 10
			// and 6 children, positions 10 to 15 are rewritten through their Holders without
			// inflating new rows.
			for (int i = firstVisiblePos; i < listView.getChildCount() + firstVisiblePos; i++) {
				final View v = listView.getChildAt(i - firstVisiblePos);
				final Holder holder = (Holder) v.getTag();
				holder.setup(mTrackList.get(i), i, isEdit, mCheckMap);
			}
		}
	}

	static class Holder {
		ImageView iv_skew_cover;
		TextView tvName;
		TextView tvSp;
		TextView tvTime;
		TextView tvCount;
		ProgressBar probar;
		TextView tvProgress;
		ImageView ivStatus;
		View progress_layout;
		View info_layout;

		Map<Long, Track> checkMap;

		/**
		 * Toggles the track in the shared selection map, then posts CHANGE_STATUS so that
		 * onEventMainThread redraws the visible check icons.
		 */
		View.OnClickListener editClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Track track = (Track) v.getTag();
				if (checkMap.containsKey(track.getDataId())) {
					checkMap.remove(track.getDataId());
				} else {
					checkMap.put(track.getDataId(), track);
				}
				XMLYDownloadEvent event = new XMLYDownloadEvent();
				event.action = XMLYDownloadEvent.Action.CHANGE_STATUS;
				EventBus.getDefault().post(event);
			}
		};
		View.OnClickListener statusClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Track track = (Track) v.getTag();
				// Hands the track stored in the icon's tag to the manager to change its download
				// state.
				XMLYDownloadManager.getInstance().changeDownloadStatus(track);
			}
		};

		public void setup(Track track, int pos, boolean isEdit, Map<Long, Track> checkMap) {
			this.checkMap = checkMap;
			tvName.setText(track.getTrackTitle());
			tvSp.setText("By " + track.getAnnouncer().getNickname());
			tvCount.setText(XMLYRetrieveModelHelper.getInstance().getFormatPlayCount(track.getPlayCount()));
			tvTime.setText(MediaUtil.getFormatDuration(track.getDuration()));
			// Both click listeners read the track back from this tag, so it has to be set before
			// either listener can fire.
			ivStatus.setTag(track);
			// 下载中：按已下载的文件大小计算进度并设置
			if (track.getDownloadStatus() == DataBaseXMLYTrackList.DOWNLOADING_NOW) {
				progress_layout.setVisibility(View.VISIBLE);
				info_layout.setVisibility(View.INVISIBLE);
				// Downloaded size divided by total size as a float, passed through
				// ComUtil.roundToTwoDecimals, multiplied by 100 and cut to an int. If that result
				// is 0.25, the bar and the text show 25.
				int progress = (int) (ComUtil.roundToTwoDecimals(XMLYFileUtils.getInstance()
						.getDownloadedSize(track) / (track.getDownloadSize() * 1.0f)) * 100);
				probar.setProgress(progress);
				tvProgress.setText(progress + "%");
			} else {
				progress_layout.setVisibility(View.INVISIBLE);
				info_layout.setVisibility(View.VISIBLE);
			}

			// 判断编辑模式
			if (!isEdit) {
				// The status comes from the track the manager returns for this data id, not from
				// the row's track object.
				ivStatus.setImageResource(STATUS_ICON[XMLYDownloadManager.getInstance().
						getTrackByID(track.getDataId()).getDownloadStatus()]);
				ivStatus.setOnClickListener(statusClickListener);
			} else {
				// In edit mode, the icon shows whether the track's id is in the selection map.
				ivStatus.setImageResource(checkMap.containsKey(track.getDataId()) ? R.drawable.icon_circle_selected : R.drawable.icon_circle_empty);
				ivStatus.setOnClickListener(editClickListener);
			}
		}
	}

	class TrackAdapter extends BaseAdapter {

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
			return mTrackList != null ? mTrackList.size() : 0;
		}

		@Override
		public Track getItem(int position) {
			return mTrackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are recycled. Each row gets its Holder when first inflated, and every call
			// re-runs setup with the current mode and selection.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_track_list, null);
				holder = new Holder();
				ComUtil.initViews(convertView, holder, null);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Track track = getItem(position);
			holder.setup(track, position, isEdit, mCheckMap);
			CBImageLoader.getInstance().loadImage(track.getCoverUrlMiddle(), holder.iv_skew_cover, null, loadingListener);
			return convertView;
		}
	}
}
