/*
 * Centered, non-cancellable dialog fragment that shows the message given to its constructor, set
 * on the label when the view is created.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torvabex.kdziyuan.R;

public class LoadingDialog extends DialogFragment {

    public String message;
    public View rootView;
    public TextView messageView;
    public Context context;
    /**
     * Used by the framework when it recreates the dialog.
     */
    public LoadingDialog() {
    }

    public LoadingDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_loading, container, false);
        messageView = rootView.findViewById(R.id.item_loading_tv);
        // With the no-argument constructor message is null, and TextView shows null as empty text.
        messageView.setText(message);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            Dialog dialog = getDialog();
            // Neither back press nor an outside touch closes it, so the caller must dismiss it
            // when the work ends.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams params = window.getAttributes();
            // Centered at content size in both directions; the transparent background leaves only
            // the layout's own drawing visible.
            params.gravity = Gravity.CENTER;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.windowAnimations = R.style.BottomDialogAnimation;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

    }
}
