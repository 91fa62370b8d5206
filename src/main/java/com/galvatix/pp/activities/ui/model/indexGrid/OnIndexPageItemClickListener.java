package com.galvatix.pp.activities.ui.model.indexGrid;

//首页格子点击监听接口
public interface OnIndexPageItemClickListener {
	/**
	 * which is the my-home tab to open, 1 to 5.
	 */
	public abstract void onItemClick(int which);
}
