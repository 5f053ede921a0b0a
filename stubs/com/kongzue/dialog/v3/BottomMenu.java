/* Stand-in for Kongzue DialogV3's BottomMenu: written from this app's callers, on android.app.AlertDialog. */
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class BottomMenu extends BaseDialog {
    private TextView title;

    public static BottomMenu show(Activity activity, final String[] items, final OnMenuItemClickListener l) {
        BottomMenu m = new BottomMenu();
        m.title = new TextView(activity);
        int p = (int) (20 * activity.getResources().getDisplayMetrics().density);
        m.title.setPadding(p, p, p, 0);
        m.title.setTextSize(18);
        m.title.setVisibility(View.GONE);
        // No cancel button is added; Kongzue's BottomMenu shows one under the items.
        m.dialog = new AlertDialog.Builder(activity).setCustomTitle(m.title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int i) {
                l.onClick(items[i], i);
            }
        }).create();
        m.dialog.getWindow().setGravity(Gravity.BOTTOM);
        m.dialog.show();
        return m;
    }

    public BottomMenu setTitle(String text) {
        dialog.setTitle(text);
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }
}
