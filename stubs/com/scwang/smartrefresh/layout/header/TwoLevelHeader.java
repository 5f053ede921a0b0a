/* Stand-in for SmartRefreshLayout's TwoLevelHeader (com.scwang.smartrefresh.layout.header.TwoLevelHeader): written
   from this app's callers. A header container: it shows the refresh header it wraps at its bottom, passes the
   callbacks on to it, and reports ReleaseToTwoLevel when pulled past floor rate x header height. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import c.i.a.a.c.g_2;
import c.i.a.a.c.i;
import c.i.a.a.c.j;
import c.i.a.a.d.b_2;
import c.i.a.a.d.c_2;

public class TwoLevelHeader extends FrameLayout implements g_2 {
    private g_2 header;
    private i kernel;
    private float floorRate = 1.9f, maxRate = 2.5f;

    public TwoLevelHeader(Context context) {
        this(context, null);
    }

    public TwoLevelHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLevelHeader a(g_2 header) {
        this.header = header;
        addView(header.getView(), new LayoutParams(-1, -2, Gravity.BOTTOM));
        return this;
    }

    public TwoLevelHeader a(float floorRate) {
        this.floorRate = floorRate;
        return this;
    }

    public TwoLevelHeader b(float maxRate) {
        this.maxRate = maxRate;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public c_2 getSpinnerStyle() {
        return c_2.d;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        header.setPrimaryColors(colors);
    }

    @Override
    public void a(i kernel, int height, int maxDragHeight) {
        this.kernel = kernel;
        header.a(kernel, height, maxDragHeight);
    }

    @Override
    public void a(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        header.a(isDragging, percent, offset, height, maxDragHeight);
        if (isDragging && offset >= floorRate * height) kernel.a(b_2.ReleaseToTwoLevel);
    }

    @Override
    public void a(j layout, int height, int maxDragHeight) {
        header.a(layout, height, maxDragHeight);
    }

    @Override
    public void b(j layout, int height, int maxDragHeight) {
        header.b(layout, height, maxDragHeight);
    }

    @Override
    public int a(j layout, boolean success) {
        return header.a(layout, success);
    }

    @Override
    public void a(float percentX, int offsetX, int offsetMax) {
        header.a(percentX, offsetX, offsetMax);
    }

    @Override
    public boolean a() {
        return header.a();
    }

    @Override
    public void a(j layout, b_2 oldState, b_2 newState) {
        header.a(layout, oldState, newState);
    }
}
