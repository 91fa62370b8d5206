/*
 * Lets the user pick a topic and returns it to the caller as the "topic" extra of a RESULT_OK
 * intent. Recent topics stored on the device, after a leading insert-new-topic entry, are shown at
 * once, and AsyncHotTopicGetter appends fetched topics when it completes. TopicListAdapter shows a
 * section label where each group starts and recomputes those positions on every
 * notifyDataSetChanged. onDestroy cancels the fetch and nulls the list, and the completion
 * callback checks for that.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatix.pp.R;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.tasks.AsyncHotTopicGetter;
import com.galvatix.pp.utils.TopticUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class PPRecentTopicsActivity extends BaseActivity implements View.OnClickListener{
	
	@InjectView(R.id.btn_menu)
	Button mBackButton;
	
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	
	@InjectView(R.id.windowTitle)
	TextView mWindowTitle;
	
	@InjectView(R.id.list)
	ListView mList;
	
	private AsyncHotTopicGetter mTask;
	
	private TopicListAdapter mAdapter;
	
	private List<Topic> mTopicList = new ArrayList<PPRecentTopicsActivity.Topic>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_topics);
		
		initUI();
		
		// Local topics are added before the adapter is built, so its first position map already
		// covers them.
		mTopicList.addAll(getLocalRecentTopics());
		mTask = new AsyncHotTopicGetter(new AsyncHotTopicGetter.OnHotTopicGetListener() {
			
			@Override
			public void onError(Exception e) {
				
			}
			
			@Override
			public void onComplete(List<Topic> result) {
				// mTopicList is null after onDestroy, so a late result is dropped.
				if(mTopicList != null && result != null){
					mTopicList.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mTask.execute(ProjectAccountHelp.getHomeAccount(this), this);
		mAdapter = new TopicListAdapter();
		mList.setAdapter(mAdapter);
	}
	
	private void initUI(){
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);
		
		mFuncButton.setVisibility(View.GONE);
		mWindowTitle.setVisibility(View.VISIBLE);
		mWindowTitle.setText(R.string.insert_topic);	
		
		mList.setOnItemClickListener(onItemClickListener);
	}
	
	private List<Topic> getLocalRecentTopics(){
		List<Topic> result = new ArrayList<PPRecentTopicsActivity.Topic>();
		
		// Row 0 is a placeholder; clicking it returns "##" rather than this text.
		Topic topic = new Topic(Topic.TYPE_RECENT, "#" + getResources().getString(R.string.insert_new_topic) + "#");
		result.add(topic );
		
		List<String> recentList = TopticUtil.getToptic(this);
			for (int i = 0; i < recentList.size(); i++) {
				Topic t1 = new Topic(Topic.TYPE_RECENT, recentList.get(i));
				result.add(t1);
			}
			
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTask != null){
			mTask.cancel(true);
			mTask = null;
		}
		// Nulling the list makes the fetch callback ignore any result that arrives afterwards.
		mTopicList = null;
	}
	
	
	public static class Topic {
		
		public static final int TYPE_RECENT = 1;
		public static final int TYPE_HOT = 2;
		
		private int type;
		private String text;
		
		public Topic() {
			
		}
		
		public Topic(int type, String text) {
			super();
			this.type = type;
			this.text = text;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
		
	}
	
	class TopicListAdapter extends BaseAdapter {

		/**
		 * Maps each position that starts a section to that section's type; other positions have no
		 * entry.
		 */
		private Map<Integer, Integer> posMap = new HashMap<Integer, Integer>();
		
		public TopicListAdapter() {
			initPositionMap();
		}
		
		/**
		 * Example: [new, r1, r2, h1, h2] gives {0: RECENT, 3: HOT}. Position 0 is always labelled
		 * recent, and the loop stops at the first hot topic.
		 */
		private void initPositionMap(){
			
			for(int i = 0; i < mTopicList.size(); i++){
				if(i == 0){
					posMap.put(i, Topic.TYPE_RECENT);
				}else if(mTopicList.get(i).getType() == Topic.TYPE_HOT){
					posMap.put(i, Topic.TYPE_HOT);
					break;
				}
			}
		}
		
		@Override
		public void notifyDataSetChanged() {
			// The map is rebuilt before super so that the getView calls it triggers see the new
			// positions.
			posMap.clear();
			initPositionMap();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTopicList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTopicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_recent_topics, null);
			}
			
			TextView mTopicType = (TextView) convertView.findViewById(R.id.topic_type);
			TextView mTopic = (TextView) convertView.findViewById(R.id.topic);
			
			Topic t = (Topic) getItem(position);
			mTopic.setText(t.getText());
			// Recycled rows may still show a label, so it is hidden explicitly where no section
			// starts.
			if(posMap.containsKey(position)){
				mTopicType.setVisibility(View.VISIBLE);
				if(posMap.get(position) == Topic.TYPE_RECENT){
					mTopicType.setText(R.string.recent_use);
				}else{
					mTopicType.setText(R.string.hot_topic);
				}
			}else{
				mTopicType.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Topic t = (Topic) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			// Row 0 returns an empty topic marker, "##", rather than its placeholder text.
			if(position == 0){
				intent.putExtra("topic", "##");
			}else{
				intent.putExtra("topic", t.getText());				
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
