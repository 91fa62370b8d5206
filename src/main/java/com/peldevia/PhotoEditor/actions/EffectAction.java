package com.peldevia.PhotoEditor.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.peldevia.PhotoEditor.ActionGroupStack;
import com.peldevia.PhotoEditor.OnDoneCallback;
import com.peldevia.PhotoEditor.PhotoView;
import com.peldevia.PhotoEditor.filters.Filter;

/**
 * One item of an effects bar (its layout holds R.id.icon and R.id.name). A tap is reported to
 * the listener; begin() starts the action on the group stack and end() finishes it.
 */
public abstract class EffectAction extends LinearLayout {

	public interface Listener {
		void onClick();

		void onDone();
	}

	/** Whether EffectsBar clears and shows the tool panel for this action. */
	protected boolean mShowToolBar = true;
	public String mFilterName;
	public int mIndex;
	protected EffectToolFactory factory;
	private ActionGroupStack stack;
	private Listener listener;
	private OnDoneCallback filterChangedCallback;

	public EffectAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public boolean isShowToolBar() {
		return mShowToolBar;
	}

	/** Called on the UI thread after each filter change has been applied by the stack. */
	public void setFilterChangedCallback(OnDoneCallback callback) {
		filterChangedCallback = callback;
	}

	public void begin(ActionGroupStack stack, EffectToolFactory factory) {
		this.stack = stack;
		this.factory = factory;
		doBegin();
	}

	/**
	 * Finishes the action, then runs after on the UI thread once the stack has processed what
	 * doEnd() sent (the photo view runs queued work in order).
	 */
	public void end(final Runnable after) {
		doEnd();
		final PhotoView photoView = getPhotoView();
		photoView.queue(new Runnable() {
			@Override
			public void run() {
				photoView.post(after);
			}
		});
	}

	protected abstract void doBegin();

	protected abstract void doEnd();

	protected void notifyDone() {
		if (listener != null) {
			listener.onDone();
		}
	}

	/**
	 * Hands filter to the top group. recalc runs the group again; show also displays the result.
	 */
	protected void notifyFilterChanged(Filter filter, boolean recalc, boolean show) {
		stack.actionGroupChanged(filter, recalc, show, filterChangedCallback);
	}

	protected PhotoView getPhotoView() {
		return stack.getPhotoView();
	}
}
