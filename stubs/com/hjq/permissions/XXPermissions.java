/* Stand-in for XXPermissions: written from this app's callers, on the framework permission check and request. */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.Arrays;

public class XXPermissions {
    private final Activity activity;
    private String[] permissions = {};

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** The request is made once; denied permissions are reported, not asked again. */
    public XXPermissions constantRequest() {
        // XXPermissions instead asks again for denied permissions until they are granted or denied
        // for good.
        return this;
    }

    public XXPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(OnPermission listener) {
        if (isHasPermission(activity, permissions)) {
            listener.hasPermission(Arrays.asList(permissions), true);
            return;
        }
        PermissionFragment f = new PermissionFragment();
        f.permissions = permissions;
        f.listener = listener;
        activity.getFragmentManager().beginTransaction().add(f, PermissionFragment.TAG).commit();
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
