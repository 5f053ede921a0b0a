/* Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout, API api.RefreshLayout): written from
   this app's callers. Children: an optional header view, then one content view. The header sits above the content,
   the footer below it; the spinner offset scrolls them into view. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private float heightDp = 60, maxDragRate = 2.5f;
    private int offset, drag;
    private float downY;
    private boolean noMoreData;
    private RefreshState reported;
    private final int touchSlop;
    private final RefreshKernel kernel = new RefreshKernel() {
        @Override
        public void setState(RefreshState s) {
            reported = s;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        this.header = header;
        attach(header);
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        this.footer = footer;
        attach(footer);
        return this;
    }

    private void attach(RefreshInternal part) {
        if (part.getView().getParent() != this) addView(part.getView(), new LayoutParams(-1, -2));
        part.onInitialized(kernel, spinnerHeight(), maxDrag());
    }

    @Override
    public RefreshLayout h(float heightDp) {
        this.heightDp = heightDp;
        if (header != null) header.onInitialized(kernel, spinnerHeight(), maxDrag());
        if (footer != null) footer.onInitialized(kernel, spinnerHeight(), maxDrag());
        return this;
    }

    @Override
    public RefreshLayout setHeaderMaxDragRate(float maxDragRate) {
        this.maxDragRate = maxDragRate;
        return h(heightDp);
    }

    // Feature switches: refresh and load-more stay usable whatever they are set to.
    @Override
    public RefreshLayout s(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout i(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout e(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout j(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout o(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None) return false;
        start(true);
        return true;
    }

    /** The app calls finishRefresh(), finishLoadMore() and finishLoadMoreWithNoMoreData() from network threads: their work is posted to the main thread. */
    private boolean offMain(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) return false;
        post(work);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (offMain(this::finishRefresh)) return this;
        if (state == RefreshState.Refreshing) {
            if (header != null) header.onFinish(this, true);
            moveTo(0);
            setState(RefreshState.None);
        } else if (state == RefreshState.TwoLevel) {
            setState(RefreshState.TwoLevelFinish);
            moveTo(0);
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (offMain(this::finishLoadMore)) return this;
        if (state == RefreshState.Loading) {
            if (footer != null) footer.onFinish(this, true);
            moveTo(0);
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        if (offMain(this::finishLoadMoreWithNoMoreData)) return this;
        noMoreData = true;
        if (footer != null) footer.setNoMoreData(true);
        // Outside a load the footer shows its end text at once.
        if (footer != null && state == RefreshState.None) footer.onStateChanged(this, state, state);
        return finishLoadMore();
    }

    private int spinnerHeight() {
        return (int) (heightDp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int maxDrag() {
        return (int) (spinnerHeight() * maxDragRate);
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) return;
        state = newState;
        if (header != null) header.onStateChanged(this, old, newState);
        if (footer != null) footer.onStateChanged(this, old, newState);
    }

    private void start(boolean refresh) {
        RefreshInternal part = refresh ? header : footer;
        if (refresh && noMoreData) {
            noMoreData = false;
            if (footer != null) footer.setNoMoreData(false);
        }
        // The spinner jumps straight to the header or footer height, unlike the library, which
        // animates it there. finishRefresh, finishLoadMore and release likewise snap it back to
        // zero at once.
        moveTo(refresh ? spinnerHeight() : -spinnerHeight());
        if (part != null) part.onReleased(this, spinnerHeight(), maxDrag());
        setState(refresh ? RefreshState.Refreshing : RefreshState.Loading);
        if (part != null) part.onStartAnimator(this, spinnerHeight(), maxDrag());
        if (refresh && refreshListener != null) refreshListener.onRefresh(this);
        if (!refresh && loadMoreListener != null) loadMoreListener.onLoadMore(this);
    }

    private void moveTo(int offset) {
        this.offset = offset;
        int w = getWidth(), hgt = getHeight(), size = spinnerHeight();
        if (header != null) {
            int hh = Math.max(size, offset);
            header.getView().measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(hh, MeasureSpec.EXACTLY));
            header.getView().layout(0, -hh, w, 0);
        }
        if (footer != null) {
            int fh = Math.max(size, -offset);
            footer.getView().measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(fh, MeasureSpec.EXACTLY));
            footer.getView().layout(0, hgt, w, hgt + fh);
        }
        scrollTo(0, -offset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveTo(state == RefreshState.TwoLevel ? getHeight() : offset);
    }

    private void drag(int offset) {
        moveTo(offset);
        RefreshInternal part = drag > 0 ? header : footer;
        if (part == null) return;
        int size = spinnerHeight(), abs = Math.abs(offset);
        reported = null;
        part.onMoving(true, abs / (float) size, abs, size, maxDrag());
        if (reported != null) setState(reported);
        else if (drag > 0) setState(abs >= size ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        else setState(abs >= size && !noMoreData ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh || state == RefreshState.ReleaseToLoad) {
            start(state == RefreshState.ReleaseToRefresh);
        } else if (state == RefreshState.ReleaseToTwoLevel) {
            header.onReleased(this, spinnerHeight(), maxDrag());
            setState(RefreshState.TwoLevelReleased);
            moveTo(getHeight());
            setState(RefreshState.TwoLevel);
        } else {
            moveTo(0);
            setState(RefreshState.None);
        }
    }

    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int k = 0; k < group.getChildCount(); k++) {
                View child = group.getChildAt(k);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) return true;
            }
        }
        return false;
    }

    private View content() {
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (!(child instanceof RefreshInternal)) return child;
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (state == RefreshState.TwoLevel) {
            // The second floor covers the list; lifting the finger closes it.
            if (action == MotionEvent.ACTION_UP) finishRefresh();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            drag = 0;
            super.dispatchTouchEvent(ev);
            return true;
        }
        float dy = ev.getY() - downY;
        if (action == MotionEvent.ACTION_MOVE && drag == 0 && state == RefreshState.None && content() != null) {
            if (dy > touchSlop && !canScroll(content(), -1)) drag = 1;
            else if (dy < -touchSlop && !canScroll(content(), 1)) drag = -1;
            if (drag != 0) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (drag == 0) return super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_MOVE) {
            // The offset follows the finger one to one, capped at maxDrag. The library instead
            // damps the pull by its drag rate, which is half by default. So here a pull of just
            // the header height already reaches ReleaseToRefresh.
            drag(drag * (int) Math.min(Math.max(drag * dy, 0), maxDrag()));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            release();
            drag = 0;
        }
        return true;
    }
}
