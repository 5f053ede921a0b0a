/* Stand-in for umeng's UMImage: written from this app's callers. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public final int resId;
    public Bitmap.CompressFormat compressFormat;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
