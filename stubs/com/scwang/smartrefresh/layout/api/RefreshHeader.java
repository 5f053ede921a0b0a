/* Stand-in for SmartRefreshLayout's RefreshHeader: written from this app's callers. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
