/* Stand-in for SmartRefreshLayout's RefreshKernel (obfuscated c.i.a.a.c.i): written from this app's callers.
   A header reports a state of its own (TwoLevelHeader: ReleaseToTwoLevel) through it while being dragged. */
package c.i.a.a.c;

import c.i.a.a.d.b_2;

public interface i {
    void a(b_2 state);
}
