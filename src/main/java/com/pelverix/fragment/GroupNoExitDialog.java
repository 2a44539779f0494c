/*
 * Shows a centered, dimmed dialog with a message; its confirm button closes both the dialog and
 * the hosting activity, and tapping outside does not dismiss it.
 */
package com.pelverix.fragment;

import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.widget.BaseDialog;

public class GroupNoExitDialog extends BaseDialog {

    Button confirmButton;
    TextView contentView;
    String content;

    /**
     * Shows the dialog at once and returns it so setContent can be chained; the text is read only
     * in initViews, so setContent must be called before the views are built.
     */
    public static GroupNoExitDialog newInstance(FragmentManager fragmentManager){
        GroupNoExitDialog dialog = new GroupNoExitDialog();
        dialog.showDialog(fragmentManager);
        return dialog;
    }

    @Override
    public void initViews(View view) {
        contentView = (TextView) view.findViewById(R.id.content);
        contentView.setText(content);

        confirmButton = (Button) view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // getActivity can be null once the dialog is detached, so it is checked before
                // finishing.
                if (getActivity() != null) {
                    getActivity().finish();
                }

            }
        });
    }

    public GroupNoExitDialog setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_group_not_exit;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public String getDialogTag() {
        return "GroupNoExitDialog";
    }

    @Override
    public float getDimAmount() {
        // Dims the screen behind the dialog by 70 percent.
        return 0.7f;
    }

    @Override
    public boolean isCancelableOnTouchOutside() {
        return false;
    }
}
