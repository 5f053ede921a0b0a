/* Stand-in for FileDownloader's FileDownloadLargeFileListener (obfuscated c.h.a.h_2): written from this app's
   callers. The same callbacks as c.h.a.l with long sizes. */
package c.h.a;

public abstract class h_2 extends l {
    protected abstract void b(a_2 task, long soFarBytes, long totalBytes);

    protected abstract void c(a_2 task, long soFarBytes, long totalBytes);

    protected abstract void a(a_2 task, long soFarBytes, long totalBytes);

    @Override
    protected final void b(a_2 task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected final void c(a_2 task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected final void a(a_2 task, int soFarBytes, int totalBytes) {
    }
}
