/* Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout, API c.i.a.a.c.j): written from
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

import c.i.a.a.c.f_2;
import c.i.a.a.c.g_2;
import c.i.a.a.c.h;
import c.i.a.a.c.i;
import c.i.a.a.c.j;
import c.i.a.a.d.b_2;
import c.i.a.a.i.d_2;

public class SmartRefreshLayout extends FrameLayout implements j {
    private g_2 header;
    private f_2 footer;
    private d_2 refreshListener;
    private c.i.a.a.i.b_2 loadMoreListener;
    private b_2 state = b_2.None;
    private float heightDp = 60, maxDragRate = 2.5f;
    private int offset, drag;
    private float downY;
    private boolean noMoreData;
    private b_2 reported;
    private final int touchSlop;
    private final i kernel = new i() {
        @Override
        public void a(b_2 s) {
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
    public j a(g_2 header) {
        this.header = header;
        attach(header);
        return this;
    }

    @Override
    public j a(f_2 footer) {
        this.footer = footer;
        attach(footer);
        return this;
    }

    private void attach(h part) {
        if (part.getView().getParent() != this) addView(part.getView(), new LayoutParams(-1, -2));
        part.a(kernel, spinnerHeight(), maxDrag());
    }

    @Override
    public j h(float heightDp) {
        this.heightDp = heightDp;
        if (header != null) header.a(kernel, spinnerHeight(), maxDrag());
        if (footer != null) footer.a(kernel, spinnerHeight(), maxDrag());
        return this;
    }

    @Override
    public j i(float maxDragRate) {
        this.maxDragRate = maxDragRate;
        return h(heightDp);
    }

    // Feature switches: refresh and load-more stay usable whatever they are set to.
    @Override
    public j s(boolean enabled) {
        return this;
    }

    @Override
    public j i(boolean enabled) {
        return this;
    }

    @Override
    public j e(boolean enabled) {
        return this;
    }

    @Override
    public j j(boolean enabled) {
        return this;
    }

    @Override
    public j o(boolean enabled) {
        return this;
    }

    @Override
    public j a(d_2 listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public j a(c.i.a.a.i.b_2 listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public boolean h() {
        if (state != b_2.None) return false;
        start(true);
        return true;
    }

    /** Finishing calls may come from a network thread; they run on the UI thread, in the order made. */
    private boolean offUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) return false;
        post(r);
        return true;
    }

    @Override
    public j e() {
        if (offUiThread(this::e)) return this;
        if (state == b_2.Refreshing) {
            if (header != null) header.a(this, true);
            moveTo(0);
            setState(b_2.None);
        } else if (state == b_2.TwoLevel) {
            setState(b_2.TwoLevelFinish);
            moveTo(0);
            setState(b_2.None);
        }
        return this;
    }

    @Override
    public j b() {
        if (offUiThread(this::b)) return this;
        if (state == b_2.Loading) {
            if (footer != null) footer.a(this, true);
            moveTo(0);
            setState(b_2.None);
        }
        return this;
    }

    @Override
    public j g() {
        if (offUiThread(this::g)) return this;
        noMoreData = true;
        if (footer != null) footer.a(true);
        return b();
    }

    private int spinnerHeight() {
        return (int) (heightDp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int maxDrag() {
        return (int) (spinnerHeight() * maxDragRate);
    }

    private void setState(b_2 newState) {
        b_2 old = state;
        if (old == newState) return;
        state = newState;
        if (header != null) header.a(this, old, newState);
        if (footer != null) footer.a(this, old, newState);
    }

    private void start(boolean refresh) {
        h part = refresh ? header : footer;
        if (refresh && noMoreData) {
            noMoreData = false;
            if (footer != null) footer.a(false);
        }
        moveTo(refresh ? spinnerHeight() : -spinnerHeight());
        if (part != null) part.a(this, spinnerHeight(), maxDrag());
        setState(refresh ? b_2.Refreshing : b_2.Loading);
        if (part != null) part.b(this, spinnerHeight(), maxDrag());
        if (refresh && refreshListener != null) refreshListener.a(this);
        if (!refresh && loadMoreListener != null) loadMoreListener.b(this);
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
        moveTo(state == b_2.TwoLevel ? getHeight() : offset);
    }

    private void drag(int offset) {
        moveTo(offset);
        h part = drag > 0 ? header : footer;
        if (part == null) return;
        int size = spinnerHeight(), abs = Math.abs(offset);
        reported = null;
        part.a(true, abs / (float) size, abs, size, maxDrag());
        if (reported != null) setState(reported);
        else if (drag > 0) setState(abs >= size ? b_2.ReleaseToRefresh : b_2.PullDownToRefresh);
        else setState(abs >= size && !noMoreData ? b_2.ReleaseToLoad : b_2.PullUpToLoad);
    }

    private void release() {
        if (state == b_2.ReleaseToRefresh || state == b_2.ReleaseToLoad) {
            start(state == b_2.ReleaseToRefresh);
        } else if (state == b_2.ReleaseToTwoLevel) {
            header.a(this, spinnerHeight(), maxDrag());
            setState(b_2.TwoLevelReleased);
            moveTo(getHeight());
            setState(b_2.TwoLevel);
        } else {
            moveTo(0);
            setState(b_2.None);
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
            if (!(child instanceof h)) return child;
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (state == b_2.TwoLevel) {
            // The second floor covers the list; lifting the finger closes it.
            if (action == MotionEvent.ACTION_UP) e();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            drag = 0;
            super.dispatchTouchEvent(ev);
            return true;
        }
        float dy = ev.getY() - downY;
        if (action == MotionEvent.ACTION_MOVE && drag == 0 && state == b_2.None && content() != null) {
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
            drag(drag * (int) Math.min(Math.max(drag * dy, 0), maxDrag()));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            release();
            drag = 0;
        }
        return true;
    }
}
