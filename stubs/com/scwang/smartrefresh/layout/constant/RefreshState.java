/* Stand-in for SmartRefreshLayout's RefreshState: written from this app's callers. */
package com.scwang.smartrefresh.layout.constant;

/**
 * Fewer states than the library's enum, which also has released, finish and canceled states.
 */
public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, PullUpToLoad, ReleaseToLoad, Loading,
    ReleaseToTwoLevel, TwoLevelReleased, TwoLevel, TwoLevelFinish
}
