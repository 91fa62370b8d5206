/*
 * Horizontal bar of actions that share the screen width by weight. Each added Action inflates its
 * own view into the actions container with the bar as click listener, and onClick reads the Action
 * from the clicked view's tag and calls its performAction. mActionList keeps the actions in
 * insertion order, and addAction and onConfigurationChanged size child i from the weight of list
 * entry i. prepareAnim and startAnim switch the current container and animate the change.
 */
package com.peldevia.support.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldevia.editor.GalleryUtils;
import com.peldevia.editor.R;

import java.util.ArrayList;

public class TencentActionBar extends RelativeLayout implements View.OnClickListener {
	
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	
	private Context mContext;
	private LinearLayout mTopActionsView1;
	private LinearLayout mTopActionsView2;
	/**
	 * Container that addAction, removeAllActions and setCustomActionView work on; after the
	 * constructor it and both alternates refer to the same layout.
	 */
	private LinearLayout mTopActionsView;
	private LayoutInflater mInflater;
	private ArrayList<Action> mActionList;
	
	/**
	 * Set by prepareAnim and consumed by the next startAnim, so the two must be called in that
	 * order.
	 */
	boolean mAnimPrepared = false;
	
	public TencentActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		GalleryUtils.initialize(context);
		mContext = context;
		mActionList = new ArrayList<Action>();
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		inflate(context, R.layout.bsh_actionbar, this);
		mTopActionsView1 = (LinearLayout) findViewById(R.id.top_actions);
		// The actions container consumes all touches so they don't reach views behind the bar
		mTopActionsView1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        });
		mTopActionsView2 = mTopActionsView1;
		
		mTopActionsView = mTopActionsView1;
	}
	
	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		if(tag instanceof Action){
			Action action = (Action)tag;
			action.performAction(view);
		}
	}
	
	/**
	 * Clears the actions, then inflates the given layout into the container and returns that
	 * container, or null when there is none.
	 */
	public View setCustomActionView(int resid){
		removeAllActions();
		
		View view = null;
		if (mTopActionsView != null){
			view = LinearLayout.inflate(mContext, resid, mTopActionsView);
		}
		
		return view;
	}
	
	public void prepareAnim(){
		// An empty container has nothing to animate away, so no switch is prepared.
		if(mTopActionsView.getChildCount() == 0){
			mAnimPrepared = false;
			return;
		}
		mAnimPrepared = true;
		
		if (mTopActionsView == mTopActionsView1){
			mTopActionsView = mTopActionsView2;
		} else {
			mTopActionsView = mTopActionsView1;
		}
	}
	
	public void startAnim(Animation inAnim, Animation outAnim){
		if (mAnimPrepared){
			mAnimPrepared = false;
			mTopActionsView.setVisibility(View.VISIBLE);

			if (mTopActionsView1 == mTopActionsView2){
				// A single container: there is no other one to hide.
			} else if (mTopActionsView == mTopActionsView1){
				mTopActionsView2.setVisibility(View.INVISIBLE);
				if (outAnim != null){
					mTopActionsView2.startAnimation(outAnim);
				}
			} else {
				mTopActionsView1.setVisibility(View.INVISIBLE);
				if (outAnim != null){
					mTopActionsView1.startAnimation(outAnim);
				}
			}
			
			if (inAnim != null){
				mTopActionsView.startAnimation(inAnim);
			}
		}
	}
	
	/**
	 * Appends after the current last child.
	 */
	public void addAction(Action action){
		int index = mTopActionsView.getChildCount();
		addAction(action, index);
	}
	
	public void addAction(Action action, int index){
		mActionList.add(action);

		int totalWeight = 0;
		// count already includes the new action, so totalWeight covers it.
		int count = getActionCount();
		for (int i = 0; i < count; i++ ) {
			totalWeight += mActionList.get(i).getWeight();
		}
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenwidth = wm.getDefaultDisplay().getWidth();
		// Worked example: on a 1080-pixel-wide screen with weights 1, 1 and 2, totalWeight is 4
		// and the widths become 270, 270 and 540.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
				action.getWeight()*screenwidth/totalWeight, LayoutParams.MATCH_PARENT);
		mTopActionsView.addView(inflateAction(action), index, lp);
        
		if(totalWeight > 0){
			// Every existing child is resized because added weight shrinks every share; heights
			// are set to the bar's dimension.
			for (int i = 0; i < count; i++ ) {
				int weight = mActionList.get(i).getWeight();
				View view = mTopActionsView.getChildAt(i);
				view.getLayoutParams().width = screenwidth*weight/totalWeight;
				view.getLayoutParams().height = mContext.getResources().
						getDimensionPixelOffset(R.dimen.foot_actionbar_height);
			}
		}else {
			return ;
		}
	}
	
	@Override 
	protected void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenwidth = wm.getDefaultDisplay().getWidth();

		int totalWeight = 0;
		int count = getActionCount();
		for (int i = 0; i < count; i++ ) {
			totalWeight += mActionList.get(i).getWeight();
		}
		if(totalWeight > 0){
			for (int i = 0; i < count; i++ ) {
				int weight = mActionList.get(i).getWeight();
				View view = mTopActionsView.getChildAt(i);
				view.getLayoutParams().width = screenwidth*weight/totalWeight;
				view.getLayoutParams().height = mContext.getResources().
						getDimensionPixelOffset(R.dimen.foot_actionbar_height);
			}
		}else {
			return ;
		}
    }

	public void removeAllActions(){
		mActionList.clear();
		mTopActionsView.removeAllViews();
	}
	
	public int getActionCount(){
		return mActionList.size();
	}
	
	/**
	 * A null action yields a null view.
	 */
	private View inflateAction(Action action) {		
		return (action != null ? action.inflate(mInflater, mTopActionsView, this) : null);
	}
}
