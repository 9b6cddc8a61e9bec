/*
 * A GridView that lays out at the full height of all its rows, for use inside a scrolling parent.
 */
package com.telsalia.contacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 适用于嵌套 ScrollView 使用
 */

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE / 4 fits within the MeasureSpec size bits, and AT_MOST lets the grid grow to
        // its content height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE / 4, MeasureSpec.AT_MOST));
    }
}
