package com.galvatix.pp.activities.ui.model.selectTimeModel;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 * 滚轮改变接口.<p>当前滚轮位置改变时调用方法onChanged( )
 * <li>新的滚轮位置 <li>滚轮视图滚动
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     当前项改变时回调
     * wheel  滚轮视图状态发生改变
     * oldValue 当前项的旧值
     * newValue  当前项的新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
