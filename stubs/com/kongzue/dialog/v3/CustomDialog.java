/* Stand-in for Kongzue DialogV3's CustomDialog: written from this app's callers, on android.app.Dialog. */
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {
    public enum ALIGN { DEFAULT }

    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private Activity activity;
    private int layoutRes;
    private OnBindView onBindView;

    public static CustomDialog build(Activity activity, int layoutRes, OnBindView onBindView) {
        CustomDialog c = new CustomDialog();
        c.activity = activity;
        c.layoutRes = layoutRes;
        c.onBindView = onBindView;
        return c;
    }

    /** DEFAULT is the framework dialog's centred position. */
    public CustomDialog setAlign(ALIGN align) {
        return this;
    }

    public CustomDialog show() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(activity).inflate(layoutRes, null);
        dialog.setContentView(v);
        if (onBindView != null) onBindView.onBind(this, v);
        dialog.show();
        return this;
    }
}
