/*
 * Builds item views for a wheel from two layout ids and the subclass's getItemText. getItem and
 * getEmptyItem each reuse the view they are handed, or create one through getView when it is null.
 * They then find the TextView with getTextView and set its text. Empty items take the same path,
 * so they share the layout and height of real ones. Changing either resource id later only affects
 * views created or looked up afterwards.
 */
package com.galvatix.pp.activities.ui.model.selectTimeModel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 文字滚轮适配器的基类：每项由itemResource布局生成，文字写进其中id为itemTextResource的
 * TextView。itemResource为0时每项就是一个TextView；itemTextResource为0时布局本身就是TextView。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private List<DataSetObserver> datasetObservers = new LinkedList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource,
			int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 返回第index项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indexes outside 0..getItemsCount()-1 give null instead of a view, so callers that may
		// pass such indexes must ask for getEmptyItem.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = getView(parent);
			}
			getTextView(convertView).setText(getItemText(index));
			return convertView;
		}
		return null;
	}

	/**
	 * 空项与普通项同样高，只是没有文字（非循环滚轮两端的空位）
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(parent);
		}
		getTextView(convertView).setText("");
		return convertView;
	}

	private View getView(ViewGroup parent) {
		if (itemResourceId == 0) {
			return new TextView(context);
		}
		return inflater.inflate(itemResourceId, parent, false);
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == 0) {
			// With no text id the whole item view is cast to TextView, so a layout whose root is
			// not a TextView needs a non-zero itemTextResourceId.
			return (TextView) view;
		}
		return (TextView) view.findViewById(itemTextResourceId);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}
}
