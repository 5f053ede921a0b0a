/* Stand-in for umeng's UMAuthListener: written from this app's callers. */
package com.umeng.socialize;

import c.l.e.c.d_2;

import java.util.Map;

public interface UMAuthListener {
    void onStart(d_2 platform);

    void onComplete(d_2 platform, int action, Map<String, String> data);

    void onError(d_2 platform, int action, Throwable t);

    void onCancel(d_2 platform, int action);
}
