/* Stand-in for the Lelink cast SDK's ILelinkServiceManager: written from this app's callers. */
package com.hpplay.sdk.source.browse.api;

public interface ILelinkServiceManager {
    void setOnBrowseListener(IBrowseListener listener);

    void browse(int type);
}
