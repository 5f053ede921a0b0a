/* Stand-in for SmartRefreshLayout's RefreshFooter: written from this app's callers. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    boolean setNoMoreData(boolean noMoreData);
}
