/* Stand-in for androidx FragmentManager (obfuscated b.o.b.h_2): written from this app's callers; wraps the framework one. */
package b.o.b;

import android.app.FragmentManager;

public class h_2 {
    private final FragmentManager manager;

    public h_2(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentManager a() {
        return manager;
    }
}
