/*
 * Static helpers let scroll containers decide whether the content under a touch point can still
 * scroll, by walking from a view down to the visible child under that point and converting the
 * point into each child's coordinates on the way. Further helpers apply version-dependent
 * scrolling and flinging to common scrollable views, convert between dp and px using the system
 * density, and measure a view's natural height. An instance also serves as an Interpolator,
 * choosing between a quadratic deceleration curve and a normalised viscous-fluid curve by its
 * mode.
 */
package app.scroll.helper;

import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.core.view.ScrollingView;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParent;

public class ScrollHelper implements Interpolator {


    /**
     * Read by viscousFluid while SPLINE_RATIO and SPLINE_OFFSET are being initialised, so it has
     * to stay initialised before them.
     */
    public static final float SPLINE_SCALE = 8.f;

    public static int MODE_DECELERATE = 1;
    /**
     * Taken from the system resources once, at class load.
     */
    public static float DENSITY = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Scales the curve so it reaches 1 at input 1. The raw value there is about 0.9994, so the
     * ratio is just above 1.
     */
    public static final float SPLINE_RATIO = 1.f / viscousFluid(1);
    /**
     * In exact arithmetic this is zero; it makes up any float rounding so the curve lands on 1.
     */
    public static final float SPLINE_OFFSET = 1.f - SPLINE_RATIO * viscousFluid(1);

    public static int sCounter;
    public int mode;

    public ScrollHelper(int mode) {
        this.mode = mode;
    }

    public static boolean isNestedScrollTarget(View view) {
        return isDirectScrollable(view) || view instanceof ViewPager || view instanceof NestedScrollingParent;
    }

    public static boolean isDirectScrollable(View view) {
        return view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView || view instanceof WebView || view instanceof NestedScrollingChild;
    }

    public static void scrollAbsListBy(@NonNull AbsListView view, int deltaY) {
        // From KitKat on the list scrolls itself; before that, a ListView is moved by re-anchoring
        // its first visible child.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.scrollListBy(deltaY);
        } else {
            if (view instanceof ListView) {
                int index = view.getFirstVisiblePosition();
                if (index == AdapterView.INVALID_POSITION) {
                    return;
                }
                View firstView = view.getChildAt(0);
                if (firstView == null) {
                    return;
                }
                // Example: the first child's top is 0 and deltaY is 30, giving a top of −30, which
                // moves the content up by 30 px.
                int top = firstView.getTop() - deltaY;
                ((ListView) view).setSelectionFromTop(index, top);
            } else {
                // Other lists, such as grids, use smoothScrollBy with a duration of 0.
                view.smoothScrollBy(deltaY, 0);
            }
        }
    }

    /**
     * Only the listed view types are flung; an AbsListView is flung only on API 21 and up, and
     * every other case is ignored.
     */
    public static void flingView(View view, int velocity) {
        if (view instanceof ScrollView) {
            ScrollView nestedScroll = (ScrollView) view;
            nestedScroll.fling(velocity);
        } else if (view instanceof AbsListView) {
            if (Build.VERSION.SDK_INT >= 21) {
                AbsListView absListView = (AbsListView) view;
                absListView.fling(velocity);
            }
        } else if (view instanceof WebView) {
            ((WebView) view).flingScroll(0, velocity);
        } else if (view instanceof NestedScrollView) {
            ((NestedScrollView) view).fling(velocity);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocity);
        }
    }

    /**
     * Walks down to the visible child under the point; returns false as soon as a view there
     * can still scroll down or is tagged "fixed"/"fixed-top".
     */
    public static boolean canScrollAtPoint(@NonNull View view, PointF point, boolean bottomFirst) {
        // A visible view that can still scroll down settles the answer before any child is
        // checked.
        if (canScrollVerticallyCompat(view, 1) && view.getVisibility() == View.VISIBLE) {
            return false;
        }

        // Views that scroll on their own are treated as leaves. Children are checked from the last
        // to the first, so the top-most child drawn decides.
        if (view instanceof ViewGroup && point != null && !isDirectScrollable(view)) {
            ViewGroup host = (ViewGroup) view;
            int i = host.getChildCount();
            PointF origin = new PointF();
            while (i > 0) {
                View child = host.getChildAt(i - 1);
                if (isPointInChildView(host, child, point.x, point.y, origin)) {
                    if ("fixed".equals(child.getTag()) || "fixed-top".equals(child.getTag())) {
                        return false;
                    }
                    // The point is shifted into the child's coordinates for the recursion, then
                    // restored, because the caller's PointF is changed in place.
                    point.offset(origin.x, origin.y);
                    boolean result = canScrollAtPoint(child, point, bottomFirst);
                    point.offset(-origin.x, -origin.y);
                    return result;
                }
                i--;
            }
        }
        // No child under the point can scroll down. With bottomFirst set the answer is true;
        // otherwise it depends on whether this view can scroll up.
        if (bottomFirst) {
            return true;
        } else {
            return canScrollVerticallyCompat(view, -1);
        }
    }

    /**
     * Walks down to the visible child under the point; returns false as soon as a view there
     * can still scroll up or is tagged "fixed"/"fixed-bottom".
     */
    public static boolean canScrollUpAtPoint(@NonNull View view, PointF point) {
        if (canScrollVerticallyCompat(view, -1) && view.getVisibility() == View.VISIBLE) {
            return false;
        }
        // Unlike canScrollAtPoint, this also descends into views that scroll on their own.
        if (view instanceof ViewGroup && point != null) {
            ViewGroup host = (ViewGroup) view;
            int i = host.getChildCount();
            PointF origin = new PointF();
            while (i > 0) {
                View child = host.getChildAt(i - 1);
                if (isPointInChildView(host, child, point.x, point.y, origin)) {
                    if ("fixed".equals(child.getTag()) || "fixed-bottom".equals(child.getTag())) {
                        return false;
                    }
                    point.offset(origin.x, origin.y);
                    boolean result = canScrollUpAtPoint(child, point);
                    point.offset(-origin.x, -origin.y);
                    return result;
                }
                i--;
            }
        }
        return true;
    }

    public static boolean canScrollVerticallyCompat(@NonNull View view, int direction) {
        // On API 14 and up the platform check is used. Older versions judge lists by the visible
        // positions and the child edges against the padding, and other views by the sign of
        // scrollY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                ViewGroup host = (ViewGroup) view;
                AbsListView listView = (AbsListView) view;
                int count = host.getChildCount();
                if (direction > 0) {
                    return count > 0 && (listView.getLastVisiblePosition() < count - 1 || host.getChildAt(count - 1).getBottom() > view.getPaddingBottom());
                } else {
                    return count > 0 && (listView.getFirstVisiblePosition() > 0 || host.getChildAt(0).getTop() < view.getPaddingTop());
                }
            } else {
                if (direction > 0) {
                    return view.getScrollY() < 0;
                } else {
                    return view.getScrollY() > 0;
                }
            }
        } else {
            return view.canScrollVertically(direction);
        }
    }

    /**
     * Tells whether the point (in host coordinates) lies inside the visible child; if so,
     * stores in outLocalPoint the offset that converts it into the child's coordinates.
     */
    public static boolean isPointInChildView(@NonNull View host, @NonNull View child, float x, float y, PointF outLocalPoint) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Example: with point y 200, host scrollY 100 and child top 250, the local y is 50. The
        // stored offset is then 50 − 200 = −150, which is added to the point to move it into the
        // child's coordinates.
        final float[] localXY = new float[]{x, y};
        localXY[0] += host.getScrollX() - child.getLeft();
        localXY[1] += host.getScrollY() - child.getTop();
        final boolean inViewBounds = (localXY[0] >= 0) && (localXY[1] >= 0) && (localXY[0] < child.getWidth()) && (localXY[1] < child.getHeight());
        if (inViewBounds && outLocalPoint != null) {
            outLocalPoint.set(localXY[0] - x, localXY[1] - y);
        }
        return inViewBounds;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel for positive values: 10 dp at a density of 2.75
        // gives 27.5 + 0.5, which truncates to 28.
        return (int) (dp * DENSITY + 0.5f);
    }

    public static float pxToDp(int px) {
        return px / DENSITY;
    }

    // Viscous-fluid easing curve used by the interpolator.
    public static float viscousFluid(float x) {
        // Scaling by 8 makes the first piece of the curve cover only inputs below 0.125.
        x *= SPLINE_SCALE;
        if (x < 1.f) {
            x -= (1.f - (float) Math.exp(-x));
        } else {
            // At a scaled x of 1 the first branch reaches 1 − (1 − e^−1) ≈ 0.3679, the same as
            // start, so the two pieces join.
            final float start = 0.36787945f;
            x = 1.f - (float) Math.exp(1.f - x);
            x = start + x * (1.f - start);
        }
        return x;
    }

    public static int measureHeight(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        // This first spec is the width spec. It is measured against a zero-size unspecified
        // parent, so only a positive fixed width is applied exactly.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(
                0, 0, p.width);
        int lpHeight = p.height;
        int childHeightMeasureSpec;
        // A positive fixed height is used as it is; 0, MATCH_PARENT and WRAP_CONTENT all measure
        // the view's natural height.
        if (lpHeight > 0) {
            childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(childHeightSpec, childHeightMeasureSpec);
        return view.getMeasuredHeight();
    }

    @Override
    public float getInterpolation(float input) {

        // Any mode other than MODE_DECELERATE uses the viscous curve.
        if (mode == MODE_DECELERATE) {
            float f = (1.0f - input);
            // Gives 1 − (1 − t)²; for example, t = 0.5 gives 0.75.
            return 1.0f - f * f;
        } else {
            final float interpolated = SPLINE_RATIO * viscousFluid(input);
            // The offset is added only above 0, so an input of 0 still maps to exactly 0.
            return interpolated > 0 ? interpolated + SPLINE_OFFSET : interpolated;
        }
    }
}
