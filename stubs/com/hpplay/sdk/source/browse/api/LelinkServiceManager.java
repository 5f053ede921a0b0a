/* Stand-in for the Lelink cast SDK's LelinkServiceManager: written from this app's callers.
   There is no network discovery: browse() reports (state 1, on the main looper) only the devices a run or a test
   has added with the static addDevice(LelinkServiceInfo); none otherwise. clearDevices() forgets them. */
package com.hpplay.sdk.source.browse.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LelinkServiceManager implements ILelinkServiceManager {
    private static final List<LelinkServiceInfo> devices = new ArrayList<>();
    private IBrowseListener listener;

    public static ILelinkServiceManager getInstance(Context context) {
        // Returns a new manager on every call, so a browse listener set on one is not seen through
        // another; the SDK's getInstance hands out one shared manager.
        return new LelinkServiceManager();
    }

    public static synchronized void addDevice(LelinkServiceInfo info) {
        devices.add(info);
    }

    public static synchronized void clearDevices() {
        devices.clear();
    }

    @Override
    public void setOnBrowseListener(IBrowseListener listener) {
        this.listener = listener;
    }

    @Override
    public void browse(int type) {
        final List<LelinkServiceInfo> found;
        synchronized (LelinkServiceManager.class) {
            found = new ArrayList<>(devices);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBrowse(1, found);
                }
            }
        });
    }
}
