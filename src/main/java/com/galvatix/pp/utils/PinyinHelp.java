package com.galvatix.pp.utils;

public class PinyinHelp {

	/**
	 * 中文转拼音，其他字符不变；null 返回 ""
	 */
	public static String cn2Pinyin(String str) {
		if (str == null) {
			return "";
		}
		return PinyinUtil.hanziToPinyin(str);
	}
}
