/* Stand-in for androidx DialogFragment: written from this app's callers. */
package androidx.fragment.app;

/**
 * Extends the framework DialogFragment rather than the androidx Fragment.
 */
public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.framework(), tag);
    }
}
