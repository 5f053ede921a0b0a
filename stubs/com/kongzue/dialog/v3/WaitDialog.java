/* Stand-in for Kongzue DialogV3's WaitDialog: written from this app's callers, on android.app.ProgressDialog. */
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.ProgressDialog;

import com.kongzue.dialog.util.BaseDialog;

public class WaitDialog extends BaseDialog {
    static WaitDialog current;

    public static WaitDialog show(Activity activity, String msg) {
        TipDialog.dismiss();
        ProgressDialog p = new ProgressDialog(activity);
        p.setMessage(msg);
        p.show();
        WaitDialog w = new WaitDialog();
        w.dialog = p;
        current = w;
        return w;
    }

    public WaitDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }
}
