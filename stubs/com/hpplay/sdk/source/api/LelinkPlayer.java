/* Stand-in for the Lelink cast SDK's LelinkPlayer: written from this app's callers. connect(device) marks the
   device connected and reports onConnect(device, 1); start() puts the data source url on the connected device
   (LelinkServiceInfo.getPlayingUrl()) and reports onStart(), or onError(210010, 0) when no device is connected.
   Callbacks come on the main looper. */
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class LelinkPlayer {
    private static LelinkServiceInfo device;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playerListener;
    private LelinkPlayerInfo source;

    public LelinkPlayer(Context context) {
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setPlayerListener(ILelinkPlayerListener listener) {
        playerListener = listener;
    }

    public void setDataSource(LelinkPlayerInfo info) {
        source = info;
    }

    public void connect(final LelinkServiceInfo info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (device != null) {
                    device.connected = false;
                }
                device = info;
                info.connected = true;
                if (connectListener != null) {
                    connectListener.onConnect(info, 1);
                }
            }
        });
    }

    public void start() {
        final LelinkPlayerInfo info = source;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (device == null || !device.connected || info == null) {
                    if (playerListener != null) {
                        playerListener.onError(210010, 0);
                    }
                    return;
                }
                device.playingUrl = info.url;
                if (playerListener != null) {
                    playerListener.onStart();
                }
            }
        });
    }
}
