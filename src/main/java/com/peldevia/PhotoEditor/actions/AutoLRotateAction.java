/*
 * Animates a -90 degree rotation of the photo, then commits it as a RotateFilter. doBegin queues
 * growing angles on the photo view with a 10 ms pause between them. It then reports done and sends
 * the filter with angle -90.
 */
package com.peldevia.PhotoEditor.actions;

import android.content.Context;
import android.util.AttributeSet;

import com.peldevia.PhotoEditor.PhotoView;
import com.peldevia.PhotoEditor.filters.RotateFilter;

public class AutoLRotateAction extends EffectAction {
	private Runnable queuedRotationChange;
	private RotateFilter filter;

	public AutoLRotateAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mShowToolBar=false;
		this.mFilterName="AutoLRotateAction";
	}


	@Override
	public void doEnd() {

	}


	@Override
	public void doBegin() {
		filter=new RotateFilter();		
		int i=0;
		// Angles run -9, -18, … -90. With the sleeps, this loop holds the calling thread for
		// roughly 100 ms.
		while(i<10){				
				transformPhotoView(-(i+1)*9);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
		}
		notifyDone();
		filter.setAngle(-90);
		notifyFilterChanged(filter, true, true);
	}

	private void transformPhotoView(final float degrees) {		
		final PhotoView photoView = getPhotoView();
		// A step the view has not yet run is removed before the next is queued, so the view can
		// skip straight to the newest angle.
		if (queuedRotationChange != null) {
			photoView.remove(queuedRotationChange);
		}
		queuedRotationChange = new Runnable() {
			public void run() {
				photoView.rotatePhoto(degrees);
			}
		};
		photoView.queue(queuedRotationChange);
	}
}
