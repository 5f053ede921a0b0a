/* Stand-in for SmartRefreshLayout's RefreshState (obfuscated c.i.a.a.d.b_2): written from this app's callers. */
package c.i.a.a.d;

public enum b_2 {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, PullUpToLoad, ReleaseToLoad, Loading,
    ReleaseToTwoLevel, TwoLevelReleased, TwoLevel, TwoLevelFinish
}
