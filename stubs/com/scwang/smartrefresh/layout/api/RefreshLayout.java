/* Stand-in for SmartRefreshLayout's RefreshLayout: written from this app's callers. h(float) sets the header and
   footer height in dp; s, i, e, j and o are feature switches whose library names the app's calls do not show. */
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    ViewGroup getLayout();

    boolean autoRefresh();

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setRefreshFooter(RefreshFooter footer);

    RefreshLayout h(float heightDp);

    RefreshLayout setHeaderMaxDragRate(float maxDragRate);

    RefreshLayout s(boolean enabled);

    RefreshLayout i(boolean enabled);

    RefreshLayout e(boolean enabled);

    RefreshLayout j(boolean enabled);

    RefreshLayout o(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMoreWithNoMoreData();
}
