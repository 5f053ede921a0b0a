/* Stand-in for Kongzue DialogV3's MessageDialog: written from this app's callers, on android.app.AlertDialog. */
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog implements View.OnClickListener {
    private OnDialogButtonClickListener ok, cancel;

    public static MessageDialog show(Activity activity, String title, String msg, String okText) {
        return show(activity, title, msg, okText, null);
    }

    public static MessageDialog show(Activity activity, String title, String msg, String okText, String cancelText) {
        MessageDialog m = new MessageDialog();
        AlertDialog d = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, null).setNegativeButton(cancelText, null).show();
        m.dialog = d;
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(m);
        d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(m);
        return m;
    }

    @Override
    public void onClick(View v) {
        OnDialogButtonClickListener l = v == ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) ? ok : cancel;
        if (l == null || !l.onClick(this, v)) dialog.dismiss();
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener l) {
        ok = l;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener l) {
        cancel = l;
        return this;
    }

    /** The framework dialog lays out its own buttons; the orientation is not applied. */
    public MessageDialog setButtonOrientation(int orientation) {
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }
}
