/* Stand-in for SmartRefreshLayout's RefreshHeader (obfuscated c.i.a.a.c.g_2): written from this app's callers. */
package c.i.a.a.c;

public interface g_2 extends h {
}
