/* Stand-in for SmartRefreshLayout's SpinnerStyle (obfuscated c.i.a.a.d.c_2): written from this app's callers. */
package c.i.a.a.d;

public enum c_2 {
    a, b, c, d, e
}
