/* Stand-in for umeng's UMImage (obfuscated c.l.e.f.d_2): written from this app's callers. */
package c.l.e.f;

import android.content.Context;
import android.graphics.Bitmap;

public class d_2 {
    public final int resId;
    /** compressFormat */
    public Bitmap.CompressFormat k_3;

    public d_2(Context context, int resId) {
        this.resId = resId;
    }
}
