/*
 * Orders users by the first letter of a sort key built from their nicknames. In that key, each CJK
 * ideograph is replaced by its upper-cased pinyin followed by the ideograph itself. Only the first
 * character is compared, so nicknames sharing an initial compare as equal. Any exception while
 * building a key also yields 0.
 */
package com.galvatix.pp.utils;

import com.bean.PPUser;

import java.util.Comparator;

/**
 * 比较两个用户名称
 */
public class PinyingComparator implements Comparator<PPUser> {

	public int compare(PPUser o1, PPUser o2) {
		String py1 = o1.getNick();
		String py2 = o2.getNick();
		int flag = 0;
		if (PinyinHelp.cn2Pinyin(py1).length() > 0 && PinyinHelp.cn2Pinyin(py2).length() > 0) {//用户的名称可能为空
			try {

				String k1 = getSortKey(py1).toUpperCase();
				String k2 = getSortKey(py2).toUpperCase();
				flag = k1.charAt(0) - k2.charAt(0);
			} catch (Exception e) {
			}
		}
		
		return flag;
	}	
	
	private String getSortKey(String key) {
		StringBuffer sb = new StringBuffer();
		int len = key.length();
		for (int i = 0; i < len; i++) {
			char hanzi = key.charAt(i);
			if (StringUtil.ishanzi(hanzi)) {
				// 得到汉字的拼音
				String pinyin = PinyinUtil
						.hanziToPinyin(String.valueOf(hanzi));
				sb.append(pinyin.toUpperCase());
				sb.append(" ").append(hanzi).append(" ");
				continue;
			} 
			sb.append(hanzi);
		}
		return sb.toString();
	}
}
