/* Stand-in for FileDownloader's FileDownloadListener (obfuscated c.h.a.l): written from this app's callers.
   b(task, so far, total) pending, c(...) progress, a(...) paused, b(task) completed, a(task, e) error, d(task) warn. */
package c.h.a;

public abstract class l {
    protected abstract void b(a_2 task, int soFarBytes, int totalBytes);

    protected abstract void c(a_2 task, int soFarBytes, int totalBytes);

    protected abstract void a(a_2 task, int soFarBytes, int totalBytes);

    protected abstract void b(a_2 task);

    protected abstract void a(a_2 task, Throwable e);

    protected abstract void d(a_2 task);
}
