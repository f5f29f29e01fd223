/*
 * Supplies an indeterminate ProgressDialog with a fixed "Loading..." message as a DialogFragment's
 * dialog.
 */
package evnorio.glitchphotovideoeffect.ratiocrop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate progress shown while the crop is cut and saved.
 */
public class Daksh_ProgressDialogFragment extends DialogFragment
{
    public static Daksh_ProgressDialogFragment getInstance()
    {
        Daksh_ProgressDialogFragment fragment = new Daksh_ProgressDialogFragment();
        // The arguments bundle is empty and is attached so the fragment is always created with
        // one.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage("Loading...");
        return dialog;
    }
}
