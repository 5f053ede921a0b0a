/* Stand-in for the Lelink cast SDK's IBrowseListener: written from this app's callers. */
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {
    void onBrowse(int state, List<LelinkServiceInfo> services);
}
