/*
 * Shows a centered, scale-animated dialog with a title and a collect button; the button runs an
 * optional caller listener and then dismisses the dialog. The title and listener are fields set
 * through chained setters. initViews reads the title once, when the views are built.
 */
package com.pelverix.fragment;

import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.widget.BaseDialog;

public class GroupWelfareDialog extends BaseDialog {

    TextView titleText;
    TextView scheduleText;
    Button collectButton;
    ImageView receiveIcon;

    /**
     * Shows the dialog immediately and returns it for chaining setTitle and
     * setConfirmClickListener. The title is read in initViews, so it must be set before the views
     * exist; the listener is read only at click time.
     */
    public static GroupWelfareDialog newInstance(FragmentManager manager){
        GroupWelfareDialog dialog = new GroupWelfareDialog();
        dialog.showDialog(manager);
        return dialog;
    }

    String title;

    View.OnClickListener confirmClickListener;


    public GroupWelfareDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void initViews(View view) {

        titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(title);

        scheduleText = (TextView) view.findViewById(R.id.schedule);

        collectButton = (Button) view.findViewById(R.id.collect_receive);
        receiveIcon = (ImageView) view.findViewById(R.id.receive_schedule);


        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and the button then only dismisses; otherwise the
                // listener runs before dismiss.
                if(confirmClickListener != null){
                    confirmClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public GroupWelfareDialog setConfirmClickListener(View.OnClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_group_welfare;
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
    public int getAnimationStyle() {
        return R.style.ScaleUpDialog;
    }

    @Override
    public String getDialogTag() {
        return "GroupWelfareDialog";
    }

    @Override
    public float getDimAmount() {
        // Dims the background by 70 percent, as the no-exit dialog does.
        return 0.7f;
    }
}
