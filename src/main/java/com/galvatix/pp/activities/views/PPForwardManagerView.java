/*
 * Shows a grid of four image tiles, each opening a different forwarding-related screen, and a
 * search box that opens the contacts screen instead of taking typed text. The tiles are drawable
 * resource ids held in mItemList, and a tile's adapter position is also what selects its target
 * activity, so the order in initItems must match the switch in getView. The item list is filled
 * before the adapter is created.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPContactsActivity;
import com.galvatix.pp.activities.PPHotTopicActivity;
import com.galvatix.pp.activities.PPNearWeiboActivity;
import com.galvatix.pp.activities.PPUrlForwardActivity;
import com.galvatix.pp.activities.PPUseForwardActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.views.SearchEditText;

import java.util.ArrayList;
import java.util.List;

public class PPForwardManagerView extends PPBaseView implements View.OnClickListener {
	private GridView mGrid;
	private Context mContext;
	private SearchEditText mSearchEditText;
	/**
	 * Drawable ids for the tiles; the tile at index i is handled by case i in the tile click
	 * listener.
	 */
	private List<Integer> mItemList = new ArrayList<Integer>();

	public PPForwardManagerView(Context context) {
		super(context);
		this.mContext = context;
		initUI();
		initItems();
		// The adapter keeps this same list reference, so it sees the items that initItems added
		// just before.
		mGrid.setAdapter(new GridAdapter(mItemList));
	}

	private void initUI() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.view_forward_manager, this);
		mGrid = (GridView) findViewById(R.id.grid);
		mSearchEditText = (SearchEditText) findViewById(R.id.searchBox);
		// The edit text cannot take focus, so a tap runs the listener below instead of starting
		// text entry.
		mSearchEditText.setEditTextFocusable(false);
		mSearchEditText.setEditTextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the contacts screen for the home account.
				Intent intent = PPContactsActivity.getIntent(mContext,
						ProjectAccountHelp.getHomeAccount(mContext),
						2);
				((Activity) mContext).startActivity(intent);
			}
		});
	}

	private void initItems() {
		mItemList.add(R.drawable.selector_button_use_fwd);
		mItemList.add(R.drawable.selector_button_url_fwd);
		mItemList.add(R.drawable.selector_button_near_weibo);
		mItemList.add(R.drawable.selector_button_hot_topic);
	}

	@Override
	public void onClick(View v) {

	}

	class GridAdapter extends BaseAdapter {
		private List<Integer> mList;

		public GridAdapter(List<Integer> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView imageView = null;
			// New cells are plain ImageViews sized to their image; a recycled cell is cast back to
			// ImageView, since this adapter creates no other kind of cell.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				imageView.setFocusable(false);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageResource(((Integer) getItem(position)).intValue());

			// A fresh listener is set on every bind, so a recycled cell opens the screen for its
			// current position, not its old one.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Activity activity = (Activity) mContext;
					Intent intent = null;
					// Position picks the target: 0 use-forward, 1 URL forward, 2 nearby weibo, 3
					// hot topic; any other position leaves the intent null and nothing starts.
					switch (position) {
					case 0:
						intent = new Intent(mContext, PPUseForwardActivity.class);
						break;
					case 1:
						intent = new Intent(mContext, PPUrlForwardActivity.class);
						break;
					case 2:
						intent = new Intent(mContext, PPNearWeiboActivity.class);
						break;
					case 3:
						intent = new Intent(mContext, PPHotTopicActivity.class);
						break;
					}
					if (intent != null) {
						activity.startActivity(intent);
					}
				}
			});

			return imageView;
		}

	}
}
