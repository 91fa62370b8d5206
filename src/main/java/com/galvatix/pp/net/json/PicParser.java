/*
 * Parses a server reply that lists picture categories into PPCategory objects, each holding an id,
 * a name and a drawable resource looked up by that name. The reply's error flag is checked first;
 * the categories then come from the values of its data object, one per key.
 */
package com.galvatix.pp.net.json;

import com.bean.PPCategory;
import com.galvatix.pp.R;
import com.galvatix.pp.net.exception.NetworkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PicParser {
	/**
	 * Shared name-to-drawable table; initMap puts the same 30 pairs on every String2ArrayList
	 * call, so repeated calls leave its content unchanged.
	 */
	public static HashMap<String, Integer> map = new HashMap<String, Integer>();

	/**
	 * Throws JSONException for null or empty input and NetworkException carrying msg when the
	 * error flag is set; a reply without a data key yields an empty list.
	 */
	public static List<PPCategory> String2ArrayList(String backStr)
			throws JSONException, NetworkException {
		initMap();// 初始化映射列表
		List<PPCategory> mPicCategory = new ArrayList<PPCategory>();
		if (backStr == null || backStr.equals(""))
			throw new JSONException("字符串为空");
		JSONObject json = new JSONObject(backStr);
		boolean error = false;
		// A missing error key, or an error of "0" or "false", counts as success; any other value,
		// such as "1", throws.
		if (json.has("error")) {
			String errorStr = json.getString("error");
			if (errorStr.equals("0") || errorStr.equals("false"))
				error = false;
			else
				error = true;
		}
		if (error)
			throw new NetworkException(json.getString("msg"));

		if (json.has("data")) {
			JSONObject jsonItem = null;
			jsonItem = json.getJSONObject("data");
			for (Iterator<String> iter = jsonItem.keys(); iter.hasNext();) {
				String key = iter.next();
				JSONObject elemJson = jsonItem.getJSONObject(key);
				PPCategory picCategory = new PPCategory();
				// tid and name are required in every category object; a missing one throws
				// JSONException out of the method.
				picCategory.setId(elemJson.getInt("tid"));
				String name = elemJson.getString("name");
				picCategory.setName(name);
				// Names not in the table fall back to pp_pic_qita, the drawable also mapped to 其他.
				if (map.containsKey(name))
					picCategory.setDrawable(map.get(name));
				else
					picCategory.setDrawable(R.drawable.pp_pic_qita);
				mPicCategory.add(picCategory);
			}
			return mPicCategory;
		} else
			return mPicCategory;
	}

	private static void initMap() {
		map.put("其他", R.drawable.pp_pic_qita);
		map.put("果蔬", R.drawable.pp_pic_guoshu);
		map.put("风景", R.drawable.pp_pic_fengjing);
		map.put("帅哥", R.drawable.pp_pic_shuaige);
		map.put("植物", R.drawable.pp_pic_zhiwu);
		map.put("文字", R.drawable.pp_pic_wenzi);
		map.put("幽默", R.drawable.pp_pic_youmo);
		map.put("动物", R.drawable.pp_pic_dongwu);
		map.put("教师节", R.drawable.pp_pic_jiaoshijie);
		map.put("中秋", R.drawable.pp_pic_zhongqiu);

		map.put("国庆", R.drawable.pp_pic_guoqing);
		map.put("圣诞节", R.drawable.pp_pic_shengdanjie);
		map.put("元旦新年", R.drawable.pp_pic_yuandanxinchun);
		map.put("阿囧漫画", R.drawable.pp_pic_ajiongmanhua);
		map.put("童真趣事", R.drawable.pp_pic_tongzhenqushi);
		map.put("妇女节", R.drawable.pp_pic_funvjie);
		map.put("星星狐", R.drawable.pp_pic_xingxinghu);
		map.put("达达兔", R.drawable.pp_pic_dadatu);
		map.put("美食", R.drawable.pp_pic_meishi);
		map.put("唯美", R.drawable.pp_pic_weimei);

		map.put("创意", R.drawable.pp_pic_chuangyi);
		map.put("生活", R.drawable.pp_pic_shenghuo);
		map.put("阿狸", R.drawable.pp_pic_ali);
		map.put("情侣", R.drawable.pp_pic_qinglv);
		map.put("星座", R.drawable.pp_pic_xingzuo);
		map.put("动漫", R.drawable.pp_pic_dongman);
		map.put("爱心龟", R.drawable.pp_pic_aixingui);
		map.put("美女", R.drawable.pp_pic_meinv);
		map.put("时尚", R.drawable.pp_pic_shishang);
		map.put("萌宠", R.drawable.pp_pic_mengchong);
	}
}
