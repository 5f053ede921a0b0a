/*
 * When the given view is a CoordinatorLayout, the helper turns off nested scrolling on the layout
 * from the BehaviorProvider. It then registers an offset listener on each direct AppBarLayout
 * child, and these listeners forward expanded and collapsed flags to the callback. For any other
 * kind of view it does nothing. Any Throwable is printed and swallowed, so registration can stop
 * partway with no error reaching the caller.
 */
package app.scroll.helper;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.scroll.refresh.layout.api.BehaviorProvider;

import app.scroll.refresh.layout.listener.AppBarOffsetCallback;

import com.google.android.material.appbar.AppBarLayout;

public class CoordinatorAppBarHelper {


    /**
     * Disables the layout's own nested scrolling and reports, for every AppBarLayout child
     * of the coordinator, whether it is fully expanded and whether it is fully collapsed.
     */
    public static void attachOffsetListeners(View coordinatorView, BehaviorProvider source, AppBarOffsetCallback callback) {
        try {
            if (coordinatorView instanceof CoordinatorLayout) {
                source.getLayout().setNestedScrollEnabled(false);
                ViewGroup cd = (ViewGroup) coordinatorView;
                for (int i = cd.getChildCount() - 1; i >= 0; i--) {
                    View child = cd.getChildAt(i);
                    if (child instanceof AppBarLayout) {
                        ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                                // The offset is 0 when the bar is fully expanded and minus the
                                // scroll range when it is fully collapsed. For a range of 300 and
                                // an offset of −300 this gives 0, so collapsed is true; an offset
                                // of 0 gives expanded. With a range of 0, both flags are true.
                                int totalScrollRange = appBarLayout.getTotalScrollRange() + offset;
                                callback.onAppBarStateChanged(offset >= 0, totalScrollRange <= 0);
                            }
                        });
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


}
