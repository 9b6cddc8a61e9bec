/*
 * Touch events build an ordered list of dot indices, onDraw paints that list, and the listener
 * gets the result when the finger lifts. onTouchEvent and onDraw share the path, the drawing flag,
 * the finger position and the error flag, and each handled event ends with invalidate so the
 * picture follows the finger. Calling setError(true) from the listener keeps the failed path on
 * screen in the error colour until the next touch or setError(false).
 */
package com.telsalia.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 gesture lock. Dots are numbered 0..8 row by row in a square grid centred in the view; a
 * finger path through them gives the pattern "0125". On finger-up: unLockSuccess(pattern) when at
 * least MIN_POINTS dots were linked, else unLockFailure(MIN_POINTS).
 */
public class PatternUnlockView extends View {
    /**
     * Fewer linked dots than this is a failure, and the same number is handed to unLockFailure for
     * its message.
     */
    private static final int MIN_POINTS = 4;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot indices in the order they were touched; no index appears twice.
     */
    private final List<Integer> path = new ArrayList<>();
    private OnPatternChangeListener listener;
    private boolean error;
    private float fingerX, fingerY;
    private boolean drawing;

    public interface OnPatternChangeListener {
        void unLockSuccess(String pattern);

        void unLockFailure(int minPoints);
    }

    public PatternUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(8);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnPatternChangeListener(OnPatternChangeListener l) {
        listener = l;
    }

    /** true: the current path in the error colour; false: clear it. */
    public void setError(boolean e) {
        error = e;
        if (!e) {
            path.clear();
        }
        invalidate();
    }

    /**
     * Side of one grid cell: a third of the shorter view side, so the grid stays square; a 600x900
     * view gives 200.
     */
    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /**
     * The grid is offset to sit in the middle; column is i % 3 and row is i / 3. In a 600x900 view
     * dot 4 is at x = 0 + 1.5*200 = 300 and y = (900 - 600)/2 + 1.5*200 = 450.
     */
    private float centerX(int i) {
        return (getWidth() - 3 * cell()) / 2 + (i % 3 + 0.5f) * cell();
    }

    private float centerY(int i) {
        return (getHeight() - 3 * cell()) / 2 + (i / 3 + 0.5f) * cell();
    }

    private int hit(float x, float y) {
        // A touch within a third of a cell from a centre hits that dot; centres are a full cell
        // apart, so the circles do not overlap.
        float radius = cell() / 3;
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - centerX(i), y - centerY(i)) <= radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops the last result, including a path kept in the error colour.
                error = false;
                path.clear();
                drawing = true;
                // fall through: the first dot may be under the finger
            case MotionEvent.ACTION_MOVE:
                int i = hit(fingerX, fingerY);
                // A dot already linked is skipped; a dot the finger jumps over between two move
                // events is not added.
                if (i >= 0 && !path.contains(i)) {
                    path.add(i);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A tap that linked no dot reports nothing.
                if (listener != null && !path.isEmpty()) {
                    if (path.size() >= MIN_POINTS) {
                        StringBuilder pattern = new StringBuilder();
                        for (int p : path) {
                            pattern.append(p);
                        }
                        listener.unLockSuccess(pattern.toString());
                    } else {
                        listener.unLockFailure(MIN_POINTS);
                    }
                }
                // The listener has already run, so a setError(true) from inside it keeps the path
                // drawn.
                if (!error) {
                    path.clear();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                path.clear();
                break;
            default:
                // Other actions, such as extra pointers, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = error ? Color.parseColor("#ff5941") : Color.parseColor("#5586fe");
        linePaint.setColor(color);
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)),
                    centerX(path.get(i)), centerY(path.get(i)), linePaint);
        }
        // While the finger is down a line follows it from the last linked dot.
        if (drawing && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
        // Dots are painted after the lines so they sit on top; linked ones take the path colour.
        for (int i = 0; i < 9; i++) {
            dotPaint.setColor(path.contains(i) ? color : Color.parseColor("#cccccc"));
            canvas.drawCircle(centerX(i), centerY(i), cell() / 8, dotPaint);
        }
    }
}
