/* Stand-in for FileDownloader's FileDownloadListener: written from this app's callers. */
package com.liulishuo.filedownloader;

/**
 * Unlike FileDownloader's own class, this stub has none of the optional overridable hooks such as
 * started or connected.
 */
public abstract class FileDownloadListener {
    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void completed(BaseDownloadTask task);

    protected abstract void error(BaseDownloadTask task, Throwable e);

    protected abstract void warn(BaseDownloadTask task);
}
