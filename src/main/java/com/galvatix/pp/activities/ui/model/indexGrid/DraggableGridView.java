/*
 * Lays out tiles in a three-column grid and lets the user reorder them by long-pressing a tile and
 * dragging it. A down on a tile arms the longPress runnable; moving past the touch slop or lifting
 * cancels it, and a short tap on the same tile becomes an item click. Once a drag starts, each
 * move updates target and re-lays out so the other tiles make room. drop then moves the child view
 * and reports (from, to).
 */
package com.galvatix.pp.activities.ui.model.indexGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.galvatix.pp.R;
import com.galvatix.pp.views.OnRearrangeListener;

/**
 * 可拖拽排序的格子布局。子View按COLUMNS列排列；长按一个格子进入编辑状态（modify）并开始拖动，
 * 松手后把它放到手指所在的位置并回调OnRearrangeListener(旧位置, 新位置)。
 * 编辑状态的进入和退出通过ModifyChangeListener逐个通知子View（其R.id.del删除图标）。
 */
public class DraggableGridView extends ViewGroup {

	private static final int COLUMNS = 3;

	private int cellWidth, cellHeight;
	private boolean modify = false;
	// 正在拖动的子View及其当前目标位置，-1表示没有拖动
	private int dragged = -1;
	private int target = -1;
	/**
	 * Child under the last down, or -1; longPress drags this child, and a tap counts as a click
	 * only if it lifts over it.
	 */
	private int touchIndex = -1;
	/**
	 * downX/downY are where the touch began, for the slop test; lastX/lastY are the latest finger
	 * position, where the dragged tile is drawn.
	 */
	private int downX, downY, lastX, lastY;
	private boolean moved;
	private int touchSlop;

	private OnRearrangeListener onRearrangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;
	private ModifyChangeListener onModifyChangeListener;

	private Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (touchIndex == -1 || touchIndex >= getChildCount()) {
				return;
			}
			dragged = touchIndex;
			target = touchIndex;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the gesture while a tile is dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			getChildAt(dragged).setAlpha(0.7f);
			if (!modify) {
				setModify(true);
			}
			requestLayout();
			invalidate();
		}
	};

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Without this, getChildDrawingOrder is not consulted and the dragged tile could be drawn
		// under its neighbours.
		setChildrenDrawingOrderEnabled(true);
	}

	public void setOnRearrangeListener(OnRearrangeListener l) {
		onRearrangeListener = l;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		onItemClickListener = l;
	}

	public void setOnModifyChangeListener(ModifyChangeListener l) {
		onModifyChangeListener = l;
	}

	/**
	 * 是否处于编辑状态
	 */
	public boolean getModify() {
		return modify;
	}

	/**
	 * 返回键：处于编辑状态时退出编辑并返回true（已处理），否则返回false
	 */
	public boolean onback() {
		if (modify) {
			setModify(false);
			return true;
		}
		return false;
	}

	private void setModify(boolean modify) {
		this.modify = modify;
		for (int i = 0; i < getChildCount(); i++) {
			notifyModify(i);
		}
	}

	private void notifyModify(int index) {
		if (onModifyChangeListener != null) {
			onModifyChangeListener.onModifyChange(index,
					(ImageView) getChildAt(index).findViewById(R.id.del));
		}
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		// A tile added during edit mode gets the same delete-icon state as the others.
		if (modify) {
			notifyModify(indexOfChild(child));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: 1080 px wide with 30 px padding on each side gives (1080-60)/3 = 340 per cell;
		// 7 children give rows = (7+2)/3 = 3.
		cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		cellHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
		}
		int rows = (count + COLUMNS - 1) / COLUMNS;
		int height = getPaddingTop() + getPaddingBottom() + rows * cellHeight;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (i == dragged) {
				// 拖动中的格子跟随手指
				child.layout(lastX - w / 2, lastY - h / 2, lastX - w / 2 + w,
						lastY - h / 2 + h);
				continue;
			}
			int slot = slotOf(i);
			int x = getPaddingLeft() + (slot % COLUMNS) * cellWidth + (cellWidth - w) / 2;
			int y = getPaddingTop() + (slot / COLUMNS) * cellHeight + (cellHeight - h) / 2;
			child.layout(x, y, x + w, y + h);
		}
	}

	/**
	 * 拖动时其他格子让出目标位置后的显示位置
	 */
	private int slotOf(int i) {
		if (dragged == -1) {
			return i;
		}
		// Example: dragging child 1 to target 4 moves children 2, 3 and 4 into slots 1, 2 and 3,
		// leaving slot 4 free; dragging 4 to 1 moves children 1, 2 and 3 into slots 2, 3 and 4.
		if (dragged < target && i > dragged && i <= target) {
			return i - 1;
		}
		if (dragged > target && i >= target && i < dragged) {
			return i + 1;
		}
		return i;
	}

	/**
	 * 坐标所在格子的序号；clamp为true时取最近的已有格子，否则不在格子上时返回-1
	 */
	private int indexAt(int x, int y, boolean clamp) {
		if (cellWidth == 0 || cellHeight == 0 || getChildCount() == 0) {
			return -1;
		}
		int col = (x - getPaddingLeft()) / cellWidth;
		int row = (y - getPaddingTop()) / cellHeight;
		// The explicit bounds check is needed because integer division rounds toward zero, so a
		// point a few pixels left of the padding still gives column 0.
		if (x < getPaddingLeft() || y < getPaddingTop() || col >= COLUMNS) {
			if (!clamp) {
				return -1;
			}
		}
		col = Math.max(0, Math.min(col, COLUMNS - 1));
		row = Math.max(0, row);
		int index = row * COLUMNS + col;
		// Rows have no upper bound, so a point below the last tile lands here: the last child when
		// clamped, otherwise -1.
		if (index >= getChildCount()) {
			return clamp ? getChildCount() - 1 : -1;
		}
		return index;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// 拖动中的格子最后绘制，显示在最上层
		if (dragged == -1 || dragged >= childCount) {
			return i;
		}
		// Example with 5 children and dragged 1: the drawing order is 0, 2, 3, 4, 1.
		if (i == childCount - 1) {
			return dragged;
		}
		if (i >= dragged) {
			return i + 1;
		}
		return i;
	}

	private void handleDown(MotionEvent ev) {
		removeCallbacks(longPress);
		downX = lastX = (int) ev.getX();
		downY = lastY = (int) ev.getY();
		moved = false;
		// Only a down on a tile arms the long press.
		touchIndex = indexAt(downX, downY, false);
		if (touchIndex != -1) {
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
		}
	}

	private void checkMoved(MotionEvent ev) {
		if (!moved && (Math.abs(ev.getX() - downX) > touchSlop
				|| Math.abs(ev.getY() - downY) > touchSlop)) {
			moved = true;
			removeCallbacks(longPress);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children (e.g. the delete icon) keep their clicks; the grid takes over only while
		// dragging.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged == -1) {
				checkMoved(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			if (dragged != -1) {
				drop();
			}
			touchIndex = -1;
			return false;
		}
		// Children keep the gesture until the long press has started a drag; from the next move
		// on, the grid takes it and onTouchEvent receives the events.
		return dragged != -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// onInterceptTouchEvent has already run handleDown for this down; when it found a
			// tile, running it again would only re-arm the long press.
			if (touchIndex == -1) {
				handleDown(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged != -1) {
				lastX = x;
				lastY = y;
				// Clamped, so dragging past the last tile or outside the grid still targets the
				// nearest existing tile.
				target = indexAt(x, y, true);
				requestLayout();
				invalidate();
			} else {
				checkMoved(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			if (dragged != -1) {
				drop();
			} else if (!moved && touchIndex != -1
					&& indexAt(x, y, false) == touchIndex) {
				// A click needs no movement beyond the slop and must lift over the same tile it
				// went down on.
				performItemClick(touchIndex);
			}
			touchIndex = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			if (dragged != -1) {
				drop();
			}
			touchIndex = -1;
			break;
		}
		return true;
	}

	private void performItemClick(int index) {
		if (onItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			// There is no AdapterView here, so the parent argument is null and the index is passed
			// as both position and id.
			onItemClickListener.onItemClick(null, getChildAt(index), index, index);
		}
	}

	/**
	 * 把拖动的格子放到目标位置，子View的顺序随之改变
	 */
	private void drop() {
		int from = dragged;
		int to = target;
		View v = getChildAt(from);
		v.setAlpha(1f);
		dragged = -1;
		target = -1;
		if (to != -1 && to != from) {
			// Detach and attach change the child order without going through addView, so the
			// overridden addView is not called; the listener is told only after the views are
			// already in the new order.
			detachViewFromParent(from);
			attachViewToParent(v, to, v.getLayoutParams());
			if (onRearrangeListener != null) {
				onRearrangeListener.onRearrange(from, to);
			}
		}
		requestLayout();
		invalidate();
	}
}
