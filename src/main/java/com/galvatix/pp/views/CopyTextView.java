package com.galvatix.pp.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * 长按弹出“复制”菜单的TextView，复制全部文字到剪贴板
 */
public class CopyTextView extends TextView {

	public CopyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A long press shows the context menu built in onCreateContextMenu.
		setLongClickable(true);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		menu.add("复制").setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						ClipboardManager clip = (ClipboardManager) getContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setPrimaryClip(ClipData.newPlainText(null, getText()));
						return true;
					}
				});
	}
}
