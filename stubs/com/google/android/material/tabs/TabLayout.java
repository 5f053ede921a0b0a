/* Stand-in for material TabLayout: written from this app's callers (MainActivity, MyTabLaout); a scrollable strip of tabs. */
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabReselected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabSelected(Tab tab);
    }

    public class Tab {
        final FrameLayout view = new FrameLayout(getContext());
        View custom;
        int position;

        Tab() {
            view.setOnClickListener(v -> select(this));
        }

        public Tab setCustomView(int layoutRes) {
            custom = LayoutInflater.from(getContext()).inflate(layoutRes, view, false);
            view.removeAllViews();
            view.addView(custom);
            return this;
        }

        public View getCustomView() {
            return custom;
        }

        public Tab setText(CharSequence text) {
            TextView tv = new TextView(getContext());
            // Fixed selected and unselected colours; Material takes them from the tab text colour
            // attributes or from setTabTextColors.
            tv.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFF1976D2, 0xFF757575}));
            tv.setText(text);
            tv.setGravity(Gravity.CENTER);
            int p = (int) (12 * getResources().getDisplayMetrics().density);
            tv.setPadding(p, p, p, p);
            // Drops any custom view, though getCustomView still returns it; Material keeps the
            // custom view and puts the text in its android.R.id.text1 child, if it has one.
            view.removeAllViews();
            view.addView(tv);
            return this;
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;
    private ViewPager pager;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (selected == null) {
            select(tab);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        strip.removeAllViews();
        tabs.clear();
        selected = null;
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            addTab(newTab().setText(viewPager.getAdapter().getPageTitle(i)));
        }
        onPage(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(this::onPage);
    }

    private void onPage(int position) {
        if (position < tabs.size() && tabs.get(position) != selected) {
            select(tabs.get(position));
        }
    }

    private void select(Tab tab) {
        Tab old = selected;
        selected = tab;
        for (Tab t : tabs) {
            t.view.setSelected(t == tab);
        }
        if (old == tab) {
            for (OnTabSelectedListener l : listeners) {
                l.onTabReselected(tab);
            }
            return;
        }
        if (old != null) {
            for (OnTabSelectedListener l : listeners) {
                l.onTabUnselected(old);
            }
        }
        for (OnTabSelectedListener l : listeners) {
            l.onTabSelected(tab);
        }
        if (pager != null) {
            pager.setCurrentItem(tab.position);
        }
    }
}
