/* Stand-in for umeng's UMWeb (obfuscated c.l.e.f.g_2): written from this app's callers. */
package c.l.e.f;

public class g_2 {
    public final String url;
    public String title, description;
    public d_2 thumb;

    public g_2(String url) {
        this.url = url;
    }

    /** setTitle */
    public void b(String title) {
        this.title = title;
    }

    /** setThumb */
    public void a(d_2 thumb) {
        this.thumb = thumb;
    }

    /** setDescription */
    public void a(String description) {
        this.description = description;
    }
}
