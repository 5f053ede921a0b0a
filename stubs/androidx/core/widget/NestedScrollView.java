/* Stand-in for androidx NestedScrollView: written from this app's callers (ScrollHelper); the framework ScrollView does the work (fling included). */
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ScrollingView;

/**
 * Extends the framework ScrollView, so no nested scrolling is dispatched; androidx's
 * NestedScrollView extends FrameLayout.
 */
public class NestedScrollView extends ScrollView implements ScrollingView, NestedScrollingChild, NestedScrollingParent {

    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
