/* Stand-in for SmartRefreshLayout's TwoLevelHeader (com.scwang.smartrefresh.layout.header.TwoLevelHeader): written
   from this app's callers. A header container: it shows the refresh header it wraps at its bottom, passes the
   callbacks on to it, and reports ReleaseToTwoLevel when pulled past floor rate x header height. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class TwoLevelHeader extends FrameLayout implements RefreshHeader {
    private RefreshHeader header;
    private RefreshKernel kernel;
    private float floorRate = 1.9f, maxRate = 2.5f;

    public TwoLevelHeader(Context context) {
        this(context, null);
    }

    public TwoLevelHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLevelHeader setRefreshHeader(RefreshHeader header) {
        this.header = header;
        addView(header.getView(), new LayoutParams(-1, -2, Gravity.BOTTOM));
        return this;
    }

    public TwoLevelHeader setFloorRage(float floorRate) {
        this.floorRate = floorRate;
        return this;
    }

    /**
     * maxRate is stored but never read here. The library's setMaxRage uses it to set how far the
     * header may be pulled.
     */
    public TwoLevelHeader setMaxRage(float maxRate) {
        this.maxRate = maxRate;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedFront;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        header.setPrimaryColors(colors);
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        this.kernel = kernel;
        header.onInitialized(kernel, height, maxDragHeight);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        header.onMoving(isDragging, percent, offset, height, maxDragHeight);
        if (isDragging && offset >= floorRate * height) kernel.setState(RefreshState.ReleaseToTwoLevel);
    }

    @Override
    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {
        header.onReleased(layout, height, maxDragHeight);
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        header.onStartAnimator(layout, height, maxDragHeight);
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        return header.onFinish(layout, success);
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        header.onHorizontalDrag(percentX, offsetX, offsetMax);
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return header.isSupportHorizontalDrag();
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        header.onStateChanged(layout, oldState, newState);
    }
}
