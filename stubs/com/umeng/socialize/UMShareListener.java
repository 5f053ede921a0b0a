/* Stand-in for umeng's UMShareListener: written from this app's callers. */
package com.umeng.socialize;

import c.l.e.c.d_2;

public interface UMShareListener {
    void onStart(d_2 platform);

    void onResult(d_2 platform);

    void onError(d_2 platform, Throwable t);

    void onCancel(d_2 platform);
}
