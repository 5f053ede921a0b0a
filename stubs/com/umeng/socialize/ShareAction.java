/* Stand-in for umeng's ShareAction: written from this app's callers. There is no platform app here: share() hands the web page
   to the system share intent and reports success. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import c.l.e.c.d_2;
import c.l.e.f.g_2;

public class ShareAction {
    public final Activity activity;
    public d_2 platform;
    public UMShareListener listener;
    public g_2 media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(d_2 platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(g_2 media) {
        this.media = media;
        return this;
    }

    public void share() {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, media.title)
                .putExtra(Intent.EXTRA_TEXT, media.title + " " + media.description + " " + media.url));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onResult(platform);
            }
        });
    }
}
