/*
 * Checks the compose counter that OperateUtil hooks onto an edit text: it writes the characters
 * left into a text view, in black, or in red once the count goes negative.
 */
package com.galvatix.pp.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperateUtilTest {

	/** The compose counter: 280 units, a CJK character costs two, shown in whole characters. */
	@Test
	public void composeCounterChargesTwoUnitsForChineseAndTurnsRedWhenOver() {
		Application app = RuntimeEnvironment.getApplication();
		EditText edit = new EditText(app);
		TextView remain = new TextView(app);
		OperateUtil.handleOnTextChange(app, edit, remain);

		edit.setText("ab中");
		// Two Latin letters cost 2 units and 中 costs 2, so 280 - 4 = 276 units, shown as 138
		// characters.
		assertEquals("138", remain.getText().toString());
		assertEquals(Color.BLACK, remain.getCurrentTextColor());

		StringBuilder over = new StringBuilder();
		for (int i = 0; i < 141; i++) over.append('中');
		edit.setText(over);
		// 141 × 2 = 282 units, so 280 - 282 = -2 units, shown as -1 character.
		assertEquals("-1", remain.getText().toString());
		assertEquals(Color.RED, remain.getCurrentTextColor());
	}
}
