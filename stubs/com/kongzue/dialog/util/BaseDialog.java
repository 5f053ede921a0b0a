/* Stand-in for Kongzue DialogV3's BaseDialog: written from this app's callers. Holds the framework dialog shown. */
package com.kongzue.dialog.util;

import android.app.Dialog;

public abstract class BaseDialog {
    public Dialog dialog;

    public void doDismiss() {
        dialog.dismiss();
    }
}
