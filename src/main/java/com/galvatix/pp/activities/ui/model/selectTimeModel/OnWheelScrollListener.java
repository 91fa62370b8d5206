package com.galvatix.pp.activities.ui.model.selectTimeModel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the scrolling starts.
 * <p>
 * The onScrollingFinished() method is called when scrolling ends.
 * 滚轮扫描式监听视图接口
 * <p>
 * onScrollingStarted( ) 方法开始扫描时调用
 * <p>
 * onScrollingFinished( ) 方法结束扫描时调用
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     滚轮启动回调
     * wheel  滚轮视图状态发生改变
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     滚轮结束时候回调
     * wheel    滚轮视图状态发生改变
     */
    void onScrollingFinished(WheelView wheel);
}
