/*
 * Collects an invitation code, submits it through UserDetailTask and reacts to the InviteReward it
 * returns. bindViews wires the input, the claim button and the close view, and logs a view event.
 * A click trims the text, rejects empty input in submit, then receiveReward locks the controls
 * while the task runs. On a status of 200 a ReceiveChangeDialog shows the amount, this dialog
 * closes and the listener is told; any other outcome shows a toast. onFinally unlocks the controls
 * whatever the result.
 */
package com.pelverix.widget;

import app.stat.PageKey;
import app.stat.StatRecord;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.pelverix.R;
import com.pelverix.model.InviteReward;
import com.pelverix.task.UserDetailTask;
import com.pelverix.util.CollectionUtils;
import com.pelverix.util.TouchAreaUtil;

import kit.DensityUtil;

import app.stat.StatAction;
import analytics.AdStatHelper;

public class FillInvitationCodeDialog extends BaseDialog
{

    private EditText        inputCodeEdt;
    private Button          receiveButton;
    private ProgressBar progressBar;
    /**
     * Optional callback set by setSuccessListener; it is checked for null before use, so the
     * dialog works without one.
     */
    private ReceiveSuccessListener  successListener;

    public interface ReceiveSuccessListener
    {
        void onReceiveSuccess();
    }

    /**
     * The dialog keeps the manager and is shown by the caller after its listener is set.
     */
    public static FillInvitationCodeDialog create(FragmentManager manager)
    {
        FillInvitationCodeDialog activityDialog = new FillInvitationCodeDialog();
        activityDialog.setFragmentManager(manager);
        return activityDialog;
    }

    /**
     * Returns this so create(...).setSuccessListener(...) can chain before the caller shows the
     * dialog.
     */
    public FillInvitationCodeDialog setSuccessListener(ReceiveSuccessListener successListener)
    {
        this.successListener = successListener;
        return this;
    }

    @Override
    public void bindViews(View view)
    {
        inputCodeEdt = (EditText) view.findViewById(R.id.dialog_input_invite_code_edt);
        receiveButton = (Button) view.findViewById(R.id.dialog_receive_reward_btn);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Focus is requested as the views are bound so the input field is active when the dialog
        // opens.
        inputCodeEdt.setFocusable(true);
        inputCodeEdt.setFocusableInTouchMode(true);
        inputCodeEdt.requestFocus();
        receiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //点击邀请码奖励领取
                AdStatHelper.addToDB(buildEvent(StatAction.click,"邀请码奖励领取_button"));
                String inviteCode = inputCodeEdt.getText().toString().trim();
                submit(inviteCode);
            }
        });
        // Only afterTextChanged does anything: the button is enabled for any non-empty text,
        // including spaces, which submit later trims to an empty code.
        inputCodeEdt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                receiveButton.setEnabled(editable.length() > 0);
            }
        });
        View closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        // Enlarges the close view's tap area by 10dp, converted to pixels for the current screen
        // density.
        TouchAreaUtil.expandTouchArea(closeView, DensityUtil.dip2px(getContext(), 10.0f));
        //邀请码奖励领取
        AdStatHelper.addToDB(buildEvent(StatAction.view,"邀请码奖励领取"));
    }

    private void submit(String inviteCode)
    {
        // Catches the case the button allows: text "  " passes the length check but trims to "",
        // so a prompt toast is shown and no request is made.
        if (!CollectionUtils.isNotEmpty(inviteCode))
        {
            showToast("请输入邀请码");
            return;
        }
        receiveReward(inviteCode);
    }

    private void receiveReward(String inviteCode)
    {
        // The button and input are disabled and the progress bar shown so a second claim can't
        // start while one is pending; onFinally reverses all three.
        progressBar.setVisibility(View.VISIBLE);
        receiveButton.setEnabled(false);
        inputCodeEdt.setEnabled(false);
        new UserDetailTask(getActivity(), inviteCode)
        {
            @Override
            protected void onSuccess(Object o) throws Exception
            {
                // The task's result arrives as Object and is cast to InviteReward, so the task
                // must deliver that type.
                handleReward((InviteReward) o);
            }

            protected void handleReward(InviteReward t) throws Exception
            {
                super.onSuccess(t);
                InviteReward.RewardResult result = t.getResult();
                String tips = "领取失败";
                boolean hasReward = false;
                // The generic failure text stays when result is null; a non-null result replaces
                // it with the server message. For example, status 200 gives the success text and
                // hasReward true, while status 400 gives a toast of result.getMessage().
                if (result != null)
                {
                    tips = result.getMessage();
                    int status = result.getStatus();
                    if (status == 200) {
                        tips = "领取成功";
                        hasReward = true;
                    }
                }
                if (hasReward)
                {
                    double money = t.getMoney();
                    FragmentActivity activity = FillInvitationCodeDialog.this.getActivity();
                    // The follow-up dialog needs the activity's fragment manager, so with no
                    // activity nothing is shown and this dialog is not dismissed, yet the listener
                    // below still runs.
                    if (activity != null)
                    {
                        ReceiveChangeDialog.show(activity.getSupportFragmentManager())
                                .setMoney(money)
                                .display();
                        dismiss();
                    }
                    if (successListener != null)
                    {
                        successListener.onReceiveSuccess();
                    }
                }
                else
                {
                    showToast(tips);
                }
            }

            // Any exception from the task shows the same generic failure toast, after the base
            // handling runs.
            @Override
            protected void onException(Exception e) throws RuntimeException
            {
                super.onException(e);
                showToast("领取失败");
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                progressBar.setVisibility(View.INVISIBLE);
                receiveButton.setEnabled(true);
                inputCodeEdt.setEnabled(true);
            }
        }.execute();

    }

    /**
     * Every event is filed under the same PageKey page; only the action and target text differ
     * between the view and click records.
     */
    public StatRecord buildEvent(StatAction action, String trace)
    {
        StatRecord eventRecord = StatRecord.getNewInstance();
        eventRecord.setPage(PageKey.xin_ren_hong_bao.name());
        eventRecord.setTarget(trace);
        eventRecord.setAction(action.name());
        return eventRecord;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.dialog_fill_invitation_code;
    }

    @Override
    public int getGravity()
    {
        return Gravity.CENTER;
    }

    @Override
    public String getDialogName()
    {
        return "FillInvitationCodeDialog";
    }

    @Override
    public float getDimAmount()
    {
        // Dims the screen behind the dialog to 30 percent.
        return 0.3f;
    }

    @Override
    public int getHeight()
    {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth()
    {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
