/*
 * Builds a paged emoticon picker for an EditText and turns taps on it into edits of that text.
 * initFace fills a FaceScrollLayout with one seven-column GridView per page, then binds the page
 * indicator to it. Each page is backed by a FaceAdapter that draws drawable ids through a
 * soft-reference bitmap cache and ends in a delete cell. Tapping a face inserts its text code at
 * the cursor, covered by an ImageSpan so it shows as the picture. Tapping the delete cell asks
 * findDelSize how many characters before the cursor to remove, so a whole code goes at once. The
 * type argument picks one of the two face sets in FaceMap, which differ in count, code format and
 * grid spacing.
 */
package com.galvatix.pp.activities.ui.model.faceModel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.galvatix.pp.R;
import com.galvatix.pp.utils.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FaceUtil {
	public static <SoftKeyboard> void initFace(final Activity context,
			View view, final int type, final EditText edit) {
		// Seven columns; with 28 cells on a full page that gives four rows.
		int col = 7;
		final FaceScrollLayout mScrollLayout = (FaceScrollLayout) view
				.findViewById(R.id.facescrollLayoutTest);
		mScrollLayout.removeAllViews();
		int num = 0;
		// Worked counts: type 2 has 105 faces, and 105 / 27 = 3 with 24 left, giving 4 pages, the
		// last holding 24 faces plus delete. Any other type has 81 faces, exactly 3 full pages.
		if (type == 2) {
			num = 105;
		} else {
			num = 81;
		}
		// 每页28格：27个表情和删除格
		int pageNo = num / 27 + (num % 27 == 0 ? 0 : 1);
		List<Integer> list = new ArrayList<Integer>();
		if (type == 2) {
			for (Integer tencentDrwaId : FaceMap.drawableIdToFaceNameTencent
					.keySet()) {
				list.add(tencentDrwaId);
			}
		} else {
			for (Integer sinaDrwaId : FaceMap.drawableIdToFaceNameSina.keySet()) {
				list.add(sinaDrwaId);
			}
		}
		for (int i = 0; i < pageNo; i++) {
			GridView faceGridView = new GridView(context);
			// A full page takes 27 faces and the delete cell makes 28; the next page starts at the
			// next face. The map must hold at least num entries, or subList throws
			// IndexOutOfBoundsException. Faces appear in the map's key iteration order.
			int end = (i + 1) * 27;
			if (end > num)
				end = num;
			final List<Integer> adpterList = new ArrayList<Integer>();
			List<Integer> sublist = list.subList(i * 27, end);
			for (Integer integer : sublist) {
				adpterList.add(integer);
			}
			// The delete cell is always appended last, so the click handler recognizes it by
			// position == size - 1.
			adpterList.add(R.drawable.del_face);
			FaceAdapter fa = new FaceAdapter(context, adpterList);
			faceGridView.setAdapter(fa);
			faceGridView.setNumColumns(col);
			// Spacing is set only for the non-2 set; type 2 grids keep the GridView defaults.
			if (type != 2) {
				faceGridView.setHorizontalSpacing(8);
				faceGridView.setVerticalSpacing(6);
			}
			faceGridView.setSelector(R.drawable.pp_bg_face_select);
			faceGridView.setGravity(Gravity.CENTER);
			fa.notifyDataSetChanged();
			faceGridView
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								android.widget.AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							Editable editable = edit.getText();
							// Deletes only when the text is non-empty and the cursor is past the
							// start. Then findDelSize is given the text before the cursor, and
							// that many characters are removed from just before it: a whole face
							// code if one ends there, otherwise one character.
							if (position == adpterList.size() - 1) {
								if (!(editable.toString()).equals("")
										&& edit.getSelectionStart() > 0) {
									int startDelIndex = findDelSize(editable
											.toString().substring(0,
													edit.getSelectionStart()), type);
									editable.delete(edit.getSelectionStart()
											- startDelIndex,
											edit.getSelectionStart());
								}
							} else {
								// The face's drawable id is opened as a raw resource and decoded
								// into a bitmap for the ImageSpan.
								InputStream inputStream = context
										.getResources().openRawResource(
												adpterList.get(position));
								BitmapFactory.Options opts = new BitmapFactory.Options();
								// 表情过大的情况下设置缩放系数，节省内存
								WindowManager windowManager = context
										.getWindowManager();
								Display display = windowManager
										.getDefaultDisplay();

								// inSampleSize 2 decodes the face at half width and half height, a
								// quarter of the pixels, on displays 400 px wide or narrower.
								if (display.getWidth() > 400)
									opts.inSampleSize = 1;
								else
									opts.inSampleSize = 2;
								Bitmap bm = BitmapFactory.decodeStream(
										inputStream, new Rect(), opts);
								// The stream is closed right after decoding; a failed close is
								// only printed and the face is still inserted.
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ImageSpan imageSpan = new ImageSpan(context,
										bm);
								// The inserted text is the face name prefixed by "/" for type 2,
								// or wrapped in square brackets otherwise; this is the same format
								// findDelSize looks for.
								String faceStr = null;
								if (type == 2) {
									faceStr = "/"
											+ FaceMap.drawableIdToFaceNameTencent
													.get(adpterList
															.get(position));
								} else {
									faceStr = "["
											+ FaceMap.drawableIdToFaceNameSina
													.get(adpterList
															.get(position))
											+ "]";
								}
								SpannableString spannableString = new SpannableString(
										faceStr);
								// 用ImageSpan显示图片.
								spannableString.setSpan(imageSpan, 0,
										faceStr.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								// The span covers the whole code, so the code shows as one image
								// while its text stays in the Editable; with a selection, the face
								// goes before it and nothing is replaced.
								editable.insert(edit.getSelectionStart(),
										spannableString);
							}

						}
					});
			mScrollLayout.addView(faceGridView);
		}
		// Starts the picker on the first page.
		mScrollLayout.setToScreen(0);
		FacePageControlView pageControl = (FacePageControlView) view
				.findViewById(R.id.pageControl);
		pageControl.bindScrollViewGroup(mScrollLayout);
	}

	/**
	 * Returns how many characters to delete before the cursor. Each face name in the chosen map is
	 * wrapped as a code and compared backwards against the end of str. Example: str ending
	 * "ab[xy]" with a Sina key "xy" matches "[xy]" character by character, giving 4. With no match
	 * the result is 1.
	 */
	private static int findDelSize(String str, int type) {
		int del = 1;
		int max = 10;
		if(str.length() < 10){
			max = str.length();
		}
		// Only the last ten characters are examined, so a wrapped code longer than ten characters
		// runs max down to zero, never matches, and falls back to deleting one character.
		String lastFaceStr = str.substring(str.length()-max,str.length());
		Map<String, Integer> map;
		if (type == 2) {
			map = FaceMap.faceNameToDrawableIdTencent;
		} else {
			map = FaceMap.faceNameToDrawableIdSina;
		}
		Set<String> set = map.keySet();
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			String subFaceStr = iter.next();
			if (type == 2) {
				subFaceStr = "/"+subFaceStr;
			} else {
				subFaceStr = "["+subFaceStr+"]";
			}
			// max is reset for each key because the comparison loop below counts it down as
			// characters match.
			if(str.length() < 10){
				max = str.length();
			}else{
				max = 10;
			}
			boolean find = true;
			// 从末尾逐字比较表情字符串
			for (int x = subFaceStr.length(); x > 0; x--) {
				if (max == 0) {
					find = false;
					break;
				}
				if (lastFaceStr.substring(max-1, max).equals(subFaceStr
						.substring(x - 1, x))) {
					max--;
				} else {
					find = false;
					break;
				}
			}
			// A later match overwrites an earlier one, so when several codes end the text, the
			// last one in key iteration order decides the count.
			if (find == true) {
				del = subFaceStr.length();
			}
		}

		return del;
	}

	/**
	 * Grid adapter for one page; its items are drawable ids, the delete icon included, and each
	 * cell shows the drawable for its id.
	 */
	static class FaceAdapter extends BaseAdapter {
		private Context mContext;
		private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
		private List<Integer> mList;

		public FaceAdapter(Context pContext, List<Integer> pList) {
			mContext = pContext;
			mList = pList;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AppItem appItem;
			// Inflated cells keep their ImageView in an AppItem tag, so recycled views skip the
			// findViewById lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.face_item, null);
				appItem = new AppItem();
				appItem.mAppIcon = (ImageView) convertView
						.findViewById(R.id.imgdetail);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			int drwaId = mList.get(position);
			// The drawable id is set as the cell's background as well as being used for the image
			// bitmap below.
			appItem.mAppIcon.setBackgroundResource(drwaId);
			// The cache belongs to this adapter, so on a page a cached id skips the ImageUtil read
			// when its cell is bound again.
			if (imageCache.containsKey(drwaId)) { // 优先使用二级缓存
				Bitmap bitmap = ((SoftReference<Bitmap>) imageCache.get(drwaId))
						.get();
				appItem.mAppIcon.setImageBitmap(bitmap);
			} else {
				Bitmap bitmap = ImageUtil.readLocalResBitMap(mContext, drwaId);
				imageCache.put(drwaId, new SoftReference<Bitmap>(bitmap));
				appItem.mAppIcon.setImageBitmap(bitmap);
			}
			return convertView;
		}

		class AppItem {
			ImageView mAppIcon;
		}
	}

}
