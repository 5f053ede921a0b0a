/* Stand-in for Kongzue DialogV3's TipDialog: written from this app's callers; dismiss() closes the open WaitDialog. */
package com.kongzue.dialog.v3;

public class TipDialog {
    public static void dismiss() {
        WaitDialog w = WaitDialog.current;
        WaitDialog.current = null;
        if (w != null) w.doDismiss();
    }
}
