/* Stand-in for androidx NestedScrollingParent (obfuscated b.j.q.v): written from this app's callers (instanceof only). */
package b.j.q;

public interface v {
}
