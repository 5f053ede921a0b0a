/*
 * Null-tolerant show and dismiss helpers. Each one acts only when the dialog's showing state would
 * change, so calling it again does nothing.
 */
package app.util;

import android.app.Dialog;

public class DialogUtils {

    public static void show(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
