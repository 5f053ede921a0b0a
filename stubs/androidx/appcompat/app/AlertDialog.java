/* Stand-in for androidx AlertDialog: written from this app's callers; setView, setButton and getButton are the
   framework dialog's. */
package androidx.appcompat.app;

import android.content.Context;

/**
 * Extends the framework AlertDialog; the androidx AlertDialog extends AppCompatDialog instead.
 */
public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
