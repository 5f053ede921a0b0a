/* Stand-in for androidx NestedScrollView: written from this app's callers (ScrollHelper); the framework ScrollView does the work. */
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import b.j.q.b0;
import b.j.q.r;
import b.j.q.v;

public class NestedScrollView extends ScrollView implements b0, r, v {

    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void d(int velocityY) {
        fling(velocityY);
    }
}
