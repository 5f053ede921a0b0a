/*
 * Callback that gets an app bar's state as two flags, expanded and collapsed, both false in
 * between.
 */
package app.scroll.refresh.layout.listener;

public interface AppBarOffsetCallback {

    void onAppBarStateChanged(boolean expanded, boolean collapsed);
}
