package com.galvatix.pp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）。多音字取第一个读音。
 */
public class PinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 一个字的拼音，不是汉字时返回 null
	 */
	private static String charToPinyin(char c) {
		try {
			String[] arr = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (arr != null && arr.length > 0) {
				return arr[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 汉字换成小写拼音（不带声调，字与字之间不加分隔），其他字符原样保留
	 */
	public static String hanziToPinyin(String hanzi) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hanzi.length(); i++) {
			char c = hanzi.charAt(i);
			String py = charToPinyin(c);
			if (py != null) {
				sb.append(py);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 每个字符一个首字母：汉字取拼音首字母，其他字符取其本身；upper 为 true 时转为大写
	 */
	public static String[] getHeadByString(String str, boolean upper) {
		String[] heads = new String[str.length()];
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String py = charToPinyin(c);
			String head = py != null ? py.substring(0, 1) : String.valueOf(c);
			heads[i] = upper ? head.toUpperCase() : head;
		}
		return heads;
	}
}
