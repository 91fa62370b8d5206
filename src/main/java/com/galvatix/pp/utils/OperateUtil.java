/*
 * Helpers for a post editor: a text watcher that refreshes a remaining-length label after each
 * edit, the weighted length arithmetic behind it, an overflow size, a clear-button hookup and a
 * CJK character counter. Length is measured against a budget of 280 units, where each character
 * outside ASCII weighs two.
 */
package com.galvatix.pp.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OperateUtil {

	public static void handleOnTextChange(final Context context,final EditText edit,
			final TextView length) {

		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateRemainCharacterLength(context,edit, length);
			}

		});
	}

	/**
	 * 计算内容剩余的字符数
	 * 
	 * @param context
	 * @param edit
	 * @param tv
	 */
	public static void updateRemainCharacterLength(Context context,EditText edit, TextView tv) {
		String str = edit.getText().toString();
		int count = computeTextCount(str);
		// A negative count means the text is over budget, and it is shown in red.
		if (count < 0)
			tv.setTextColor(Color.RED);
		else
			tv.setTextColor(Color.BLACK);

		// Units are halved and rounded away from zero for display: 5 shows as 3. For -3, the
		// result is -1 + -1 = -2, because Java division and remainder both truncate toward zero.
		tv.setText(String.valueOf(count / 2 + count % 2));
	}

	public static int computeTextCount(String str) {
		int len = 0;

		String regEx = "[^\\x00-\\x80]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		while (m.find()) {
			len++;
		}

		int l = str.length();
		// In "ab中", one char is non-ASCII, so the weight is 2 + 2 = 4 and 276 remains. An emoji is
		// two UTF-16 chars and weighs 4.
		l = (l - len) + 2 * len;

		return (280 - l);
	}

	public static int getOverFlowSize(EditText edit) {
		String str = edit.getText().toString();
		// The result is positive when the text exceeds the budget and zero or negative otherwise.
		return 0 - computeTextCount(str);
	}

	public static void handleClearAction(Context context,TextView clear, EditText edit) {
		clear.setOnClickListener(new ClearTextClickListener(edit, context));
	}
	
	/**
	 * 获取汉字的个数
	 * @param input
	 * @return
	 */
	public static int getChineseCharacters(String input) {
		int chiCount = 0;
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(input);
		while (m.find()) {
			// The pattern has no groups, so groupCount is 0 and each match adds exactly one.
			for (int i = 0; i <= m.groupCount(); i++) {
				chiCount = chiCount + 1;
			}
		}
		return chiCount;
	}
}
