/* Stand-in for androidx DialogFragment (obfuscated b.o.b.b_2): written from this app's callers. */
package b.o.b;

import android.app.DialogFragment;

public class b_2 extends DialogFragment {

    public void show(h_2 manager, String tag) {
        show(manager.a(), tag);
    }
}
