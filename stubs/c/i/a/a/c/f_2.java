/* Stand-in for SmartRefreshLayout's RefreshFooter (obfuscated c.i.a.a.c.f_2): written from this app's callers. */
package c.i.a.a.c;

public interface f_2 extends h {
    boolean a(boolean noMoreData);
}
