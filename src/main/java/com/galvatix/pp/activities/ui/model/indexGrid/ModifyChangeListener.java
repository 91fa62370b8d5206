package com.galvatix.pp.activities.ui.model.indexGrid;

import android.widget.ImageView;

//编辑状态改变监听接口
public interface ModifyChangeListener {
	/**
	 * Called for every child when the grid enters or leaves edit mode, and for a child added
	 * while in edit mode. id is the child's index; del is its R.id.del image.
	 */
	public abstract void onModifyChange(int id, ImageView del);
}
