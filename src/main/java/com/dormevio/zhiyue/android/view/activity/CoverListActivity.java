/*
 * Screen that loads the cover history on a background thread and shows each cover's id, title and
 * thumbnail in a list. init prepares the inflater and image fetcher, then starts GetCoverList. Its
 * onPostExecute installs a CoverListAdapter that reads those two fields. A loading indicator is
 * shown in onPreExecute and hidden in onPostExecute whatever the outcome. A network failure yields
 * null and a warning notice, while any other error yields an empty list with no notice. Tapping
 * any row simply finishes the activity.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMetaList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import org.apache.http.HttpException;

public class CoverListActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	private static final String LOG_TAG = CoverListActivity.class.getName();
	/**
	 * Obtained from the application and used by the adapter to load each row's thumbnail.
	 */
	private ZhiyueScopedImageFetcher imageFetcher;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coverlist);
		init();
	}

	/**
	 * The fields must be assigned before the task starts, because the adapter built in
	 * onPostExecute dereferences both.
	 */
	private void init() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		super.setHeaderTitle(R.string.title_activity_cover);
		super.initSlidingMenu();
		new GetCoverList().execute();
	}

	private class GetCoverList extends
			AsyncTask<Void, Void, CoverMetaList> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ViewUtils.showLoadingField(CoverListActivity.this);
		}

		@Override
		protected CoverMetaList doInBackground(Void... params) {
			// Stays null when the HTTP or network-unusable exceptions are swallowed below.
			CoverMetaList ret = null;
			try {
				ret = ((ZhiyueApplication) getApplication()).getZhiyueModel()
						.getCoverManager().getCoverHistory();
			} catch (HttpException e) {
			} catch (NetworkUnusableException e) {
			} catch (Exception ex) {
				Log.e(LOG_TAG, ex);
				// Other failures give an empty list, so onPostExecute shows no notice and leaves
				// the list unpopulated.
				ret = new CoverMetaList(0);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(CoverMetaList cmetaList) {
			super.onPostExecute(cmetaList);
			// Only the network-related failures reach this branch.
			if (cmetaList == null) {
				Notice.notice(getActivity(), "获取数据失败，请检查网络是否正常");
			}
			if (cmetaList != null && cmetaList.size() > 0) {
				CoverListAdapter adapter = new CoverListAdapter(cmetaList);
				ListView coverListView = (ListView) findViewById(R.id.cover_list);
				coverListView.setAdapter(adapter);
				coverListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// No selection is passed back; every row just closes the screen.
								CoverListActivity.this.finish();
							}
						});
				adapter.notifyDataSetChanged();
			}
			ViewUtils.hideLoadingField(CoverListActivity.this);
		}
	}

	private class CoverListAdapter extends BaseAdapter {
		private CoverMetaList coverList;

		public CoverListAdapter(CoverMetaList cmetaList) {
			this.coverList = cmetaList;
		}

		@Override
        public int getCount() {
			return coverList.size();
		}

		@Override
        public Object getItem(int position) {
			// Returns the index, not the CoverMeta, so getItemAtPosition on the list yields an
			// Integer.
			return position;
		}

		@Override
        public long getItemId(int position) {
			return position;
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses the recycled row when offered and inflates a new one only when none is
			// available.
			if (view == null) {
				view = inflater.inflate(R.layout.in_cover_list_item, null);
			}
			final CoverMeta cmeta = this.coverList.get(position);
			((TextView) view.findViewById(R.id.cover_item_id)).setText(cmeta.getId());
			((TextView) view.findViewById(R.id.cover_item_title)).setText(cmeta.getName());
			// Requests the thumbnail at 90 by 90 into this row's ImageView through the shared
			// fetcher.
			imageFetcher.loadImage(cmeta.getImage(), 90,90, ((ImageView) view.findViewById(R.id.cover_item_img)));
			return view;
		}
	}

}
