/* Stand-in for material AppBarLayout: written from this app's callers (CoordinatorAppBarHelper). */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Sums every child's height; Material counts only children with scroll flags, stopping at the
     * first child without one.
     */
    public int getTotalScrollRange() {
        int range = 0;
        for (int i = 0; i < getChildCount(); i++) {
            range += getChildAt(i).getHeight();
        }
        return range;
    }

    public void setExpanded(boolean expanded) {
        setOffset(expanded ? 0 : -getTotalScrollRange());
    }

    /** Moves the bar by verticalOffset (0 expanded, -getTotalScrollRange() collapsed), as its scrolling parent does. */
    public void setOffset(int verticalOffset) {
        setTranslationY(verticalOffset);
        for (OnOffsetChangedListener l : listeners) {
            l.onOffsetChanged(this, verticalOffset);
        }
    }
}
