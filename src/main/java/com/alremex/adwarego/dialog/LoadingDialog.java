package com.alremex.adwarego.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alremex.adwarego.R;

/**
 * 加载中
 * <p>
 * A spinner with a line of text ("正在上传...", then the progress "N%"). It cannot be cancelled
 * by the user; the caller closes it with dismiss when the work ends.
 */
public class LoadingDialog extends DialogFragment {

    /**
     * dismiss is called from worker threads (upload and frame-loading callbacks), so the
     * fragment work is posted to the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private TextView txt_message;

    public static LoadingDialog newInstance(String message) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyleBottom);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
        txt_message = (TextView) layout.findViewById(R.id.txt_message);
        // Every show starts from the text given to newInstance.
        txt_message.setText(getArguments().getString("message"));
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Replaces the shown text, for example with the upload progress "45%". Call it on the UI
     * thread while the dialog is showing.
     */
    public void setMessage(String message) {
        if (txt_message != null)
            txt_message.setText(message);
    }

    /**
     * Runs on the main thread and allows state loss, since an upload may end while the screen is
     * in the background. Does nothing when the dialog is not showing.
     */
    @Override
    public void dismiss() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getFragmentManager() != null)
                    dismissAllowingStateLoss();
            }
        });
    }
}
