package com.galvatix.pp.activities.ui.model.selectTimeModel;

/**
 * Wheel adapter interface.
 滚轮代理接口
 */
public interface WheelAdapter {

    /** 
     * @return the items count
     该方法返回 data-set 的尺寸
     */
    public int getItemsCount();
    /**
     * @return the maximum of the length of data from the adapter.
     **/
    public int getMaximumLength();  
    /**
     * Returns an item’s data based on an index.
     * 根据索引返回一个数据项的数据
     * @param index the item index
     * @return the item data
     */
    public String getItem(int index);
}
