/*
 * Draws the 26 letters evenly spaced down its height and turns a touch's y position into one of
 * them. At touch time it gets the indexer, either the one passed to setListView or the list
 * adapter itself, and scrolls the list to the position it returns. setListView must be called
 * before the first touch, because onTouchEvent uses the list and overlay directly.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 字母索引条。触摸时在overlay中显示字母，并把列表跳到以该字母开头的第一行。
 * 适配器的section就是字母的字符码，例如'A'为65，找不到时返回-1。
 */
public class SideBar extends View {

	/**
	 * Drawing and touch mapping both split the height into LETTERS.length equal rows.
	 */
	private static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
			'U', 'V', 'W', 'X', 'Y', 'Z' };

	private ListView mList;
	private TextView mOverlay;
	private SectionIndexer mIndexer;
	private Paint mPaint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12 scaled pixels, so the letters follow the user's font size setting.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView list, TextView overlay, SectionIndexer indexer) {
		mList = list;
		mOverlay = overlay;
		mIndexer = indexer;
		// The overlay stays hidden until a finger is down.
		mOverlay.setVisibility(View.INVISIBLE);
	}

	/**
	 * 索引器在触摸时从列表的适配器中取得，所以可以在setAdapter之前调用
	 */
	public void setListView(ListView list, TextView overlay) {
		setListView(list, overlay, null);
	}

	private SectionIndexer getIndexer() {
		if (mIndexer != null) {
			return mIndexer;
		}
		// Taken at each touch, so an adapter set or replaced later is still found.
		ListAdapter adapter = mList.getAdapter();
		// ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added,
		// so the indexer sits one level down.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			return (SectionIndexer) adapter;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Lifting or cancelling hides the letter and leaves the list where it is.
			mOverlay.setVisibility(View.INVISIBLE);
			return true;
		}
		// For example, height 520 and y 130 give 130 / 520 * 26 = 6.5, truncated to 6, which is
		// 'G'. A finger dragged below the view gives 26 or more, clamped to 'Z'.
		int idx = (int) (event.getY() / getHeight() * LETTERS.length);
		if (idx < 0) {
			idx = 0;
		} else if (idx >= LETTERS.length) {
			idx = LETTERS.length - 1;
		}
		char letter = LETTERS[idx];
		mOverlay.setText(String.valueOf(letter));
		mOverlay.setVisibility(View.VISIBLE);
		SectionIndexer indexer = getIndexer();
		if (indexer != null) {
			int pos = indexer.getPositionForSection((int) letter);
			if (pos != -1) {
				// Indexer positions count adapter rows only, and header views come before them in
				// the list.
				mList.setSelection(pos + mList.getHeaderViewsCount());
			}
		}
		// Consuming ACTION_DOWN keeps the following move events coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline is moved by half of ascent plus descent, so each glyph is centred
			// vertically in its row.
			float y = itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(String.valueOf(LETTERS[i]), x, y, mPaint);
		}
	}
}
