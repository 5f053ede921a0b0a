/* Stand-in for the Lelink cast SDK's LelinkServiceInfo (a cast device): written from this app's callers.
   connected is set by LelinkPlayer.connect, playingUrl by LelinkPlayer.start. */
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
    private final String name;
    private final String ip;
    public boolean connected;
    public String playingUrl;

    public LelinkServiceInfo(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public boolean isOnLine() {
        // Always true here; the SDK reports whether the device is actually online.
        return true;
    }

    public boolean isConnect() {
        return connected;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }
}
