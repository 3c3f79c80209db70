/*
 * Keeps a value clamped to 0..100 and paints a rectangle from the left edge to that share of the
 * width. Callers set the colour and the value, and touches set the value from the finger's x
 * position. Only lifting the finger calls the listener, so a drag repaints all the way but reports
 * once.
 */
package com.cydelio.music_player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar: the part up to the value (0 to 100) is drawn in the process colour over the background.
 * Dragging or tapping moves the value and reports it when the finger lifts.
 */
public class SliderView extends View {

    public interface OnValueChangedListener {
        void onValueChanged(int percent);
    }

    private final Paint mProcessPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mValue;
    private OnValueChangedListener mOnValueChangedListener;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProcessColor(int color) {
        mProcessPaint.setColor(color);
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mOnValueChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At width 400 and value 25 the fill ends at x 100. The float divisor keeps fractional
        // widths.
        canvas.drawRect(0, 0, getWidth() * mValue / 100f, getHeight(), mProcessPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero width is refused here because the touch position is divided by the width.
        if (!isEnabled() || getWidth() <= 0) {
            return false;
        }
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            // Cancel and other actions go to View's default handling and leave the value as it is.
            return super.onTouchEvent(event);
        }
        // x is scaled to the width and clamped by setValue. On width 400, x 150 gives 37, and a
        // drag past either edge gives 0 or 100.
        setValue((int) (event.getX() * 100 / getWidth()));
        if (action == MotionEvent.ACTION_UP && mOnValueChangedListener != null) {
            mOnValueChangedListener.onValueChanged(mValue);
        }
        // Claiming the down event is what makes the view receive the move and up events that
        // follow.
        return true;
    }
}
