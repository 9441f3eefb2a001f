package com.zalvitec.android.sdk.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A cancelable loading dialog; its tag is its message. When the user cancels it, an activity
 * that is a LoadingDialogListener is told.
 */
public class LoadingDialogFragment extends DialogFragment {

    public interface LoadingDialogListener {
        void onCancel();
    }

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getTag());
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof LoadingDialogListener) {
            ((LoadingDialogListener) getActivity()).onCancel();
        }
    }
}
