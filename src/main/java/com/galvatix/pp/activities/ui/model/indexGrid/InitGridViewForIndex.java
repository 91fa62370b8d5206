/*
 * Builds the home grid from a per-account list of PPCategory tiles, keeping that list, array, in
 * the same order as the DraggableGridView's children so that a child index is a list index. load
 * reads the saved order from SharedPreferences or falls back to the default tiles. refreshGrid
 * appends the add tile and inflates one view per entry. Each change the grid reports (a drag, a
 * delete, a new selection from the add screen) updates array, and drags and deletes are written
 * back at once by saveGrid. Taps are routed by id: feature tiles open their own screens or a home
 * tab, and category tiles open the content-library detail.
 */
package com.galvatix.pp.activities.ui.model.indexGrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.PPCategory;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.OfflineDownloadActivity;
import com.galvatix.pp.activities.PPMicroAnalysisActivity;
import com.galvatix.pp.activities.PPTopicTrackListActivity;
import com.galvatix.pp.activities.contentLibraryGroup.ContentLibraryAddTypeActivity;
import com.galvatix.pp.activities.contentLibraryGroup.ContentLibraryTypeDeatilActivity;
import com.galvatix.pp.activities.picLibraryGroup.PicCategoryDetailLocalActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.views.OnRearrangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页格子。`array` 与 gv 的子View顺序一致：功能格子（我的首页等5个标签页、追踪话题、
 * 我的图片库、离线下载）、用户选择的内容库分类，最后是“添加”格子。
 * 每个用户的格子顺序保存在SharedPreferences中，格式 name,id:name,id（同ContentStoreConfig）。
 */
public class InitGridViewForIndex {
	/**
	 * Name of the preferences file that holds one saved order per account.
	 */
	private static final String INDEX_GRID_CACHE = "IndexGridCache";

	// 格子id：0为“添加”，负数为我的首页的标签页(-1..-5对应1..5)和离线下载，
	// 666和1000与PPContentLibraryManagerView图标表中的追踪话题、我的图片相同，其余为内容库分类id
	private static final int ID_ADD = 0;
	private static final int ID_OFFLINE = -6;
	private static final int ID_TOPIC_TRACK = 666;
	private static final int ID_MY_PIC = 1000;
	private static final int ID_ANALYSIS = -7;
	private static final int[] DEFAULT_IDS = { -1, -2, -3, -4, -5, ID_TOPIC_TRACK,
			ID_MY_PIC, ID_OFFLINE, ID_ANALYSIS };

	private Activity mActivity;
	private DraggableGridView gv;
	private OnIndexPageItemClickListener mListener;
	private ArrayList<PPCategory> array = new ArrayList<PPCategory>();
	private PPUser mUser;
	/**
	 * Maps a category id to its icon drawable; filled by initMap, and getIcon falls back to
	 * content_default for ids not in it.
	 */
	private SparseArray<Integer> map = new SparseArray<Integer>();

	public InitGridViewForIndex(Activity activity, View root,
			OnIndexPageItemClickListener listener) {
		mActivity = activity;
		mListener = listener;
		gv = (DraggableGridView) root.findViewById(R.id.gride1);
		// initMap must run before initAdapter, because building each tile looks up its icon in
		// map.
		initMap();
		setListeners();
		initAdapter(ProjectAccountHelp.getHomeAccount(activity));
	}

	/**
	 * 读出user保存的格子顺序（没有时用默认的功能格子）并重建格子
	 */
	public void initAdapter(PPUser user) {
		mUser = user;
		array = load(user);
		refreshGrid();
	}

	private void refreshGrid() {
		// Callers replace array just before this, so the add tile is appended once; afterwards the
		// list and the grid's children line up index for index.
		gv.removeAllViews();
		// The add tile is always the last one.
		array.add(new PPCategory(ID_ADD, null));
		for (PPCategory c : array) {
			gv.addView(getThumb(c));
		}
	}

	private ArrayList<PPCategory> load(PPUser user) {
		ArrayList<PPCategory> list = new ArrayList<PPCategory>();
		SharedPreferences sp = mActivity.getSharedPreferences(INDEX_GRID_CACHE,
				Context.MODE_PRIVATE);
		// Keyed by account name, so each account keeps its own order; with no saved entry, the
		// nine DEFAULT_IDS tiles are used, without names.
		String saved = sp.getString(user.getAccount(), null);
		if (saved == null) {
			for (int id : DEFAULT_IDS) {
				list.add(new PPCategory(id, null));
			}
			return list;
		}
		for (String s : saved.split(":")) {
			// lastIndexOf lets a name contain commas; an entry with no comma is skipped, and a
			// non-numeric id throws NumberFormatException. Example: "A,35:,-1" gives (35, "A") and
			// (-1, null).
			int i = s.lastIndexOf(',');
			if (i >= 0) {
				String name = s.substring(0, i);
				list.add(new PPCategory(Integer.parseInt(s.substring(i + 1)),
						name.length() == 0 ? null : name));
			}
		}
		return list;
	}

	/**
	 * 保存当前用户的格子顺序（不含“添加”格子）
	 */
	public void saveGrid() {
		StringBuilder sb = new StringBuilder();
		for (PPCategory c : array) {
			if (c.getId() == ID_ADD) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(':');
			}
			// A null name is written as empty, which load turns back into null; e.g. tile -1 with
			// no name and tile 35 named "A" are saved as ",-1:A,35".
			sb.append(c.getName() == null ? "" : c.getName()).append(',')
					.append(c.getId());
		}
		SharedPreferences sp = mActivity.getSharedPreferences(INDEX_GRID_CACHE,
				Context.MODE_PRIVATE);
		// commit writes synchronously before returning.
		sp.edit().putString(mUser.getAccount(), sb.toString()).commit();
	}

	/**
	 * 返回键：格子处于编辑状态时退出编辑并返回true
	 */
	public boolean onBackPressed() {
		return gv.onback();
	}

	/**
	 * 用“添加”界面选中的分类替换格子中的分类：保留仍选中的分类的位置，新选的追加在后，
	 * 功能格子不变。主菜单把每个RESULT_OK都交给首页，帐号管理界面返回时没有分类(null)，格子不变
	 */
	public void setArray(List<PPCategory> categories) {
		if (categories == null) {
			return;
		}
		ArrayList<PPCategory> list = new ArrayList<PPCategory>();
		for (PPCategory c : array) {
			if (c.getId() == ID_ADD) {
				continue;
			}
			// Feature tiles are always kept; a category stays in its old place only if the new
			// selection still holds it.
			if (!isCategory(c) || indexOfId(categories, c.getId()) != -1) {
				list.add(c);
			}
		}
		for (PPCategory c : categories) {
			// Example: array -1, 35, 6 (plus add) and selection 6, 7 give -1, 6, 7; 35 is dropped
			// and 7 is appended.
			if (indexOfId(list, c.getId()) == -1) {
				list.add(c);
			}
		}
		array = list;
		refreshGrid();
	}

	private int indexOfId(List<PPCategory> list, int id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	private boolean isCategory(PPCategory c) {
		// Positive ids other than the two feature ids; the add tile's 0 and all negative ids are
		// not categories.
		return c.getId() > 0 && c.getId() != ID_TOPIC_TRACK && c.getId() != ID_MY_PIC;
	}

	private void setListeners() {
		gv.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Mirrors the move the grid has already made to its views, so the list stays in
				// child order, then saves it.
				PPCategory c = array.remove(oldIndex);
				array.add(newIndex, c);
				saveGrid();
			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is a child index, which equals the list index.
				PPCategory c = array.get(position);
				// The add tile works in edit mode too; the others only outside it.
				if (c.getId() == ID_ADD) {
					gotoAddTypeActivity();
				} else if (!gv.getModify()) {
					onTileClick(c);
				}
			}
		});

		gv.setOnModifyChangeListener(new ModifyChangeListener() {
			@Override
			public void onModifyChange(int id, ImageView del) {
				// Only content categories can be deleted; the add activity brings them back.
				if (gv.getModify() && isCategory(array.get(id))) {
					del.setVisibility(View.VISIBLE);
				} else {
					del.setVisibility(View.GONE);
				}
			}
		});
	}

	private void onTileClick(PPCategory c) {
		Intent intent;
		switch (c.getId()) {
		// Each feature id opens its own screen; ID_MY_PIC also passes a fixed name and tid as
		// extras.
		case ID_TOPIC_TRACK:
			intent = new Intent(mActivity, PPTopicTrackListActivity.class);
			mActivity.startActivity(intent);
			break;
		case ID_MY_PIC:
			intent = new Intent(mActivity, PicCategoryDetailLocalActivity.class);
			intent.putExtra("name", "本地图片库");
			intent.putExtra("tid", "998");
			mActivity.startActivity(intent);
			break;
		case ID_OFFLINE:
			intent = new Intent(mActivity, OfflineDownloadActivity.class);
			mActivity.startActivity(intent);
			break;
		case ID_ANALYSIS:
			mActivity.startActivity(new Intent(mActivity, PPMicroAnalysisActivity.class));
			break;
		default:
			// A negative id not matched above is negated before being passed on, e.g. -3 becomes
			// 3.
			if (c.getId() < 0) {
				// 我的首页的标签页 1..5
				mListener.onItemClick(-c.getId());
			} else {
				// Any other positive id opens the detail screen for that category.
				intent = ContentLibraryTypeDeatilActivity.getIntent(mActivity, c);
				mActivity.startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 打开分类选择界面，已有的分类预先选中；结果由PPIndexPageView.onActivityResult交给setArray
	 */
	private void gotoAddTypeActivity() {
		ArrayList<PPCategory> list = new ArrayList<PPCategory>();
		for (PPCategory c : array) {
			// Only category tiles are passed as the current selection.
			if (isCategory(c)) {
				list.add(c);
			}
		}
		Intent intent = ContentLibraryAddTypeActivity.getIntent(mActivity, mUser,
				list);
		mActivity.startActivityForResult(intent, 0);
	}

	private View getThumb(final PPCategory c) {
		View bg = LayoutInflater.from(mActivity).inflate(R.layout.grid_item_index,
				null);
		ImageView icon = (ImageView) bg.findViewById(R.id.imgItem);
		TextView text = (TextView) bg.findViewById(R.id.text);
		ImageView del = (ImageView) bg.findViewById(R.id.del);
		// Hidden until edit mode; the grid's ModifyChangeListener then shows it for category tiles
		// only.
		del.setVisibility(View.GONE);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is read before the element is removed, so the view and the list lose
				// the same position.
				int index = array.indexOf(c);
				gv.removeViewAt(index);
				array.remove(index);
				saveGrid();
			}
		});
		icon.setImageResource(getIcon(c));
		text.setText(getName(c));
		return bg;
	}

	private int getIcon(PPCategory c) {
		switch (c.getId()) {
		case ID_ADD:
			return R.drawable.content_lib_add;
		case -1:
			return R.drawable.icon_tab_home;
		case -2:
			return R.drawable.icon_tab_mention;
		case -3:
			return R.drawable.icon_tab_private_msg;
		case -4:
			return R.drawable.icon_tab_forward;
		case -5:
			return R.drawable.icon_tab_publish;
		case ID_OFFLINE:
			return R.drawable.pp_index_offlinedownload_pic;
		case ID_TOPIC_TRACK:
			return R.drawable.index_icon_topic_track;
		case ID_MY_PIC:
			return R.drawable.icon_index_my_pic;
		case ID_ANALYSIS:
			return R.drawable.icon_microanalysis;
		default:
			return map.get(c.getId(), R.drawable.content_default);
		}
	}

	private CharSequence getName(PPCategory c) {
		switch (c.getId()) {
		case ID_ADD:
			// The add tile shows only its icon.
			return "";
		case -1:
			return mActivity.getString(R.string.page_home);
		case -2:
			return mActivity.getString(R.string.page_mention);
		case -3:
			return mActivity.getString(R.string.page_private_message);
		case -4:
			return mActivity.getString(R.string.forward);
		case -5:
			return mActivity.getString(R.string.page_publish);
		case ID_OFFLINE:
			return "离线下载";
		case ID_TOPIC_TRACK:
			return mActivity.getString(R.string.topic_track);
		case ID_MY_PIC:
			return "我的图片库";
		case ID_ANALYSIS:
			return mActivity.getString(R.string.microanalysis);
		default:
			// Category tiles show their stored name, or nothing when it is null.
			return c.getName() == null ? "" : c.getName();
		}
	}

	/**
	 * 内容库分类的图标，同PPContentLibraryManagerView
	 */
	private void initMap() {
		map.put(35, R.drawable.content_lib_jdxw);
		map.put(6, R.drawable.content_lib_jdyl);
		map.put(3, R.drawable.content_lib_ymgx);
		map.put(4, R.drawable.content_lib_xzwy);
		map.put(7, R.drawable.content_lib_shbk);
		map.put(2, R.drawable.content_lib_yxtx);
		map.put(1, R.drawable.content_lib_qczj);
		map.put(5, R.drawable.content_lib_msgc);
		map.put(25, R.drawable.content_lib_cywx);
		map.put(8, R.drawable.content_lib_ssnx);
		map.put(22, R.drawable.content_lib_ssjj);
		map.put(23, R.drawable.content_lib_mcdw);
		map.put(20, R.drawable.content_lib_xlcs);
		map.put(19, R.drawable.content_lib_zcrs);
		map.put(57, R.drawable.content_lib_yyzs);
		map.put(24, R.drawable.content_lib_fjlx);
		map.put(17, R.drawable.content_lib_xsgs);
		map.put(32, R.drawable.content_lib_jrjx);
		map.put(43, R.drawable.content_lib_ydzd);
		map.put(88, R.drawable.content_lib_qzly);
		map.put(129, R.drawable.content_lib_drfl);
		map.put(68, R.drawable.content_lib_nhmh);
		map.put(38, R.drawable.content_dongmantiandi);
		map.put(102, R.drawable.content_jingcaishipin);
		map.put(119, R.drawable.content_difangxinxi);
		map.put(139, R.drawable.content_qiwenyishi);
	}
}
