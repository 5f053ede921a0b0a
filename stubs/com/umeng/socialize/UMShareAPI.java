/*
 * Stand-in for umeng's UMShareAPI: written from this app's callers. A local sign-in service, no server:
 * getPlatformInfo answers with the local account of the platform below (the icon url is never fetched here).
 *   QQ:     uid "qq-local-0001", name "QQ用户",   iconurl "http://127.0.0.1/avatar.png"
 *   WEIXIN: uid "wx-local-0001", name "微信用户", iconurl "http://127.0.0.1/avatar.png"
 * Other platforms have no account and answer onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;

    /**
     * Each call builds a new instance, unlike umeng's get, which returns one shared instance.
     */
    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    static Map<String, String> account(SHARE_MEDIA platform) {
        String[] a;
        if (platform == SHARE_MEDIA.QQ) a = new String[]{"qq-local-0001", "QQ用户"};
        else if (platform == SHARE_MEDIA.WEIXIN) a = new String[]{"wx-local-0001", "微信用户"};
        else return null;
        Map<String, String> m = new HashMap<>();
        m.put("uid", a[0]);
        m.put("name", a[1]);
        m.put("iconurl", "http://127.0.0.1/avatar.png");
        return m;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener l) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onStart(platform);
                Map<String, String> m = account(platform);
                if (m == null) l.onError(platform, ACTION_GET_PROFILE, new IllegalArgumentException("no local account for " + platform));
                else l.onComplete(platform, ACTION_GET_PROFILE, m);
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener l) {
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    /** Sign-in answers directly, so no result comes back through the activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
