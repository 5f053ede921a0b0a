/* Stand-in for SmartRefreshLayout's RefreshInternal + OnStateChangedListener (the methods its RefreshHeader g_2 and
   RefreshFooter f_2 share): written from this app's callers. */
package c.i.a.a.c;

import android.view.View;

import c.i.a.a.d.b_2;
import c.i.a.a.d.c_2;

public interface h {
    View getView();

    c_2 getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void a(i kernel, int height, int maxDragHeight);

    void a(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void a(j layout, int height, int maxDragHeight);

    void b(j layout, int height, int maxDragHeight);

    int a(j layout, boolean success);

    void a(float percentX, int offsetX, int offsetMax);

    boolean a();

    void a(j layout, b_2 oldState, b_2 newState);
}
