/* Stand-in for SmartRefreshLayout's RefreshKernel: written from this app's callers.
   A header reports a state of its own (TwoLevelHeader: ReleaseToTwoLevel) through it while being dragged. */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Only setState is offered here, unlike the library's kernel, which also moves and animates the
 * spinner.
 */
public interface RefreshKernel {
    void setState(RefreshState state);
}
