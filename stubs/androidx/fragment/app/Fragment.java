/* Stand-in for androidx.fragment.app.Fragment: written from this app's callers; the framework Fragment does the work. */
package androidx.fragment.app;

/**
 * Extends the framework Fragment; androidx's Fragment does not.
 */
public class Fragment extends android.app.Fragment {
}
