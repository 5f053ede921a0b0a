/* Stand-in for androidx NestedScrollingParent: written from this app's callers (instanceof only). */
package androidx.core.view;

/**
 * Empty, unlike the androidx interface, which declares the nested-scrolling methods.
 */
public interface NestedScrollingParent {
}
