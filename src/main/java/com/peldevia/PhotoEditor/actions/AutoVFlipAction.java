/*
 * Plays a vertical flip as a short animation, then commits it as a filter. doBegin queues ten
 * flipPhoto steps on the photo view, reports done, and sends a FlipFilter set to flip vertically
 * only.
 */
package com.peldevia.PhotoEditor.actions;

import android.content.Context;
import android.util.AttributeSet;

import com.peldevia.PhotoEditor.PhotoView;
import com.peldevia.PhotoEditor.filters.FlipFilter;

public class AutoVFlipAction extends EffectAction {
	private Runnable queuedFlipChange;
	private FlipFilter filter;

	public AutoVFlipAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mShowToolBar=false;
		this.mFilterName="AutoVFlipAction";
	}

	@Override
	public void doBegin() {
		filter = new FlipFilter();
		int i=0;
		// Steps run 18, 36, … 180 degrees on the vertical argument. Every step stays queued,
		// because none is removed.
		while(i<10){
			transformPhotoView(0,(i+1)*18);
			i++;
		}
		queuedFlipChange = null;
		notifyDone();			
		filter.setFlip(false, true);
		notifyFilterChanged(filter, true, true);			
	}

	private void transformPhotoView(final float horizontalDegrees,
			final float verticalDegrees) {
		final PhotoView photoView = getPhotoView();
		queuedFlipChange = new Runnable() {
			public void run() {
				photoView.flipPhoto(horizontalDegrees, verticalDegrees);
			}
		};
		photoView.queue(queuedFlipChange);
	}


	@Override
	public void doEnd() {
	}
}
