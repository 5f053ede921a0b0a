/* Stand-in for androidx FragmentManager: written from this app's callers; wraps the framework one. */
package androidx.fragment.app;

/**
 * Has no beginTransaction of its own; callers reach the framework manager through framework().
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public android.app.FragmentManager framework() {
        return manager;
    }
}
