/* Stand-in for androidx NestedScrollingChild (obfuscated b.j.q.r): written from this app's callers (instanceof only). */
package b.j.q;

public interface r {
}
