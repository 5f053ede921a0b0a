/*
 * Thin wrappers that pass info and error messages to android.util.Log and return its result.
 */
package com.veltato;

public class Log {

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
