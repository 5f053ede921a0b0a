/* Stand-in for androidx ScrollingView: written from this app's callers (instanceof only). */
package androidx.core.view;

/**
 * Empty, unlike the androidx interface, which declares the compute-scroll methods.
 */
public interface ScrollingView {
}
