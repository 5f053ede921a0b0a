/*
 * Gives access to a layout whose nested scrolling can be switched on or off.
 */
package app.scroll.refresh.layout.api;

public interface BehaviorProvider {

    Layout getLayout();

    interface Layout {
        void setNestedScrollEnabled(boolean enabled);
    }
}
