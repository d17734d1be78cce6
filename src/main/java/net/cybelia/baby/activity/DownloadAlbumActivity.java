/*
 * Lists downloaded albums read through DownloadUtils and lets the user open one, delete one, or
 * delete them all. LoadDataTask fetches the list and builds a new DownloadAlbumAdapter each time,
 * switching between the list and an empty hint; it runs on creation and whenever the event bus
 * posts "event_album_change". Deletion goes through one confirmation dialog. The adapter list is
 * changed first, the empty state is shown if nothing is left, and only then is the stored data
 * cleared, with a toast reporting that result. Registering with EventBus in onCreate is paired
 * with unregistering in onDestroy.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;

import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.litepal.DownloadAlbumData;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.DateTimeUtils;
import net.cybelia.baby.util.DownloadUtils;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NormalUtils;

public class DownloadAlbumActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private TextView mTextTitle, mTextHint;
	private ListView mListView;
	private DownloadAlbumAdapter mAdapter;
	private View mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_album);

		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mListView = (ListView) findViewById(R.id.listView);
		mTextHint = (TextView) findViewById(R.id.textHint);
		mProgress = findViewById(R.id.progress);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setImageResource(R.drawable.ic_statusbar_delete);

		mBtnRight.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mTextTitle.setText(R.string.my_download);
		mListView.setOnItemClickListener(this);
		// Registered before the first load so change events are received for the whole life of the
		// screen.
		EventBus.getDefault().register(this);

		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus matches this method by its name and delivers events on the main thread; any string
	 * other than the album change event is ignored.
	 */
	public void onEventMainThread(String event) {
		if ("event_album_change".equals(event)) {
			loadData();
		}
	}

	private void loadData() {
		new LoadDataTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnRight) {
			displayClearDownloadedAlbumDialog(null);
		}
	}

	/**
	 * A null data means delete everything; otherwise only that album is deleted. The list is
	 * edited before DownloadUtils is called, so the toast reflects only the store result, not the
	 * list.
	 */
	private void displayClearDownloadedAlbumDialog(final DownloadAlbumData data) {
		int messageId = (null != data) ? R.string.delete_the_download
				: R.string.delete_all_data_message;
		showDialog(R.string.friend_hint, messageId, R.string.cancel,
				R.string.ok, null, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mAdapter != null) {
							if (data != null) {
								// List removal uses equals, so the rows are refreshed only when a
								// matching entry was found.
								if (mAdapter.remove(data)) {
									mAdapter.notifyDataSetChanged();
								}
							} else {
								mAdapter.clear();
								mAdapter.notifyDataSetChanged();
							}

							if (mAdapter.getCount() == 0) {
								mTextHint.setText(R.string.no_data);
								mTextHint.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
								mBtnRight.setVisibility(View.GONE);
							}

							// -1 is passed when no single album was chosen, i.e. the delete-all
							// case.
							boolean cleared = DownloadUtils
									.clearDownloadedAlbum((data != null) ? data
											.getAlbumId() : -1);
							if (cleared) {
								toast(R.string.delete_success);
							} else {
								toast(R.string.delete_failure);
							}
						} else {
							// mAdapter is null until a load returns a non-empty list, so nothing
							// is deleted and a failure is reported.
							toast(R.string.delete_failure);
						}
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null) {
			// get returns null for out-of-range positions, so such a click opens nothing.
			DownloadAlbumData data = mAdapter.get(position);
			if (data != null) {
				DownloadTrackActivity.open(this, data.getAlbumId(),
						data.getAlbumName());
			}
		}
	}

	/**
	 * Each run replaces the adapter with a fresh one over the returned list; a null or empty
	 * result shows the no-data hint and hides the delete-all button.
	 */
	private class LoadDataTask extends
			AbstractAsyncTask<Void, List<DownloadAlbumData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
			mTextHint.setVisibility(View.GONE);
		}

		@Override
		protected List<DownloadAlbumData> doInBackground(Void... params) {
			return DownloadUtils.getAllDownloadAlbum();
		}

		@Override
		protected void onPostExecute(List<DownloadAlbumData> result) {
			super.onPostExecute(result);
			if (!NormalUtils.isEmpty(result)) {
				mAdapter = new DownloadAlbumAdapter(result);
				mListView.setAdapter(mAdapter);
				mListView.setVisibility(View.VISIBLE);
				mBtnRight.setVisibility(View.VISIBLE);
			} else {
				mTextHint.setText(R.string.no_data);
				mTextHint.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mBtnRight.setVisibility(View.GONE);
			}

			mProgress.setVisibility(View.GONE);
		}
	}

	private class DownloadAlbumAdapter extends BaseAdapter {

		/**
		 * The list returned by DownloadUtils itself; remove and clear change it in place, and
		 * getView reads it by position.
		 */
		private List<DownloadAlbumData> mAllData;

		public DownloadAlbumAdapter(List<DownloadAlbumData> data) {
			mAllData = data;
		}

		@Override
		public int getCount() {
			if (mAllData == null) {
				return 0;
			}
			return mAllData.size();
		}

		/**
		 * Returns false for a null list, a null argument, or when no equal element is found.
		 */
		public boolean remove(DownloadAlbumData data) {
			if (mAllData == null || data == null) {
				return false;
			}

			return mAllData.remove(data);
		}

		public void clear() {
			if (mAllData != null) {
				mAllData.clear();
			}
		}

		public DownloadAlbumData get(int position) {
			if (mAllData == null) {
				return null;
			}

			if (position < 0 || position >= mAllData.size()) {
				return null;
			}

			return mAllData.get(position);
		}

		@Override
		public Object getItem(int position) {
			if (mAllData == null) {
				return null;
			}

			if (position < 0 || position >= mAllData.size()) {
				return null;
			}

			return mAllData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id changes when an earlier row is deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder tag, so findViewById runs
			// only for new rows.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.download_album_item, parent, false);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.imgIcon);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.textTitle);
				holder.textAuthor = (TextView) convertView
						.findViewById(R.id.textAuthor);
				holder.textTrackCount = (TextView) convertView
						.findViewById(R.id.textTrackCount);
				holder.textDuration = (TextView) convertView
						.findViewById(R.id.textDuration);
				holder.btnDelete = (ImageButton) convertView
						.findViewById(R.id.btnDelete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DownloadAlbumData data = get(position);
			if (data != null) {
				holder.textTitle.setText(data.getAlbumName());
				String author = getString(R.string.author_format,
						data.getAnnouncer());
				holder.textAuthor.setText(author);
				String trackCount = getString(R.string.track_count_format,
						String.valueOf(data.getDownloadCount()));
				holder.textTrackCount.setText(trackCount);
				// Total duration is multiplied by 1000L, so 95 becomes 95000; the long literal
				// keeps large totals from overflowing int.
				String duration = DateTimeUtils.formatDuration(data
						.getTotalDuration() * 1000L);
				holder.textDuration.setText(duration);

				GlideDisplayUtils.display(getBaseContext(), holder.imgIcon,
						data.getCover());

				// A new listener is set on each bind, so a reused row deletes the album it
				// currently shows.
				holder.btnDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						displayClearDownloadedAlbumDialog(data);
					}
				});
			}

			return convertView;
		}

		private class ViewHolder {
			private ImageView imgIcon;
			private TextView textTitle, textAuthor;
			private TextView textTrackCount, textDuration;
			private ImageButton btnDelete;
		}
	}

	public static void open(Context context) {
		context.startActivity(new Intent(context, DownloadAlbumActivity.class));
	}
}
