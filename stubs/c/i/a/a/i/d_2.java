/* Stand-in for SmartRefreshLayout's OnRefreshListener (obfuscated c.i.a.a.i.d_2): written from this app's callers. */
package c.i.a.a.i;

import c.i.a.a.c.j;

public interface d_2 {
    void a(j layout);
}
