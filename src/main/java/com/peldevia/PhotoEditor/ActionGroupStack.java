/*
 * Keeps an undo/redo history of photo edit groups and renders their combined result through a pair
 * of ping-pong buffers. Group n reads the output of group n-1, or source for group 0, and writes
 * into the other buffer, so the top group's result sits in buffers[size % 2]. Most public methods
 * wrap their work in runnables given to photoView.queue and report back through photoView.post, so
 * stack and buffer changes happen in queue order. topFilterOutputted records whether the top
 * group's result has been rendered into its buffer, and paused lets a pause cut rendering short.
 */
package com.peldevia.PhotoEditor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.peldevia.PhotoEditor.filters.Filter;
import com.peldevia.editor.R;

import java.util.Stack;

public class ActionGroupStack
{
	public interface StackListener
	{
		public void onStackChanged(boolean hasUndo, boolean hasRedo);
	}

	private final Stack<ActionGroup> appliedStack = new Stack<ActionGroup>();
	private final Stack<ActionGroup> redoStack = new Stack<ActionGroup>();
	private final PhotoView photoView;
	private final StackListener stackListener;

	/**
	 * Two working images that the groups alternate between; both are sized from source in
	 * invalidate.
	 */
	private final Photo[] buffers = new Photo[2];
	private Photo source;
	/**
	 * False right after a push or clearTopGroup, meaning the top group's output is not yet in its
	 * buffer; invalidate and saveBitmap then stop one group lower.
	 */
	private boolean topFilterOutputted = true;
	/**
	 * The last pending top-filter request, kept so a newer request can remove it from the queue
	 * before it runs.
	 */
	private Runnable queuedTopFilterChange;
	/**
	 * Volatile because onPause sets it from the caller while queued runnables read it between
	 * filter runs.
	 */
	private volatile boolean paused;

	private Callback mCallback;
	private PhotoViewAnimation mAnimation;

	public interface Callback {
		public void showTag();

		public void hiddenTag();
	}

	public ActionGroupStack(PhotoView photoView, StackListener stackListener) {
		this.photoView = photoView;
		this.stackListener = stackListener;
		mAnimation = new PhotoViewAnimation(photoView);
	}

	private void reallocateBuffer(int n) {
		// Sizes buffer n like the other buffer; in runFilter with n > 0 the other buffer is the
		// input, so the new output matches the input size.
		buffers[n] = Photo.create(buffers[n ^ 1].width(), buffers[n ^ 1].height());
	}

	private void invalidate() {
		for (int i = 0; i < buffers.length; i++) {
			if (buffers[i] != null) {
				buffers[i].clear();
				buffers[i] = null;
			}
		}

		if (source != null) {
			buffers[0] = Photo.create(source.width(), source.height());
			reallocateBuffer(1);
			// When the top group is not yet outputted it is left out, e.g. three groups with
			// topFilterOutputted false run groups 0 and 1 only.
			int n = topFilterOutputted ? appliedStack.size() : appliedStack.size() - 1;
			Photo result = source;
			for (int i = 0; i < n; i++) {
				// Checked before every group so a pause stops a long re-render and nothing is
				// shown afterwards.
				if (paused) {
					return;
				}
				result = runFilter(i);
			}
			if (!paused) {
				photoView.setPhoto(result, topFilterOutputted);
			}
		}
	}

	private void invalidateTopFilter(boolean output) {
		if (!appliedStack.empty()) {
			Photo result = runFilter(appliedStack.size() - 1);
			if (output && !paused) {
				photoView.setPhoto(result, true);
			}
			topFilterOutputted = true;
		}
	}

	private Photo runFilter(int n) {
		// Example: group 0 writes buffers[1] from source, group 1 writes buffers[0] from
		// buffers[1], group 2 writes buffers[1] from buffers[0].
		int idx = getOutBufferIndex(n);
		Photo p = null;
		if (n > 0) {
			p = buffers[idx ^ 1];
		} else {
			p = source;
		}
		if (p != null && buffers[idx] != null) {
			// A group that changes the image size, such as a crop, leaves the next output buffer
			// the wrong size, so it is reallocated before use.
			if (!buffers[idx].matchDimension(p)) {
				buffers[idx].clear();
				reallocateBuffer(idx);
			}
			appliedStack.get(n).processAction(p, buffers[idx]);
			return buffers[idx];
		}
		// Null when there is no source or the buffers were released by onPause.
		return null;
	}

	// Filters alternate between the two buffers: each one reads the other's output.
	private int getOutBufferIndex(int n) {
		return ((n + 1) % 2);
	}

	private void callbackDone(final OnDoneCallback callback) {
		photoView.post(new Runnable()
		{
			@Override
			public void run() {
				if (callback != null) {
					callback.onDone();
				}
			}
		});
	}

	private void stackChanged() {
		// Values are captured now so the posted listener sees the stack as it was at this change,
		// not later.
		final boolean undo = !appliedStack.empty();
		final boolean redo = !redoStack.empty();
		photoView.post(new Runnable()
		{
			@Override
			public void run() {
				stackListener.onStackChanged(undo, redo);
			}
		});
	}

	public void saveBitmap(final OnDoneBitmapCallback callback) {
		photoView.queue(new Runnable()
		{
			@Override
			public void run() {
				// Picks the last rendered group: with three groups, outputted gives n = 2 and
				// buffers[1], not outputted gives n = 1 and buffers[0]; a negative n means no
				// rendered group, so source is saved.
				int n = appliedStack.size() - (topFilterOutputted ? 1 : 2);
				Photo result = n < 0 ? source : buffers[getOutBufferIndex(n)];
				final Bitmap image = result != null ? result.save() : null;
				photoView.post(new Runnable()
				{
					@Override
					public void run() {
						callback.onDone(image);
					}
				});
			}
		});
	}

	public void setPhotoSource(final Bitmap bitmap, final OnDoneCallback callback, final String name) {
		// Checked here and again inside the runnable because a pause can arrive between queuing
		// and running.
		if (!paused) {
			photoView.queue(new Runnable()
			{
				@Override
				public void run() {
					if (!paused) {
						source = Photo.create(bitmap);
						// For any non-null name other than the exact string "LensFilter " with its
						// trailing space, the bitmap-backed Photo is cleared and replaced by a new
						// Photo of the bitmap's size made with Photo.create(width, height).
						if (name != null && !name.equals("LensFilter ")) {
							Photo p = Photo.create(bitmap.getWidth(), bitmap.getHeight());
							source.clear();
							source = p;
						}
						invalidate();
						callbackDone(callback);
					}
				}
			});
		}
	}

	private void pushGroupInternal(ActionGroup action) {
		appliedStack.push(action);
		topFilterOutputted = false;
		stackChanged();
	}

	public void pushActionGroup(final ActionGroup action) {
		photoView.queue(new Runnable()
		{
			@Override
			public void run() {
				// A new edit starts a new branch, so every redo group is popped and its resources
				// released through cleanup.
				while (!redoStack.empty()) {
					redoStack.pop().cleanup();
				}
				pushGroupInternal(action);
			}
		});
	}

	public void setCallback(Callback callback)
	{
		mCallback = callback;
	}

	public void actionGroupChanged(final Filter filter, final boolean recalc,
			final boolean showOriginal, final OnDoneCallback callback) {
		photoView.queue(new Runnable()
		{
			@Override
			public void run() {
				// Adds to the top group, so the stack must not be empty when this runs.
				ActionGroup group = appliedStack.get(appliedStack.size() - 1);
				group.addFilter(filter);
				if (recalc) {
					// showOriginal is passed as the output flag, so the recomputed result is shown
					// only when it is true.
					invalidateTopFilter(showOriginal);
				}
				if (callback != null) {
					photoView.post(new Runnable()
					{
						@Override
						public void run() {
							callback.onDone();
						}
					});
				}
			}
		});
	}

	public void undo(final OnDoneCallback callback, final boolean saveForRedo) {
		photoView.queue(new Runnable()
		{
			@Override
			public void run() {
				if (!appliedStack.empty()) {
					ActionGroup group = appliedStack.pop();
					if (saveForRedo) {
						redoStack.push(group);
					} else {
						group.cleanup();
					}
					stackChanged();

					// After popping, every remaining group counts as outputted and the whole chain
					// is re-rendered from source.
					topFilterOutputted = true;
					invalidate();
				}
				callbackDone(callback);
			}
		});
	}

	public void redo(final OnDoneCallback callback) {
		photoView.queue(new Runnable()
		{
			@Override
			public void run() {
				if (!redoStack.empty()) {
					pushGroupInternal(redoStack.pop());

					// Only the restored top group is run: the undo that removed it re-rendered
					// everything below, so its input buffer already holds the right image.
					invalidateTopFilter(true);
				}
				callbackDone(callback);
			}
		});
	}

	public void topFilterChanged(final OnDoneCallback callback) {
		// Removing the pending request makes rapid changes collapse into one re-render; the
		// removed request's callback never runs.
		if (queuedTopFilterChange != null) {
			photoView.remove(queuedTopFilterChange);
		}
		queuedTopFilterChange = new Runnable()
		{
			@Override
			public void run() {
				invalidateTopFilter(true);
				if (callback != null) {
					callbackDone(callback);
				}
			}
		};
		photoView.queue(queuedTopFilterChange);
	}

	public void onPause() {
		// Set before flushing so any render in progress stops at its next paused check; the
		// release of source and buffers is then queued through queueEvent.
		paused = true;
		photoView.flush();
		photoView.queueEvent(new Runnable()
		{
			@Override
			public void run() {
				photoView.setPhoto(null, false);
				if (source != null) {
					source.clear();
				}
				source = null;

				for (int i = 0; i < buffers.length; i++) {
					if (buffers[i] != null) {
						buffers[i].clear();
					}
					buffers[i] = null;
				}
			}
		});
		photoView.onPause();
	}

	public void clearTopGroup() {
		// Marks the top group as not rendered, so saveBitmap and a later invalidate stop one group
		// below it.
		photoView.queue(new Runnable()
		{
			@Override
			public void run() {
				topFilterOutputted = false;
			}
		});
	}

	/**
	 * Buffers stay released after a pause until setPhotoSource supplies a bitmap again, because
	 * invalidate does nothing without a source.
	 */
	public void onResume() {
		photoView.onResume();
		paused = false;
	}

	public PhotoView getPhotoView() {
		return photoView;
	}

	public boolean isPhotoChange() {
		return !appliedStack.isEmpty();
	}

	public void startPhotoViewAnimation() {
		if (appliedStack.isEmpty())
			return;
		ActionGroup lastGroup = appliedStack.get(appliedStack.size() - 1);
		// Only a crop group animates: from its crop bounds over the previous buffer to the full
		// unit rectangle over its own output.
		if (lastGroup instanceof CropGroup) {
			final int out = getOutBufferIndex(appliedStack.size() - 1);
			final RectF startRect = ((CropGroup) lastGroup).getCropBounds();
			if (startRect == null) {
				photoView.queue(new Runnable()
				{
					@Override
					public void run() {
						photoView.setPhoto(buffers[out], true);
					}
				});
			} else {
				photoView.queue(new Runnable()
				{
					@Override
					public void run() {
						mAnimation.startRectAnimation(startRect, buffers[out ^ 1],
								new RectF(0, 0, 1, 1), buffers[out]);
					}
				});
			}
		}
	}

	public void switchBack(int layouId) {
		// Acts only for the two effect layouts; shows the top group's output and asks mCallback,
		// which must have been set with setCallback, to hide its tag.
		if (layouId == R.layout.photosave_filter_bar_list
				|| layouId == R.layout.photoeditor_effects_auto) {
			photoView.queue(new Runnable()
			{
				@Override
				public void run() {
					if (appliedStack.isEmpty())
						return;
					ActionGroup lastGroup = appliedStack.get(appliedStack.size() - 1);
					if (lastGroup.isChangePhoto()) {
						final int out = getOutBufferIndex(appliedStack.size() - 1);
						photoView.setPhoto(buffers[out], true);
						photoView.post(new Runnable()
						{
							@Override
							public void run() {
								mCallback.hiddenTag();
							}

						});

					}
				}
			});
		}

	}

	public void switchToOriginal(int layoutId) {
		if (layoutId == R.layout.photosave_filter_bar_list
				|| layoutId == R.layout.photoeditor_effects_auto) {
			photoView.queue(new Runnable()
			{
				@Override
				public void run() {
					if (appliedStack.isEmpty())
						return;
					ActionGroup lastGroup = appliedStack.get(appliedStack.size() - 1);
					if (lastGroup.isChangePhoto()) {
						final int out = getOutBufferIndex(appliedStack.size() - 1);

						// With a single group the image before it is source; otherwise it is the
						// previous group's buffer, the other one from out.
						Photo data = (appliedStack.size() - 1 == 0) ? source : buffers[out ^ 1];
						photoView.setPhoto(data, true);
						photoView.post(new Runnable()
						{
							@Override
							public void run() {
								mCallback.showTag();
							}
						});
					}
				}
			});
		}
	}
}
