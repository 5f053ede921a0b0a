/*
 * Merges a list of segment paths into one output file through native code, and reports progress
 * and completion back to Java listeners. The static block loads the native library and calls _init
 * once per class load. The constructor passes the segments and output path to native _setup.
 * Native code calls postEventFromNative with the instance, and that method dispatches each event
 * to the listeners. Callers run start, may call cancel, and must call release before finalization;
 * MuxTask runs this whole sequence on a background thread.
 */
package com.veltato;

import androidx.annotation.Keep;

import java.util.ArrayList;

public class XLMutilSegmentMuxer {
    public static final int MSG_WHAT_PROGRESS = 0x0801;
    public static final int MSG_WHAT_COMPLETE = 0x0802;
    public static final String TAG = "meee" + "XLMutilSegmentMuxer";

    static {
        try {
            System.loadLibrary("aplayer_android_1.2.2.318");
        } catch (Exception e) {
            Log.e(TAG, "loadLibrary fail" + e.toString());
        }
        // _init runs once, when the class is first loaded, after the library load attempt.
        _init();
    }

    public native static void _init();

    // This is accessed by native methods
    @Keep
    public long mNativeContext = 0;
    public ArrayList<String> mSegments = new ArrayList<>();
    public String mOutPath;
    public OnProgressListener mOnProgressListener;
    public OnCompleteListener mOnCompleteListener;

    public XLMutilSegmentMuxer(ArrayList<String> segments, String out) {
        mSegments = segments;
        mOutPath = out;
        // Native setup receives the same list reference that is stored in mSegments.
        _setup(mSegments, out);
    }

    private native void _setup(ArrayList<String> segments, String out);

    public void setOnProgressListener(OnProgressListener l) {
        mOnProgressListener = l;
    }

    public void setOnCompleteListener(OnCompleteListener l) {
        mOnCompleteListener = l;
    }

    public int start() {
        return _start();
    }

    public void cancel() {
        _cancel();
    }

    private native int _start();

    private native void _cancel();

    private native void _release();

    public void release() {
        _release();
        // finalize checks this flag, so skipping release makes the finalizer throw.
        isReleased = true;
    }

    public boolean isReleased;

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (!isReleased)
            throw new Exception("XLMutilSegmentMuxer not released!");
    }

    @Keep
    public static void postEventFromNative(Object thiz, int what,
                                           int arg1, int arg2) {
        XLMutilSegmentMuxer XLMutilSegmentMuxer = (XLMutilSegmentMuxer) thiz;
        // The value of what selects the event. A progress event passes arg2 to onProgress. A
        // completion event maps arg2 to a boolean, so 0 gives false and 1 gives true. Listeners
        // run on whatever thread native code uses to call this method.
        if (what == MSG_WHAT_PROGRESS) {
            if (XLMutilSegmentMuxer.mOnProgressListener != null) {
                XLMutilSegmentMuxer.mOnProgressListener.onProgress(arg2);
            }
            Log.e(TAG, "java progress = " + arg1);
        } else if (what == MSG_WHAT_COMPLETE) {
            if (XLMutilSegmentMuxer.mOnCompleteListener != null) {
                XLMutilSegmentMuxer.mOnCompleteListener.onComplete(arg2 != 0 ? true : false);
            }
            Log.e(TAG, "java complete =" + arg1);
        }
    }

    /**
     * Builds one muxer on a new thread, attaches the listeners, calls start and then releases the
     * muxer under the task's lock.
     */
    public static class MuxTask {
        public ArrayList<String> mSegments;
        public String mOutPath;
        public OnProgressListener mOnProgressListener;
        public XLMutilSegmentMuxer.OnCompleteListener mOnCompleteListener;
        public volatile XLMutilSegmentMuxer muxer;
        public volatile boolean mProcessEnd;

        public MuxTask(ArrayList<String> segments, String out, OnProgressListener progressListener, OnCompleteListener completeListener) {
            mSegments = segments;
            mOutPath = out;
            mOnProgressListener = progressListener;
            mOnCompleteListener = completeListener;
            // If the list is null or empty, or the path is null, no thread starts, so muxer stays
            // null and cancel does nothing.
            if (mSegments != null && mOutPath != null && !mSegments.isEmpty()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        muxer = new XLMutilSegmentMuxer(mSegments, mOutPath);
                        muxer.setOnProgressListener(mOnProgressListener);
                        muxer.setOnCompleteListener(mOnCompleteListener);
                        mProcessEnd = false;
                        muxer.start();
                        // Set and released under the lock cancel() takes, so cancel() cannot reach
                        // a muxer that is finished or being released.
                        synchronized (MuxTask.this) {
                            mProcessEnd = true;
                            muxer.release();
                        }
                    }
                }).start();
            }
        }

        /**
         * Takes the same lock as the release block, so cancel is skipped once mProcessEnd is true.
         * Before the thread assigns muxer, it is null and cancel has no effect.
         */
        public synchronized void cancel() {
            if (muxer != null) {
                if (!mProcessEnd) {
                    muxer.cancel();
                }
            }
        }
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public interface OnCompleteListener {
        void onComplete(boolean iscomplete);
    }
}
