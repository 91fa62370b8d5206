package com.galvatix.pp.utils;

public class TextUtil {

	/**
	 * 全角转半角：全角空格变为空格，其余全角字符（！到～）变为对应的半角字符。
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
