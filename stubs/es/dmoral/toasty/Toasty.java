/* Stand-in for Toasty: written from this app's callers. custom(...) is a toast with icon and tinted background. */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    public static Toast custom(Context context, String msg, int iconRes, int tintColor, int duration, boolean withIcon, boolean shouldTint) {
        Toast toast = Toast.makeText(context, msg, duration);
        LinearLayout v = new LinearLayout(context);
        int p = (int) (12 * context.getResources().getDisplayMetrics().density);
        v.setPadding(p, p / 2, p, p / 2);
        v.setGravity(Gravity.CENTER_VERTICAL);
        if (withIcon) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(2 * p, 2 * p);
            lp.rightMargin = p / 2;
            v.addView(icon, lp);
        }
        TextView text = new TextView(context);
        text.setText(msg);
        v.addView(text);
        // When untinted, the toast gets no background at all here, whereas the library falls back
        // to its default toast frame.
        if (shouldTint) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(tintColor);
            bg.setCornerRadius(p);
            v.setBackground(bg);
            text.setTextColor(Color.WHITE);
        }
        toast.setView(v);
        return toast;
    }
}
