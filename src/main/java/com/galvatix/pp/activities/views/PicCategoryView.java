/*
 * Shows a grid of picture categories that AsyncPicCategoryLoader loads into mPicCategory, drawn by
 * PicAdapter with icon bitmaps cached per drawable id. Tapping a category, the search button or
 * the local-library button starts a detail or search activity for result with request code 202.
 * Each of these forwards the host intent's sendFromActivity flag. onActivityResult passes an OK
 * result for 202 back through the host activity and finishes it. The menu button is handed to the
 * listener given to the constructor.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.PPCategory;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.picLibraryGroup.PicCategoryDetailActivity;
import com.galvatix.pp.activities.picLibraryGroup.PicCategoryDetailLocalActivity;
import com.galvatix.pp.activities.picLibraryGroup.PicSearchActivity;
import com.galvatix.pp.tasks.AsyncPicCategoryLoader;
import com.galvatix.pp.utils.DensityUtil;
import com.galvatix.pp.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PicCategoryView extends PPBaseView implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Context mContext;
	private List<PPCategory> mPicCategory = new ArrayList<PPCategory>();
	private GridView mPicList;
	PicAdapter mAdapter;
	private AsyncPicCategoryLoader mPicCategoryAsyncLoader;
	private OnMenuButtonClickListener mOnMenuButtonClickListener;
    private Button mBackButton;
    private Button btn_mypic;
    private Button mConfirmButton;
    /**
     * Sent as the "tid" extra, converted to the string "998", when opening the local library.
     */
    public final int  myPicTid=998;
    /**
     * Sent as the "name" extra for the local library screen.
     */
    private final String localName="本地图片库";
	/**
	 * The cast assumes root's layout params are LinearLayout params; root is then widened to the
	 * pixel width that DensityUtil reports.
	 */
	public PicCategoryView(Context context,OnMenuButtonClickListener onMenuButtonClickListener){
		super(context);
		mContext = context;
		mOnMenuButtonClickListener=onMenuButtonClickListener;
		mPicCategory = new ArrayList<PPCategory>();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.activity_pic_category, this);
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
		params.width = (int) DensityUtil.getPixcelWidth(mContext);
		root.setLayoutParams(params);
		mBackButton = (Button) findViewById(R.id.btn_menu);
		btn_mypic=(Button)findViewById(R.id.btn_mypic);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		mConfirmButton = (Button) findViewById(R.id.btn_function);
		mConfirmButton.setVisibility(View.VISIBLE);
		mConfirmButton.setBackgroundResource(R.drawable.selector_icon_search);
		mConfirmButton.setOnClickListener(this);
		btn_mypic.setOnClickListener(this);
		mPicList = (GridView) findViewById(R.id.picList);
		mPicList.setVisibility(View.VISIBLE);
		mAdapter = new PicAdapter();
		mPicList.setAdapter(mAdapter);
		mPicList.setOnItemClickListener(this);
		// Runs after the adapter is attached, so notifyDataSetChanged in the callback reaches the
		// grid.
		loadData();
		root.setFocusable(true);
	}

	/**
	 * Appends the loaded categories to the existing list rather than replacing it; a null result
	 * leaves the grid unchanged.
	 */
	private void loadData(){
		mPicCategoryAsyncLoader = new AsyncPicCategoryLoader(mContext,new AsyncPicCategoryLoader.OnLoadCompleteListener(){
		@Override
		public void onloadComplete(List<PPCategory> picCategory) {
			if(picCategory!=null){
				
				for(PPCategory msg:picCategory){
					mPicCategory.add(msg);
				}
				 mAdapter.notifyDataSetChanged();
			}
		}});
		mPicCategoryAsyncLoader.execute();
	}
	public class PicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Keyed by drawable resource id. Soft references let the collector reclaim bitmaps under
		 * memory pressure.
		 */
		private SparseArray<SoftReference<Bitmap>> map;

		public PicAdapter() {
			this.inflater = LayoutInflater.from(mContext);
			map = new SparseArray<SoftReference<Bitmap>>();
		}

		@Override
		public int getCount() {
			return mPicCategory.size();
		}

		@Override
		public PPCategory getItem(int position) {
			return mPicCategory.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; onItemClick reads the list by position, not by this
			// id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and caches child lookups only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item_category,
						null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.category_icon);
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.categoryname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shadows the outer list field; it holds just this row's category.
			PPCategory mPicCategory = getItem(position);
			int drawableId = mPicCategory.getDrawable();
			// Bitmaps are cached per drawable id through soft references
			SoftReference<Bitmap> soft = map.get(drawableId);
			Bitmap bitmap = null;
			// Three cases: no entry means decode and store; an entry cleared by the collector
			// means decode and replace; a live entry is reused as is.
			if (soft != null) {
				bitmap = soft.get();
				if (bitmap == null) {
					bitmap = ImageUtil.readLocalResBitMap(mContext, drawableId);
					map.put(drawableId, new SoftReference<Bitmap>(bitmap));
				}
			} else {
				bitmap = ImageUtil.readLocalResBitMap(mContext, drawableId);
				map.put(drawableId, new SoftReference<Bitmap>(bitmap));
			}
			viewHolder.icon.setImageBitmap(bitmap);
			viewHolder.text.setText(mPicCategory.getName());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView text;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			if(mOnMenuButtonClickListener!=null){
				mOnMenuButtonClickListener.onClick(v);
			}
			break;
		case R.id.btn_function:
			Intent i =new Intent(mContext,PicSearchActivity.class);
			// Forwards the host's flag, defaulting to false when the host intent lacks it.
			i.putExtra("sendFromActivity", ((Activity) mContext).getIntent().getBooleanExtra("sendFromActivity", false));
        	((Activity) mContext).startActivityForResult(i, 202);
			break;
		case R.id.btn_mypic:
			Intent mypicIntent = new Intent(mContext,PicCategoryDetailLocalActivity.class);
			mypicIntent.putExtra("name", localName);
			mypicIntent.putExtra("tid", ""+myPicTid);
			mypicIntent.putExtra("sendFromActivity", ((Activity) mContext).getIntent().getBooleanExtra("sendFromActivity", false));
        	((Activity) mContext).startActivityForResult(mypicIntent, 202);
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext,PicCategoryDetailActivity.class);
		intent.putExtra("name",  mPicCategory.get(position).getName());
		// The id goes out as a String, matching the string tid sent for the local library.
		intent.putExtra("tid",   mPicCategory.get(position).getId()+"");
		intent.putExtra("sendFromActivity", ((Activity) mContext).getIntent().getBooleanExtra("sendFromActivity", false));
    	((Activity) mContext).startActivityForResult(intent, 202);
		}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 202 closes this screen, passing its data upward; cancels
		// and other codes leave the grid showing.
		if(resultCode == Activity.RESULT_OK && requestCode == 202 ){
			((Activity)mContext).setResult(Activity.RESULT_OK,data);
			((Activity)mContext).finish();
		}
	}
}
