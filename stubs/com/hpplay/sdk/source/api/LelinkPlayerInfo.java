/* Stand-in for the Lelink cast SDK's LelinkPlayerInfo: written from this app's callers. */
package com.hpplay.sdk.source.api;

public class LelinkPlayerInfo {
    int type;
    String url;

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
