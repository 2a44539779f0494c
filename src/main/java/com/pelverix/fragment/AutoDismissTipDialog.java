/*
 * Shows a short message in a title-less dialog that dismisses itself after a delay. Callers chain
 * setMessage and setDismissDelay before showing it, because onCreateView reads the message and
 * onViewCreated schedules the dismiss with the delay. onStart then removes the background dim.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelverix.R;

public class AutoDismissTipDialog extends DialogFragment {

    /**
     * Defaults to empty, so a dialog shown without setMessage displays blank text.
     */
    private CharSequence message = "";

    private TextView descView;

    /**
     * Defaults to 0, in which case dismiss is posted to run right after the view is laid out.
     */
    private long dismissDelay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SideFromTopDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= LayoutInflater.from(getActivity()).inflate(R.layout.dialog_auto_miss_tip_layout,container,false);
        descView=(TextView)rootView.findViewById(R.id.dialog_auto_miss_desc_tv);
        descView.setText(this.message);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting on the view runs the dismiss on the UI thread after dismissDelay milliseconds.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, this.dismissDelay);
    }

    public AutoDismissTipDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AutoDismissTipDialog setDismissDelay(long dismissDelay) {
        this.dismissDelay = dismissDelay;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window=getDialog().getWindow();
        // The dim is cleared only when the dialog has a window; dimAmount 0 leaves the screen
        // behind at full brightness.
        if (window!=null){
            WindowManager.LayoutParams layoutParams=window.getAttributes();
            layoutParams.dimAmount=0;
            window.setAttributes(layoutParams);
        }
    }
}
