/*
 * A search box built by inflating view_edittext_search into this RelativeLayout: an EditText, a
 * clear icon, a search icon and a progress bar. Edits are relayed through the TextWatcher
 * callbacks to an optional OnSearchKeywordChangeListener, and the clear icon shows only while
 * there is text. startSearch swaps the search icon for the progress bar and runs an
 * AsyncUserSearchTask, whose result goes to an OnSearchListener. The caller restores the icon with
 * stopSearch and can poll isSearchComplete.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.tasks.AsyncUserSearchTask;

import java.util.List;

public class SearchEditText extends RelativeLayout implements TextWatcher,View.OnClickListener{
	EditText mEditText;
	ProgressBar mSearchProgress;
	ImageView mSearchIcon;
	ImageView mClearButton;
	OnSearchKeywordChangeListener mListener;
	/**
	 * Only the attribute constructor exists, so the view is built from layout XML or with an
	 * AttributeSet.
	 */
	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_edittext_search, this);
		mEditText = (EditText) v.findViewById(R.id.searchEditText);
		mClearButton = (ImageView) v.findViewById(R.id.icon_clear);
		mSearchProgress = (ProgressBar) v.findViewById(R.id.searchProgress);
		mSearchIcon = (ImageView) v.findViewById(R.id.searchIcon);
		mEditText.addTextChangedListener(this);
		mClearButton.setOnClickListener(this);
	}
	
	public interface OnSearchKeywordChangeListener{
		public void beforeKeywordChanged(CharSequence s, int start,
				int before,int after);
		public void onKeywordChanged(CharSequence s, int start,
				int before,int count);
		public void afterKeywordChanged(Editable s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if(mListener != null){
			mListener.beforeKeywordChanged(s,start,count,after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Editable editable = mEditText.getText();
		// INVISIBLE keeps the icon's space in the layout while it is hidden.
		if(!editable.toString().equals("")){
			mClearButton.setVisibility(View.VISIBLE);
		}else{
			mClearButton.setVisibility(View.INVISIBLE);
		}
		if(mListener != null){
			mListener.onKeywordChanged(s,start,before,count);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(mListener != null){
			mListener.afterKeywordChanged(s);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the clear icon is registered with this listener. Setting null empties the field,
		// which runs onTextChanged and hides the icon again.
		mEditText.setText(null);
	}

	public void setOnSearchKeywordChangeListener(
			OnSearchKeywordChangeListener listener) {
		mListener = listener;
	}
	
	public String getText(){
		return mEditText!=null?mEditText.getText().toString():"";
	}
	
	public void setText(String s){
		if(mEditText!=null)
			mEditText.setText(s);
	}
	
	public void setSelection(int s){
		if(mEditText!=null)
			mEditText.setSelection(s);
	}
	
	private boolean isSearchComplete = true;
	AsyncUserSearchTask searchTask;
	public void startSearch(PPUser user,Context context,
			final String key, final OnSearchListener listener){
		mSearchIcon.setVisibility(View.GONE);
		mSearchProgress.setVisibility(View.VISIBLE);
		// Set false here and true only in onComplete; the progress bar stays up until stopSearch
		// is called.
		isSearchComplete = false;
		// Each call replaces searchTask, so cancel reaches only the most recent search.
		searchTask = new AsyncUserSearchTask();
		searchTask.request(user, context, key, new AsyncUserSearchTask.OnRequestListener() {
			
			@Override
			public void onComplete(List<PPUser> userList) {
				// The listener may be null. The key passed back is the one this search started
				// with, which may differ from the current text if the user kept typing.
				if(listener!=null)
					listener.onSearch(key, userList);
				isSearchComplete = true;
			}
		});
	}
	
	public void cancel(){
		if(searchTask != null)
			searchTask.cancel();
	}
	
	public void stopSearch(){
		mSearchProgress.setVisibility(View.GONE);
		mSearchIcon.setVisibility(View.VISIBLE);
	}
	
	public boolean isSearchComplete(){
		return isSearchComplete;
	}
	
	public void setEditTextFocusable(boolean value){
		mEditText.setFocusable(value);
	}
	
	public void setEditTextOnClickListener(View.OnClickListener listener){
		mEditText.setOnClickListener(listener);
	}

	public interface OnSearchListener{
		public void onSearch(String key, List<PPUser> users);
	}

}
