/* Stand-in for FileDownloader's BaseDownloadTask: written from this app's callers.
   start() downloads the url over HTTP to the path on a background thread; the listener hears on the main thread. */
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class BaseDownloadTask {
    private static final Set<String> running = new HashSet<>();

    private final String url;
    private String path;
    private FileDownloadListener listener;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public int start() {
        final String key = url + "\n" + path;
        final int id = key.hashCode();
        synchronized (running) {
            if (!running.add(key)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.warn(BaseDownloadTask.this);
                    }
                });
                return id;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (conn.getResponseCode() >= 400) {
                            throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
                        }
                        long total = conn.getContentLengthLong();
                        report(0, 0, total);
                        file.getParentFile().mkdirs();
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buf = new byte[8192];
                            long soFar = 0;
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                soFar += n;
                                // Reports after every buffer read, at most 8 KB apart;
                                // FileDownloader limits progress callbacks to a set number per
                                // download, through setCallbackProgressTimes.
                                report(1, soFar, total);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    // Goes straight to completed; FileDownloader also calls connected once the
                    // connection opens and blockComplete before completed.
                    finish(key, null);
                } catch (final Exception e) {
                    // Deletes the partly written file, so a later start begins again from zero;
                    // FileDownloader keeps a temp file and resumes from it.
                    file.delete();
                    finish(key, e);
                }
            }
        }).start();
        return id;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void report(final int kind, final long soFar, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof FileDownloadLargeFileListener) {
                    FileDownloadLargeFileListener large = (FileDownloadLargeFileListener) listener;
                    if (kind == 0) {
                        large.pending(BaseDownloadTask.this, soFar, total);
                    } else {
                        large.progress(BaseDownloadTask.this, soFar, total);
                    }
                } else if (kind == 0) {
                    listener.pending(BaseDownloadTask.this, (int) soFar, (int) total);
                } else {
                    listener.progress(BaseDownloadTask.this, (int) soFar, (int) total);
                }
            }
        });
    }

    private void finish(String key, final Exception e) {
        synchronized (running) {
            running.remove(key);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    listener.completed(BaseDownloadTask.this);
                } else {
                    listener.error(BaseDownloadTask.this, e);
                }
            }
        });
    }
}
