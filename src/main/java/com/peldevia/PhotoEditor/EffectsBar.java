/*
 * Swaps a bottom bar between a top-level effects menu and a second-level gallery of actions for
 * the chosen category. Picking a menu entry builds the gallery from that entry's layout id and
 * pushes a matching action group onto the shared group stack. The menu then animates out and the
 * gallery animates in. Switching back either ends or undoes the active effect and runs the reverse
 * animation. Each action gets a click listener that starts it against the group stack and tool
 * factory, gated by a processing flag that the action clears through its done callback.
 */
package com.peldevia.PhotoEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevia.PhotoEditor.actions.BSHFilterAction;
import com.peldevia.PhotoEditor.actions.Crop11Action;
import com.peldevia.PhotoEditor.actions.Crop23Action;
import com.peldevia.PhotoEditor.actions.EffectAction;
import com.peldevia.PhotoEditor.actions.EffectToolFactory;
import com.peldevia.PhotoEditor.actions.CropAction;
import com.peldevia.PhotoEditor.actions.FreeCropAction;
import com.peldevia.PhotoEditor.ui.FilterBarListView;
import com.peldevia.PhotoEditor.ui.SpinnerProgressDialog;
import com.peldevia.editor.R;
import com.peldevia.filter.FilterManager;
import com.peldevia.filtertool.BaseFilterTool;

public class EffectsBar extends RelativeLayout{
	/**
	 * Duration in milliseconds of the slide built by creatTranslateAnimation.
	 */
	private static final int EFFECT_BAR_ANIM_DURATION = 250;

	/**
	 * Callbacks to the hosting screen for entering a category, returning, an action starting or
	 * being cancelled, progress dialog control, and showing the original-image tag.
	 */
	public interface OnGroupChange{
		void onChangeToSecond(int effectId);
		void onBack();
		void onActionClick();
		void onActionCancel();
		SpinnerProgressDialog createProgressDialog();
		void dismissProgressDialog();
		void showOriginalTag(boolean show);
	}

	/**
	 * Shared stack: each opened category pushes its action group here, and undo and the photo view
	 * animation also go through it.
	 */
	private ActionGroupStack mGroupStack;
	/**
	 * Action currently begun, or null when none is running; a click on an equal action is ignored
	 * unless the flip layout is open.
	 */
	private EffectAction activeEffect;
	private EffectsMenu effectsMenu;
	/**
	 * Second-level view shown in the actions container; being non-null is what isInGroup reports
	 * as an open category.
	 */
	private View effectsGallery;
	private EffectToolFactory factory;
	private FrameLayout effectactionsContain;
	private FrameLayout effectToolPanel;
	/**
	 * Set when an action begins and cleared in its filter-changed callback, so clicks that arrive
	 * while it is set are dropped.
	 */
	private boolean mProcessing = false;
	private OnGroupChange mGroupChange;
	private BarSwitchAnimation mSwitchAnimation;
	private PhotoEditor mPhotoEditor;
	private final LayoutInflater inflater;
	/**
	 * Layout resource id of the open category; it selects the action group type, the container
	 * layout and parts of the click behavior.
	 */
	private int mEffectsId;
	Bitmap.Config mConfig;
	private PhotoView mPhotoView;
	private boolean mMustAdjustScroller;
	private ViewGroup filterView;
	/**
	 * Filter last applied from the filter list; rows that are built again are marked selected when
	 * their tool equals it.
	 */
	private BaseFilterTool mCurrentFilter;
	boolean isFirstFeacebeauty = false;

	/**
	 * Only the inflater is set here; initialize must run after the layout is inflated and before
	 * any switch or click.
	 */
	public EffectsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Finds the menu and the action container among this view's children, so the inflated layout
	 * must already hold effects_menu and effects_bar_actions. A menu toggle's index is passed to
	 * switchGroup, which uses it directly as a layout resource id.
	 */
	public void initialize(ActionGroupStack groupStack,PhotoView photoView,FrameLayout effectToolPanel,
			PhotoEditor editor,OnGroupChange groupChange) {
		mGroupStack = groupStack;
		mPhotoView = photoView;

		mPhotoEditor = editor;
		this.effectToolPanel = effectToolPanel;
		factory = new EffectToolFactory(effectToolPanel,mPhotoView,inflater);

		effectsMenu = (EffectsMenu)findViewById(R.id.effects_menu);
		effectactionsContain = (FrameLayout)findViewById(R.id.effects_bar_actions);
		effectsMenu.setOnToggleListener(new EffectsMenu.OnToggleListener() {
			@Override
			public boolean onToggle(boolean onOff,int index) {
				switchGroup(index);
				return false;
			}

			@Override
			public boolean isOpenPhoto() {
				return false;
			}
		});
		mGroupChange = groupChange;
		mSwitchAnimation = new BarSwitchAnimation();
	}

	/**
	 * Slides vertically in multiples of the view's own height with no horizontal offset; for
	 * example, fromY 1 and toY 0 slide in from one full height below.
	 */
	public static TranslateAnimation creatTranslateAnimation(float fromY,float toY){
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,TranslateAnimation.RELATIVE_TO_SELF,
				0f,TranslateAnimation.RELATIVE_TO_SELF, fromY,
				TranslateAnimation.RELATIVE_TO_SELF, toY);
		translateAnimation.setDuration(EFFECT_BAR_ANIM_DURATION);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		return translateAnimation;
	}

	public boolean isInGroup(){
		return effectsGallery != null;
	}

	public int getEffectId(){
		return mEffectsId;
	}

	/**
	 * Closes the open category and keeps the active effect's result: it ends the effect, notifies
	 * the host, then slides the menu in and the gallery out. The gallery is detached and cleared
	 * only when the animation ends, so isInGroup stays true until then. The method returns at once
	 * while the menu reports a press, and menu buttons stay disabled until the animation ends.
	 */
	public void switchBack(){
		if(effectsMenu.getPressed())return;
		effectsMenu.setButtonDisable(0);
		mSwitchAnimation.setShowView(effectsMenu, 1.0f, 0.0f);
		mSwitchAnimation.setHideView(effectsGallery, 0.0f, 1.0f);
		mSwitchAnimation.setCallback(new BarSwitchAnimation.Callback() {			
			@Override
			public void onAnimationEnd() {
				if(effectsGallery != null){
					if(effectsGallery.getParent() instanceof ViewGroup){
						((ViewGroup)effectsGallery.getParent()).removeView(effectsGallery);
					}
				}
				effectsMenu.setVisibility(View.VISIBLE);
				effectsGallery = null;
				effectsMenu.setButtonEnable();	
			}
		});
		// Runs before the animation starts; with no active effect it does nothing and returns
		// false.
		exitActiveEffect(null,false);
		mGroupChange.onBack();
		mSwitchAnimation.startSwhich();
	}


	/**
	 * Works like switchBack, except the current group is undone through the group stack instead of
	 * ended, which discards the category's change.
	 */
	public void switchCancel(){
		if(effectsMenu.getPressed())return;
		effectsMenu.setButtonDisable(0);
		mSwitchAnimation.setShowView(effectsMenu, 1.0f, 0.0f);
		mSwitchAnimation.setHideView(effectsGallery, 0.0f, 1.0f);
		mSwitchAnimation.setCallback(new BarSwitchAnimation.Callback() {			
			@Override
			public void onAnimationEnd() {
				if(effectsGallery != null){
					if(effectsGallery.getParent() instanceof ViewGroup){
						((ViewGroup)effectsGallery.getParent()).removeView(effectsGallery);
					}
				}
				effectsMenu.setVisibility(View.VISIBLE);
				effectsGallery = null;
				effectsMenu.setButtonEnable();
			}
		});
		cancelActiveEffect(null,false);

		mGroupChange.onBack();
		mSwitchAnimation.startSwhich();
	}

	/**
	 * mEffectsId is set before createNewActionGroup, which reads it to choose the group type.
	 */
	private void switchGroup(int index){
		effectsGallery = createEffectsGallery(index);
        mEffectsId = index;

		mGroupStack.pushActionGroup(createNewActionGroup());
		effectactionsContain.addView(effectsGallery);		
		mGroupChange.onChangeToSecond(index);
		// The menu slides down by its full height (0 to 1) while the gallery slides up into place
		// (1 to 0); visibility is swapped when the animation ends.
		BarSwitchAnimationManager.addBarSwitchAnimation(effectsMenu, 0.0f, 1.0f,
				effectsGallery, 1.0f, 0.0f,
				new BarSwitchAnimation.Callback() {			
			@Override
			public void onAnimationEnd() {
				effectsGallery.setVisibility(View.VISIBLE);
				effectsMenu.setVisibility(View.GONE);
				effectsMenu.setButtonEnable();
			}
		});
	}

	public void refreshFilterList(){
	}

	/**
	 * Flip gets a RotateGroup, crop gets a CropGroup, and every other id gets an AutoGroup. For
	 * the auto layout, the histogram update is queued on the photo view and reads the photo it
	 * holds when the task runs.
	 */
	private ActionGroup createNewActionGroup(){

		final ActionGroup group;
		if(mEffectsId == R.layout.photosave_filter_bar_list){
			group = new AutoGroup();	
		}else if(mEffectsId == R.layout.photoeditor_effects_mergeframe){
			group = new AutoGroup();
		}else if(mEffectsId == R.layout.photoeditor_effects_tilt){			
			group = new AutoGroup();
		}else if(mEffectsId == R.layout.photoeditor_effects_flip){			
			group = new RotateGroup();
		}else if(mEffectsId == R.layout.photoeditor_effects_crop)	{
			group = new CropGroup();
		}else{
			group = new AutoGroup();
			if(mEffectsId == R.layout.photoeditor_effects_auto){
				final AutoGroup autoGroup = (AutoGroup)group;		
				mPhotoView.queue(new Runnable() {
					@Override
					public void run() {
						autoGroup.updateHistogram(mPhotoView.getPhoto());
					}
				});
			}
		}
		return group;
	} 

	/**
	 * Brings the gallery back over the given tool view; when the animation ends the view is hidden
	 * if non-null and the fullscreen tool is removed with false passed.
	 */
	void showSecondGallery(final View view){
		mSwitchAnimation.setShowView(effectsGallery, 1.0f, 0.0f);
		mSwitchAnimation.setHideView(view, 0.0f, 1.0f);
		mSwitchAnimation.setCallback(new BarSwitchAnimation.Callback() {			
			@Override
			public void onAnimationEnd() {
				effectsGallery.setVisibility(View.VISIBLE);
				if(view != null)	view.setVisibility(View.GONE);
				factory.removeFullscreenTool(false);	
			}
		});
		mSwitchAnimation.startSwhich();
	}

	/**
	 * Rows are built on demand by the callback. Each inflated row is a BSHFilterAction bound to
	 * its filter tool and wired through setupEffectListener like any other action. A row is marked
	 * selected when its tool equals mCurrentFilter, so a rebuilt row keeps its highlight.
	 */
	ViewGroup createFilterBarListView() {
		final FilterBarListView container = (FilterBarListView) inflater.inflate(R.layout.photosave_filter_bar_list, null);
		container.setMainActivity(mPhotoEditor);
		container.setFilterBarListViewCallback(new FilterBarListView.IFilterBarListViewCallback() {

			@Override
			public void onFilterChanged(final BaseFilterTool filter_tool) {
				mCurrentFilter = filter_tool;	
			}

			@Override
			public View onCreateView(final BaseFilterTool filter_tool) {
				final BSHFilterAction action;
				final View convertView = inflater.inflate(R.layout.filter_item_photoeditor, null);
				action = (BSHFilterAction)convertView;
				action.setEnabled(true);		
				action.filter_tool = filter_tool;
				action.mIndex = 0;
				action.mFilterName = filter_tool.GetDescription();
				final ImageView imageview = (ImageView)convertView.findViewById(R.id.icon);
				setupEffectListener(action);
				imageview.setImageResource(action.filter_tool.getIcon());
				if (filter_tool.equals(mCurrentFilter)) {
					convertView.setSelected(true);
				} else {
					convertView.setSelected(false);
				}
				TextView nameview = (TextView)convertView.findViewById(R.id.name);
				nameview.setText(action.filter_tool.GetDescription());
				return convertView;
			}
		});
		// Loads the tool list from FilterManager; what the false argument means is decided by
		// FilterBarListView.
		container.setFilterList(FilterManager.GetFilterTools(),false);

		return container;
	}

	/**
	 * Flip, tilt and auto layouts go in a plain linear container; any other layout goes inside the
	 * gallery's scroll_view, scrolled back to the start. Merge frame, crop and auto add their
	 * actions in code. For every other layout, each child of the inflated layout must be an
	 * EffectAction, since each one is cast before it gets a listener.
	 */
	private ViewGroup createSecondBarView(int layoutId){
		ViewGroup container,actions;
		if((layoutId == R.layout.photoeditor_effects_flip)
				||(layoutId == R.layout.photoeditor_effects_tilt)
				||(layoutId == R.layout.photoeditor_effects_auto)){			
			container = (ViewGroup)inflater.inflate(R.layout.photoeditor_effects_linearlayout, null, false);
			actions = (ViewGroup)inflater.inflate(layoutId, container, false);
			container.addView(actions);				
		}else{
			container = (ViewGroup)inflater.inflate(R.layout.photoeditor_effects_gallery, null, false);
			ViewGroup scrollers = (ViewGroup) container.findViewById(R.id.scroll_view);
			actions = (ViewGroup)inflater.inflate(layoutId, scrollers, false);	
			scrollers.addView(actions);
			scrollers.scrollTo(0, 0);
			scrollers.setFocusable(true);
		}

		if(layoutId == R.layout.photoeditor_effects_mergeframe){
			addMergeFrameEffects(actions);
		}else if(layoutId == R.layout.photoeditor_effects_crop){
			addCutEffects(actions);
		}else if(layoutId == R.layout.photoeditor_effects_auto){
			addAutoEffects(actions);
		}else{
			for (int i = 0; i < actions.getChildCount(); i++)
				setupEffectListener((EffectAction) actions.getChildAt(i));
		}

		return container;
	}

	/**
	 * The filter list clears mCurrentFilter so no row starts selected, and turns on check status
	 * in its EffectsDetailBar so that bar's selection and scroll logic runs.
	 */
	private View createEffectsGallery(int layoutId) {
		View v;
		if(R.layout.photosave_filter_bar_list == layoutId){
			mCurrentFilter=null;
			filterView = createFilterBarListView();
			EffectsDetailBar mFilterListView = (EffectsDetailBar)filterView.findViewById(R.id.filter_list);
			mFilterListView.setHasCheckStatus(true);
			v = filterView;
		}else{
			v = createSecondBarView(layoutId);	
		}
		return v;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mMustAdjustScroller) {
			if(mEffectsId != R.layout.photosave_filter_bar_list){
				if(mEffectsId == R.layout.photoeditor_effects_mergeframe ||
						(mEffectsId == R.layout.photoeditor_effects_tilt) || (mEffectsId == R.layout.photoeditor_effects_crop)||
						(mEffectsId == R.layout.photoeditor_effects_auto)){
					if (effectsGallery != null) {
						ViewGroup view = (ViewGroup)effectsGallery.findViewById(R.id.scroll_view);}}}
			mMustAdjustScroller = false;}
	}

	/**
	 * A click starts the action unless it is already the active one; in the flip layout a click
	 * always goes ahead, even on the active action. Clicks are dropped while mProcessing is set,
	 * and it stays set until the action's filter-changed callback runs.
	 */
	void setupEffectListener(final EffectAction effect) {
		effect.setSoundEffectsEnabled(false);
		effect.setListener(new EffectAction.Listener() {
			@Override
			public void onClick() {
				if((mEffectsId == R.layout.photoeditor_effects_flip)|| (activeEffect == null || !activeEffect.equals(effect))){
					if(!mProcessing){
						mProcessing = true;
						// Any fullscreen tool left from an earlier action is removed before the
						// new one begins.
						View tool = getRootView().findViewById(R.id.fullscreen_effect_tool);
						if(tool != null){factory.removeFullscreenTool(true);}
						activeEffect = effect;
						mGroupChange.onActionClick();
						// Clears the selection on every sibling, then selects only the clicked
						// action; flip actions are left unselected.
						for(int i = 0; i < ((ViewGroup)activeEffect.getParent()).getChildCount();i++){
							View v = ((ViewGroup)activeEffect.getParent()).getChildAt(i);
							if(v!=null)	{
								v.setSelected(false);
							}
						}
						if(mEffectsId != R.layout.photoeditor_effects_flip){activeEffect.setSelected(true);
						}else { activeEffect.setSelected(false);}

						if(mEffectsId == R.layout.photosave_filter_bar_list){
							mCurrentFilter = ((BSHFilterAction)effect).filter_tool;
						}
						// An action that shows a tool bar gets an emptied, visible tool panel to
						// build into.
						if(effect.isShowToolBar()){
						    effectToolPanel.removeAllViews();
						    effectToolPanel.setVisibility(View.VISIBLE);}
						// Set before begin. When called it ends processing and hides the progress
						// dialog, and for the filter and auto layouts it shows the original tag.
						activeEffect.setFilterChangedCallback(new OnDoneCallback() {
							@Override  
							public void onDone() {
								mProcessing = false;
								mGroupChange.dismissProgressDialog();
								if(mEffectsId == R.layout.photosave_filter_bar_list || mEffectsId == R.layout.photoeditor_effects_auto){
									mGroupChange.showOriginalTag(true);}
							}
						});
             			activeEffect.begin(mGroupStack, factory);
					}
				}
			}

			@Override
			public void onDone() {}
		});
	}

	/**
	 * Opens the filter list directly when no gallery is open, without pushing an action group or
	 * changing mEffectsId. It marks the filter menu entry selected and slides the list up one full
	 * height.
	 */
	public void setSelectIndex(int index) {
		if(effectsGallery == null){
			effectsGallery = createEffectsGallery(R.layout.photosave_filter_bar_list);
			effectactionsContain.addView(effectsGallery);		
			effectsMenu.setViewSelected(R.id.photoedit_type_filter,true);
			TranslateAnimation translateAnimation = creatTranslateAnimation(1,0);
			effectsGallery.startAnimation(translateAnimation);
		}
	}

	/**
	 * The cleanup runs in end's callback: it removes any fullscreen tool, starts the photo view
	 * animation, clears activeEffect and then runs after. Returns true only when an effect was
	 * active, which means that work finishes later.
	 */
	private boolean exitActiveEffect(final Runnable after,final boolean isHide) {
		boolean waitForAnimation = false;
		if (activeEffect != null) {
			waitForAnimation = true;
			activeEffect.end(new Runnable() {
				@Override
				public void run() {
					View tool = getRootView().findViewById(R.id.fullscreen_effect_tool);
					if(tool != null){factory.removeFullscreenTool(true);}
					mGroupStack.startPhotoViewAnimation();
					activeEffect = null;
					if (after != null) {
						after.run();}}});}
		return waitForAnimation;
	}

	/**
	 * Undoes the current group on the stack whether or not an effect is active, and always returns
	 * true. Once undo reports done, it removes any fullscreen tool (passing false when isHide is
	 * set), clears activeEffect and runs after.
	 */
	private boolean cancelActiveEffect(final Runnable after,final boolean isHide) {
		boolean waitForAnimation = false;
		waitForAnimation = true;
		mGroupStack.undo(new OnDoneCallback() {			
			@Override
			public void onDone() {
				View tool = getRootView().findViewById(R.id.fullscreen_effect_tool);
				if(tool != null){factory.removeFullscreenTool(isHide?false:true);}
				activeEffect = null;
				if (after != null) {after.run();}}},false);
		return waitForAnimation;
	}
	/**
	 * Runs after at once and returns true, so after must be non-null.
	 */
	public boolean exit(Runnable after,boolean isHide) {
		boolean waitForAnimation = true;
		after.run();
		return waitForAnimation;
	}

	void addMergeFrameEffect(ViewGroup parent, int frameId, int iconId, int backgroundId, String name,
			Context context, int width, int height) {}

	private void addMergeFrameEffects (ViewGroup parent) {}

	private void addAutoEffects(ViewGroup a) {}

	/**
	 * Adds the crop choices in display order: free, 1:1, then fixed ratios given as the first
	 * number over the second, e.g. 2:3 gives 2f/3 ≈ 0.667 and 16:9 about 1.778. Each fixed-ratio
	 * action is a Crop23Action given its own crop type, name and ratio, while the free and 1:1
	 * actions take their settings from their inflated layouts.
	 */
	private void addCutEffects(ViewGroup actions){
		FreeCropAction fAction = (FreeCropAction) inflater.inflate(R.layout.photosaver_crop_action_free, null);
		setupEffectListener(fAction);
		actions.addView(fAction);

		Crop11Action eAction = (Crop11Action) inflater.inflate(R.layout.photosaver_crop_action_11, null);
		setupEffectListener(eAction);
		actions.addView(eAction);

		Crop23Action vAction = (Crop23Action) inflater.inflate(R.layout.photosaver_crop_action_23, null);
		vAction.setCropType(CropAction.CROP_TYPE_23);
		vAction.setCropRatio(2f / 3);
		vAction.mFilterName = "Crop23Action";
		vAction.setSelected(false);
		setupEffectListener(vAction);
		actions.addView(vAction);

		Crop23Action wAction = (Crop23Action) inflater.inflate(R.layout.photosaver_crop_action_32, null);
		wAction.setCropType(CropAction.CROP_TYPE_32);
		wAction.mFilterName = "Crop32Action";
		wAction.setCropRatio(3f / 2);
		wAction.setSelected(false);
		setupEffectListener(wAction);
		actions.addView(wAction);

		Crop23Action aAction = (Crop23Action) inflater.inflate(R.layout.photosaver_crop_action_34, null);
		aAction.setCropType(CropAction.CROP_TYPE_34);
		aAction.mFilterName = "Crop34Action";
		aAction.setCropRatio(3f / 4);
		aAction.setSelected(false);
		setupEffectListener(aAction);
		actions.addView(aAction);

		Crop23Action cAction = (Crop23Action) inflater.inflate(R.layout.photosaver_crop_action_43, null);
		cAction.setCropType(CropAction.CROP_TYPE_43);
		cAction.mFilterName = "Crop43Action";
		cAction.setCropRatio(4f / 3);
		cAction.setSelected(false);
		setupEffectListener(cAction);
		actions.addView(cAction);

		Crop23Action bAction = (Crop23Action) inflater.inflate(R.layout.photosaver_crop_action_57, null);
		bAction.setCropType(CropAction.CROP_TYPE_57);
		bAction.mFilterName = "Crop57Action";
		bAction.setCropRatio(5f / 7);
		bAction.setSelected(false);
		setupEffectListener(bAction);
		actions.addView(bAction);

		Crop23Action pAction = (Crop23Action) inflater.inflate(R.layout.photosaver_crop_action_75, null);
		pAction.setCropType(CropAction.CROP_TYPE_75);
		pAction.mFilterName = "Crop75Action";
		pAction.setCropRatio(7f / 5);
		pAction.setSelected(false);
		setupEffectListener(pAction);
		actions.addView(pAction);

		Crop23Action oAction = (Crop23Action) inflater.inflate(R.layout.photosaver_crop_action_9_16, null);
		oAction.setCropType(CropAction.CROP_TYPE_9_16);
		oAction.mFilterName = "Crop916Action";
		// The cast comes before the division, so 9/16 is worked out in floating point as 0.5625
		// and not as integer 0.
		oAction.setCropRatio((float)9 / 16);
		oAction.setSelected(false);
		setupEffectListener(oAction);
		actions.addView(oAction);

		Crop23Action lAction = (Crop23Action) inflater.inflate(R.layout.photosaver_crop_action_16_9, null);
		lAction.setCropType(CropAction.CROP_TYPE_16_9);
		lAction.mFilterName = "Crop169Action";
		lAction.setCropRatio((float)16 / 9);
		lAction.setSelected(false);
		setupEffectListener(lAction);
		actions.addView(lAction);		
	}
}
