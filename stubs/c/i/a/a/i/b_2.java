/* Stand-in for SmartRefreshLayout's OnLoadMoreListener (obfuscated c.i.a.a.i.b_2): written from this app's callers. */
package c.i.a.a.i;

import c.i.a.a.c.j;

public interface b_2 {
    void b(j layout);
}
