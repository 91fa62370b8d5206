/*
 * Draws a vertical, optionally cyclic picker whose position is currentItem plus a pixel
 * scrollingOffset. Drags call doScroll directly; flings start the Scroller, and animationStep
 * feeds the scroller's position changes into doScroll on each frame. doScroll turns whole item
 * heights of offset into changes of currentItem, and justify animates the leftover offset to zero
 * so the wheel rests on an item. Each draw rebuilds the item views around currentItem from the
 * adapter, recycling the previous ones, and shifts them so the current item sits in the center
 * band.
 */
package com.galvatix.pp.activities.ui.model.selectTimeModel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galvatix.pp.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 竖直滚轮：显示当前项及上下各两项，拖动或快速滑动后停在最近的一项上。
 * 项的视图由WheelViewAdapter提供；非循环时两端用空项补位。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	private int itemHeight = 0;
	// 当前项相对正中位置的偏移，正数表示内容向下移动
	private int scrollingOffset;

	private LinearLayout itemsLayout;
	private int firstItem;
	private LinkedList<View> recycledItems = new LinkedList<View>();
	private LinkedList<View> recycledEmptyItems = new LinkedList<View>();
	// itemsLayout中每个子视图是否为空项
	private ArrayList<Boolean> emptyFlags = new ArrayList<Boolean>();

	private Drawable centerDrawable;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private boolean isScrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		setBackgroundResource(R.drawable.wheel_bg);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// itemHeight 0 makes doScroll and justify do nothing until the next measure or draw
		// computes the height with the new adapter; the recycle queues are dropped because their
		// views came from the old adapter.
		itemHeight = 0;
		recycledItems.clear();
		recycledEmptyItems.clear();
		itemsLayout = null;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// On a cyclic wheel out-of-range indexes wrap (count 12: index -1 gives 11, index 14
			// gives 2); otherwise they are clamped to 0..count-1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Stopping the scroller and clearing isScrolling makes any already posted animationStep
		// return at once, so it cannot move the wheel off the new item.
		scroller.forceFinished(true);
		isScrolling = false;
		scrollingOffset = 0;
		currentItem = index;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * 重新生成从currentItem-3到currentItem+3的项视图，旧视图回收后复用
	 */
	private void buildItems() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View v = itemsLayout.getChildAt(i);
			if (emptyFlags.get(i)) {
				recycledEmptyItems.add(v);
			} else {
				recycledItems.add(v);
			}
		}
		itemsLayout.removeAllViews();
		emptyFlags.clear();
		// half is 5 / 2 + 1 = 3, so seven views are built, currentItem - 3 to currentItem + 3.
		// That is one more on each side than the five visible rows, so a row partly scrolled into
		// view already exists.
		int half = VISIBLE_ITEMS / 2 + 1;
		firstItem = currentItem - half;
		int count = getItemsCount();
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view;
			// On a non-cyclic wheel, positions outside 0..count-1 become empty items; on a cyclic
			// one they wrap, e.g. count 10 and i = -2 give index 8.
			if (count > 0 && (isCyclic || (i >= 0 && i < count))) {
				int index = ((i % count) + count) % count;
				view = viewAdapter.getItem(index, recycledItems.poll(), itemsLayout);
				emptyFlags.add(false);
			} else {
				view = viewAdapter.getEmptyItem(recycledEmptyItems.poll(), itemsLayout);
				emptyFlags.add(true);
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void layoutItems(int width) {
		buildItems();
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		if (itemsLayout.getChildCount() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (viewAdapter == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		buildItems();
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(MeasureSpec
				.getSize(widthMeasureSpec), MeasureSpec.getMode(widthMeasureSpec)
				== MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		if (itemsLayout.getChildCount() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		int width = resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec);
		int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		layoutItems(getWidth());
		int top = (getHeight() - itemHeight) / 2;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		// Child currentItem - firstItem, always index 3, is shifted to top + scrollingOffset. For
		// example, height 250 and itemHeight 50 give top 100 and a translation of offset - 50,
		// which puts the first child at -50 and the current item at 100.
		canvas.translate(0, top + scrollingOffset - (currentItem - firstItem)
				* itemHeight);
		itemsLayout.draw(canvas);
		canvas.restore();
		// 中间选中项的高亮框
		centerDrawable.setBounds(0, top, getWidth(), top + itemHeight);
		centerDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// A release the detector did not handle, such as the end of a slow drag, snaps at once;
		// after a fling the snap comes from animationStep when the scroller stops.
		if (!gestureDetector.onTouchEvent(event)
				&& event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onDown(MotionEvent e) {
			// 按下时停止正在进行的滚动
			scroller.forceFinished(true);
			isScrolling = false;
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// distanceY is the previous y minus the current one, so negating it turns a downward
			// drag into a positive delta, which moves the content down.
			doScroll((int) -distanceY);
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			lastScrollY = 0;
			// The fling starts at 0 with near-unlimited bounds; animationStep applies each change
			// of getCurrY against lastScrollY, so only the deltas matter.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			startAnimation();
			return true;
		}
	};

	/**
	 * 按delta像素移动，整项的移动换算成当前项的变化
	 */
	private void doScroll(int delta) {
		if (itemHeight == 0) {
			return;
		}
		int count = getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so the remainder keeps the sign of
		// scrollingOffset and stays under one item height. For example, itemHeight 50, currentItem
		// 5, offset 0 and delta 120 give itemsMoved 2, currentItem 3 and offset 20.
		int itemsMoved = scrollingOffset / itemHeight;
		int pos = currentItem - itemsMoved;
		int offset = scrollingOffset - itemsMoved * itemHeight;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else {
			// 两端不能再越过第一项和最后一项
			if (pos < 0) {
				pos = 0;
				offset = 0;
			} else if (pos > count - 1) {
				pos = count - 1;
				offset = 0;
			}
			// On the first item a downward remainder is dropped, and on the last item an upward
			// one, so the wheel never shows the gap beyond either end.
			if (pos == 0 && offset > 0 || pos == count - 1 && offset < 0) {
				offset = 0;
			}
		}
		currentItem = pos;
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * 停到最近的一项上
	 */
	private void justify() {
		if (itemHeight == 0) {
			return;
		}
		int offset = scrollingOffset;
		int distance;
		// Offsets past half an item finish the move to the neighbouring item, and smaller ones
		// return. With itemHeight 50, offset 30 gives distance 20, which doScroll turns into one
		// item moved and offset 0; offset 10 gives -10.
		if (offset > itemHeight / 2) {
			distance = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			distance = -itemHeight - offset;
		} else {
			distance = -offset;
		}
		if (distance == 0) {
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		startAnimation();
	}

	private void startAnimation() {
		isScrolling = true;
		post(animationStep);
	}

	private Runnable animationStep = new Runnable() {
		public void run() {
			if (!isScrolling) {
				return;
			}
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// A fling that reached either end of a non-cyclic wheel stops there.
			boolean pinned = !isCyclic && scrollingOffset == 0
					&& (delta > 0 && currentItem == 0 || delta < 0
							&& currentItem == getItemsCount() - 1);
			// When the scroller finishes or the wheel is pinned, animation stops and justify runs.
			// justify either starts a new snap animation or returns when the offset is already 0.
			if (more && !scroller.isFinished() && !pinned) {
				postOnAnimation(this);
			} else {
				scroller.forceFinished(true);
				isScrolling = false;
				justify();
			}
		}
	};
}
