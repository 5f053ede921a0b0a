/* Stand-in for SmartRefreshLayout's RefreshLayout (obfuscated c.i.a.a.c.j): written from this app's callers. */
package c.i.a.a.c;

import android.view.ViewGroup;

import c.i.a.a.i.d_2;

public interface j {
    ViewGroup getLayout();

    boolean h();

    j a(g_2 header);

    j a(f_2 footer);

    j h(float heightDp);

    j i(float maxDragRate);

    j s(boolean enabled);

    j i(boolean enabled);

    j e(boolean enabled);

    j j(boolean enabled);

    j o(boolean enabled);

    j a(d_2 listener);

    j a(c.i.a.a.i.b_2 listener);

    j e();

    j b();

    j g();
}
