package com.galvatix.pp.activities.ui.model.selectTimeModel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 滚轮代理接口
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     返回数据的尺寸
     * @return the count of wheel items
     */
    int getItemsCount();

    
    /**
     * Gets a wheel item view.
     * If convertView is not null, this item view may be reused.
     * 如果convertView不为空，就可以重用。 这样子可以提高效率
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item view
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets a wheel empty item view.
     * If convertView is not null, this item view may be reused.
     * 如果convertView不为空，就可以重用。 这样子可以提高效率
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *注册一个观察者
     * 当该适配器中的数据发生改变时，被调用
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *注销先前该适配器注册的观察者
     * @param observer the observer to be unregistered
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
