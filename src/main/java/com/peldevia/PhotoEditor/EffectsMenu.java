package com.peldevia.PhotoEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.peldevia.editor.R;

/**
 * Top-level effects menu: one button per effect group. A tap disables the buttons (EffectsBar
 * enables them again once its bar switch ends) and reports the layout id of the group's second
 * bar.
 */
public class EffectsMenu extends LinearLayout {

	public interface OnToggleListener {
		/** index is the layout id of the second bar, e.g. R.layout.photoeditor_effects_crop. */
		boolean onToggle(boolean onOff, int index);

		boolean isOpenPhoto();
	}

	// {menu button id, layout id of its second bar}
	private static final int[][] GROUPS = {
			{ R.id.photoedit_type_filter, R.layout.photosave_filter_bar_list },
			{ R.id.photoedit_type_clipping, R.layout.photoeditor_effects_crop },
			{ R.id.photoedit_type_rotation, R.layout.photoeditor_effects_flip } };

	private final View[] mButtons = new View[GROUPS.length];
	private OnToggleListener mListener;

	public EffectsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < GROUPS.length; i++) {
			final int layoutId = GROUPS[i][1];
			mButtons[i] = findViewById(GROUPS[i][0]);
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						setButtonDisable(0);
						mListener.onToggle(true, layoutId);
					}
				}
			});
		}
	}

	public void setOnToggleListener(OnToggleListener listener) {
		mListener = listener;
	}

	/** True while a menu button is held down. */
	public boolean getPressed() {
		for (View button : mButtons) {
			if (button.isPressed()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Disables the buttons; the one with id viewId stays enabled (0 disables all).
	 */
	public void setButtonDisable(int viewId) {
		for (View button : mButtons) {
			button.setEnabled(button.getId() == viewId);
		}
	}

	public void setButtonEnable() {
		for (View button : mButtons) {
			button.setEnabled(true);
		}
	}

	public void setViewSelected(int viewId, boolean selected) {
		findViewById(viewId).setSelected(selected);
	}
}
