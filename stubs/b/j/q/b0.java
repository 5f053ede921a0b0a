/* Stand-in for androidx ScrollingView (obfuscated b.j.q.b0): written from this app's callers (instanceof only). */
package b.j.q;

public interface b0 {
}
