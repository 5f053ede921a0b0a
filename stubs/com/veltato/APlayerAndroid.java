/* Stand-in for the APlayer engine (com.veltato.APlayerAndroid, native SDK 1.2.2.318): written from this app's
   callers. It decodes and draws nothing. Every opened media reports a fixed DURATION of 600000 ms; the position
   runs with SystemClock.uptimeMillis() at the speed of config 104 (percent). open(url) checks only that the media
   is there (http(s): a request answering below 400; else an existing file). States: 0 closed, 1 opening,
   3 paused, 4 playing. onPlayStateChange(new state, old state). Nothing buffers, so OnBufferListener is never
   called. Listeners run on the main thread. */
package com.veltato;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class APlayerAndroid {
    public static final int DURATION = 600000;

    public interface OnOpenCompleteListener {
        void onOpenComplete(boolean isSuccess);
    }

    public interface OnPlayCompleteListener {
        void onPlayComplete(String ret);
    }

    public interface OnBufferListener {
        void onBuffer(int percent);
    }

    public interface OnPlayStateChangeListener {
        void onPlayStateChange(int status, int info);
    }

    public static class StatisticsInfo {
        public String videoCodecName = "h264";
        public String audioCodecName = "aac";
        public int streamType = 0;
        public int playTime;
        public String videoFrameRate = "25";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> config = new HashMap<>();
    private OnOpenCompleteListener openListener;
    private OnPlayCompleteListener completeListener;
    private OnPlayStateChangeListener stateListener;
    private int state;
    private volatile int openId;
    private int position;
    private long since;
    private int speed = 100;
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (getState() == 4 && getPosition() >= DURATION) {
                setState(0);
                if (completeListener != null) {
                    completeListener.onPlayComplete("0x0");
                }
            } else {
                schedule();
            }
        }
    };

    public static String getVersion() {
        return "1.2.2.318";
    }

    public void setView(SurfaceView view) {
    }

    public void setOnOpenCompleteListener(OnOpenCompleteListener l) {
        openListener = l;
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener l) {
        completeListener = l;
    }

    public void setOnBufferListener(OnBufferListener l) {
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener l) {
        stateListener = l;
    }

    public synchronized int getState() {
        return state;
    }

    private void setState(final int now) {
        final int old;
        synchronized (this) {
            old = state;
            state = now;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onPlayStateChange(now, old);
                }
            }
        });
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    private void schedule() {
        main.removeCallbacks(endCheck);
        if (getState() == 4) {
            main.postDelayed(endCheck, ((DURATION - getPosition()) * 100L + speed - 1) / speed);
        }
    }

    public void open(final String url) {
        final int id;
        synchronized (this) {
            id = ++openId;
            position = 0;
        }
        setState(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        ok = conn.getResponseCode() < 400;
                        conn.disconnect();
                    } else {
                        ok = url != null && !url.isEmpty() && new File(url.replaceFirst("^file://", "")).exists();
                    }
                } catch (Exception e) {
                    ok = false;
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != openId || getState() != 1) {
                            return;
                        }
                        setState(success ? 3 : 0);
                        if (openListener != null) {
                            openListener.onOpenComplete(success);
                        }
                    }
                });
            }
        }).start();
    }

    public void play() {
        synchronized (this) {
            if (state != 3) {
                return;
            }
            since = SystemClock.uptimeMillis();
        }
        setState(4);
        schedule();
    }

    public void pause() {
        synchronized (this) {
            if (state != 4) {
                return;
            }
            position = getPosition();
        }
        setState(3);
        schedule();
    }

    public void close() {
        if (getState() == 0) {
            return;
        }
        synchronized (this) {
            openId++;
            position = 0;
        }
        setState(0);
        schedule();
        onMain(new Runnable() {
            @Override
            public void run() {
                if (completeListener != null) {
                    completeListener.onPlayComplete("0x1");
                }
            }
        });
    }

    public void destroy() {
        close();
        main.removeCallbacks(endCheck);
        openListener = null;
        completeListener = null;
        stateListener = null;
    }

    public synchronized int getDuration() {
        return state == 0 || state == 1 ? 0 : DURATION;
    }

    public synchronized int getPosition() {
        if (state != 4) {
            return position;
        }
        return (int) Math.min(DURATION, position + (SystemClock.uptimeMillis() - since) * speed / 100);
    }

    public void setPosition(int ms) {
        synchronized (this) {
            if (state != 3 && state != 4) {
                return;
            }
            position = Math.max(0, Math.min(DURATION, ms));
            since = SystemClock.uptimeMillis();
        }
        schedule();
    }

    public void setConfig(int id, String value) {
        synchronized (this) {
            if (id == 104) {
                position = getPosition();
                since = SystemClock.uptimeMillis();
                speed = Integer.parseInt(value);
            }
            config.put(id, value);
        }
        schedule();
    }

    public synchronized String getConfig(int id) {
        if (id == 203) {
            return "16:9";
        }
        if (id == 31) {
            return String.valueOf(getPosition());
        }
        String value = config.get(id);
        return value == null ? "" : value;
    }

    public StatisticsInfo getStatisticsInfo() {
        StatisticsInfo info = new StatisticsInfo();
        info.playTime = getPosition();
        return info;
    }
}
