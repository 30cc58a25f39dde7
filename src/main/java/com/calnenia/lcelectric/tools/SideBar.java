/*
 * Draws 27 index labels stacked at equal heights and maps touches to one of them. onTouchEvent
 * records the chosen index, shows its letter in the viewer TextView and calls the listener, and
 * onDraw highlights that index. Lifting or cancelling the touch clears the choice. The viewer and
 * listener must be set before the first touch.
 */
package com.calnenia.lcelectric.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * An index bar listing "#" and A-Z. Touching it picks a letter, shows it in the index viewer and
 * reports it to the listener.
 */
public class SideBar extends View {

    private static final String[] INDEXES = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnIndexChoiceChangedListener mListener;
    private TextView mIndexViewer;
    /**
     * -1 means no label is chosen; only the touch handler changes it.
     */
    private int mChoice = -1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexViewer(TextView indexViewer) {
        mIndexViewer = indexViewer;
    }

    public void setOnIndexChoiceChangedListener(OnIndexChoiceChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() / (float) INDEXES.length;
        // Text is 70% of the smaller of row height and view width, so labels also fit a narrow
        // bar.
        mPaint.setTextSize(Math.min(itemHeight, getWidth()) * 0.7f);
        for (int i = 0; i < INDEXES.length; i++) {
            mPaint.setColor(i == mChoice ? Color.rgb(0, 183, 238) : Color.GRAY);
            float x = (getWidth() - mPaint.measureText(INDEXES[i])) / 2;
            canvas.drawText(INDEXES[i], x, itemHeight * (i + 0.8f), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps Y to a row by proportion; e.g. a height of 540 gives 20 px rows, so Y 45 is row 2,
        // "B". A drag above or below the bar gives an out-of-range index, which is skipped.
        int index = (int) (event.getY() / getHeight() * INDEXES.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoice = -1;
                mIndexViewer.setVisibility(View.INVISIBLE);
                break;
            default:
                // The listener fires only when the row changes, so dragging within one row reports
                // it once.
                if (index >= 0 && index < INDEXES.length && index != mChoice) {
                    mChoice = index;
                    mIndexViewer.setText(INDEXES[index]);
                    mIndexViewer.setVisibility(View.VISIBLE);
                    mListener.onIndexChoiceChanged(INDEXES[index]);
                }
                break;
        }
        invalidate();
        return true;
    }

    public interface OnIndexChoiceChangedListener {
        void onIndexChoiceChanged(String index);
    }
}
