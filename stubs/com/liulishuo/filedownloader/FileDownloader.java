/* Stand-in for FileDownloader: written from this app's callers. */
package com.liulishuo.filedownloader;

public class FileDownloader {
    private static final FileDownloader impl = new FileDownloader();

    public static FileDownloader getImpl() {
        return impl;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }
}
