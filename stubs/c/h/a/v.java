/* Stand-in for FileDownloader (obfuscated c.h.a.v): written from this app's callers. */
package c.h.a;

public class v {
    private static final v impl = new v();

    public static v m() {
        return impl;
    }

    public a_2 a(String url) {
        return new a_2(url);
    }
}
