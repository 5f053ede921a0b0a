/* Stand-in for androidx AlertDialog (obfuscated b.c.b.d_2): written from this app's callers. */
package b.c.b;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class d_2 extends AlertDialog {

    public d_2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void b(View view) {
        setView(view);
    }

    public void a(int which, CharSequence text, OnClickListener listener) {
        setButton(which, text, listener);
    }

    public Button b(int which) {
        return getButton(which);
    }
}
