/*
 * Shows the dialog_image_big layout in a dialog with no title bar; the feature is requested in
 * onCreateView, before the dialog's content view is attached.
 */
package com.misavio.bfsy.fmt;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.misavio.bfsy.R;

public class WKDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_image_big, container);
    }
}
