/*
 * Wheel adapter for a contiguous integer range: item i shows minValue + i, formatted with format,
 * or as plain decimal when format is null; for example 0..59 with "%02d" gives 60 items, and index
 * 7 shows "07".
 */
package com.galvatix.pp.activities.ui.model.selectTimeModel;

import android.content.Context;

/**
 * 数字滚轮适配器：minValue到maxValue，按format格式化（如"%02d"）
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue,
			String format) {
		super(context, 0, 0);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer
				.toString(value);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
