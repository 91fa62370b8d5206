/*
 * Hosts the photo area in a RelativeLayout that owns a compare label, swaps the label between
 * pressed and normal backgrounds on touch, and reports down and up to an OnTouchCallBack.
 * setPhotoViewBounds records where the photo is drawn and onLayout records the layout width. Both
 * feed the margins that pin the label to the photo's top-right corner when continuous show adds
 * it.
 */
package com.peldevia.PhotoEditor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevia.editor.R;

public class PhotoViewWrapper extends RelativeLayout
{

    private RectF displayBounds = new RectF();

    private TextView mOriginalView;

    private OnTouchCallBack mCallBack;

    private boolean mContinuousShow = false;

    interface OnTouchCallBack
    {
        void onDown();

        void onUp();
    }

    public void setCallBack(OnTouchCallBack call)
    {
        mCallBack = call;
    }

    /**
     * Fits bounds, centered and scaled, into the layout inset by 20 px per side. Example: a
     * 1040x1040 layout and 200x100 bounds give a rect from (20, 270) to (1020, 770). Empty bounds
     * leave displayBounds unchanged.
     */
    public void setPhotoViewBounds(RectF bounds)
    {
        Matrix matrix = new Matrix();
        if (matrix.setRectToRect(bounds, new RectF(20, 20, getWidth() - 20, getHeight() - 20),
                Matrix.ScaleToFit.CENTER))
        {
            matrix.mapRect(displayBounds, bounds);
        }
    }

    public void setContinuousShow(boolean show)
    {
        mContinuousShow = show;
        // Margins are read from displayBounds and right at this moment, so both must be current
        // before show is turned on.
        if (mContinuousShow)
        {
            addView();
        }
        else
        {
            removeView();
        }
    }

    public PhotoViewWrapper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mOriginalView = new TextView(context);
        mOriginalView.setText(R.string.compare);
        mOriginalView.setBackgroundResource(R.drawable.compare_normal);
        mOriginalView.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            mOriginalView.setBackgroundResource(R.drawable.compare_pressed);
            if (mCallBack != null)
            {
                mCallBack.onDown();
            }
            break;
        // A cancelled gesture restores the label and fires onUp just like a release.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mOriginalView.setBackgroundResource(R.drawable.compare_normal);
            if (mCallBack != null)
            {
                mCallBack.onUp();
            }
            break;
        }
        return true;
    }

    int right;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        right = r - l;
    }

    private void addView()
    {
        // Removing first keeps the label from being added while it already has this parent.
        removeView(mOriginalView);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        param.topMargin = (int) displayBounds.top;
        // right is this layout's right edge from the last onLayout, in its own coordinates.
        // Example: right 1000 and a photo right edge of 980 give a 20 px margin.
        param.rightMargin = right - (int) displayBounds.right;
        addView(mOriginalView, param);
    }

    private void removeView()
    {
        removeView(mOriginalView);
    }

    public void addOriginalView()
    {
        if (mContinuousShow)
        {
            mOriginalView.setBackgroundResource(R.drawable.compare_pressed);
        }
    }

    public void removeOriginalView()
    {
        if (mContinuousShow)
        {
            mOriginalView.setBackgroundResource(R.drawable.compare_normal);
        }
    }
}
