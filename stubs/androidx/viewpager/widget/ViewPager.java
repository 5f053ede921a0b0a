/* Stand-in for androidx ViewPager: written from this app's callers; shows the selected page only, each page in its own container. */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int current;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        current = 0;
        if (isAttachedToWindow()) {
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOffscreenPageLimit(int limit) {
        // Every page is kept.
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * Switches pages at once with no smooth scroll; androidx animates the change and clamps the
     * item to the adapter's range.
     */
    public void setCurrentItem(int item) {
        if (item == current) {
            return;
        }
        current = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == item ? VISIBLE : GONE);
        }
        if (getChildCount() > 0) {
            adapter.setPrimaryItem(this, item);
        }
        for (OnPageChangeListener l : listeners) {
            l.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null && getChildCount() == 0) {
            populate();
        }
    }

    private void populate() {
        // Instantiates every page up front; androidx creates only the current page and its
        // neighbours within the offscreen limit.
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            page.setVisibility(i == current ? VISIBLE : GONE);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            adapter.instantiateItem(page, i);
        }
        adapter.finishUpdate(this);
        adapter.setPrimaryItem(this, current);
    }
}
