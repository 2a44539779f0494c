/*
 * Lets the user name a new reading circle and then creates it from the member ids and names passed
 * in the launching intent. Typing in the name field shows or hides a clear icon and enables or
 * dims the action-bar create button built in onActionBarCreate. Pressing that button runs
 * createCircle, whose task returns an IdResult. The members are then invited through IMHelper, and
 * whether or not that succeeds, openChat starts the group chat and finishes this screen along with
 * every activity held in ReadingCircleCreateActivity.activities.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.ActionBarConfig.ActionBarItem;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.im.ChatActivity;
import com.pelverix.im.ConversationCategory;
import com.pelverix.im.IMHelper;
import com.pelverix.task.ListQueryTask;
import com.pelverix.util.KeyBoardManager;

import java.util.ArrayList;
import java.util.List;

import kit.DensityUtil;

import roboguice.inject.InjectView;

import app.response.IdResult;

public class ReadingCircleNameSetting extends SupperActivity {

    /**
     * Parallel lists read from the intent in onCreate: the ids go to the creation task and the
     * names go to the member invitation.
     */
    List<String> memberIds, memberNames;

    @InjectView(R.id.et_reading_cycle_name)
    EditText nameEdit;
    @InjectView(R.id.iv_clear)
    ImageView clearButton;
    /**
     * Not injected: it is created in onActionBarCreate, and afterTextChanged uses it, so it must
     * be set before the user types.
     */
    TextView createButton;

    /**
     * The casts require callers to pass ArrayList instances, because any other List implementation
     * throws ClassCastException here.
     */
    public static Intent newIntent(Context context, List<String> memberIds, List<String> memberNames) {
        Intent intent = new Intent(context, ReadingCircleNameSetting.class);
        intent.putStringArrayListExtra("list", (ArrayList<String>) memberIds);
        intent.putStringArrayListExtra("listname", (ArrayList<String>) memberNames);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_reading_cycle_name_setting;
    }

    @Override
    protected boolean needTj() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match the ones written by newIntent, and a missing extra yields null.
        memberIds = getIntent().getStringArrayListExtra("list");
        memberNames = getIntent().getStringArrayListExtra("listname");

        // setMaxEms limits the field's width in ems, not the number of characters; the
        // 10-character limit is checked in onActionBarClick.
        nameEdit.setMaxEms(10);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text counts as empty, so "   " hides the clear icon and disables
                // creation.
                if (editable.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    createButton.setEnabled(true);
                    createButton.setAlpha(1f);
                } else {
                    clearButton.setVisibility(View.GONE);
                    createButton.setEnabled(false);
                    // An alpha of 0.8 is the disabled look, matching the initial state set in
                    // onActionBarCreate.
                    createButton.setAlpha(0.8f);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });

        // Requests the soft keyboard for the name field after a 200 ms delay instead of
        // synchronously inside onCreate.
        nameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyBoardManager.getInstance(ReadingCircleNameSetting.this).showSoftInput(nameEdit);
            }
        }, 200);

    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        ActionBarConfig abf = new ActionBarConfig("设置昵称");

        // The button starts disabled at 0.8 alpha until the field holds non-blank text. Its 48x22
        // dp size and 15 dp right margin are converted to pixels through DensityUtil.
        createButton = getTopTextView("创建", 14);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 48), DensityUtil.dip2px(this, 22));
        lp.setMargins(0, 0, DensityUtil.dip2px(this, 15), 0);

        createButton.setLayoutParams(lp);
        createButton.setBackgroundResource(R.drawable.sl_cycle_member_comform_bg);
        createButton.setTextColor(getResources().getColorStateList(R.color.skin_item_tab_img_sel_col));
        createButton.setTag("");
        createButton.setEnabled(false);
        ActionBarItem item = new ActionBarItem(createButton);
        createButton.setAlpha(0.8f);
        item.setClickable(true);


        List<ActionBarItem> items = new ArrayList<>();
        items.add(item);
        abf.setItems(items);

        return abf;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        KeyBoardManager.getInstance(this).hideSoftInputFromAct(this);
        // Only the upper bound is checked here, on the trimmed text, so "  abc  " counts as 3. The
        // lower bound comes from the button staying disabled while the field is blank.
        if (nameEdit.getText().toString().trim().length() > 10) {
            Toast.makeText(this, "昵称最多10个字,最少1个字", Toast.LENGTH_SHORT).show();
        } else {
            createCircle();
        }

    }

    void createCircle() {
        // The untrimmed text is sent, so any surrounding spaces stay in the circle name.
        String name = nameEdit.getText().toString();
        showProgressDialog("");
        // The progress dialog shown above is closed in onFinally, whether the task succeeds or
        // throws.
        new ListQueryTask(getBaseContext(), name, memberIds) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                IdResult t = (IdResult) result;
                handleResult(t);
            }

            protected void handleResult(final IdResult idResult) throws Exception {
                super.onSuccess(idResult);
                Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
                // The chat is opened whether or not inviting the members succeeded
                IMHelper.getInstance().inviteMembers(idResult.getId(), memberNames, new ConversationCategory() {
                    @Override
                    public void onSuccess() {
                        openChat(idResult, name);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.e("ReadingCircle", e.getMessage());
                        openChat(idResult, name);
                    }
                });
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The exception message is shown directly to the user as a long toast.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                ReadingCircleNameSetting.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Starts the group chat for the new id, then finishes every activity in
     * ReadingCircleCreateActivity.activities and then this one, so going back skips the whole
     * creation flow.
     */
    void openChat(IdResult idResult, String name) {
        startActivity(ChatActivity.newGroupChatIntentWithAction(ReadingCircleNameSetting.this, idResult.getId(), 12));
        for (Activity activity : ReadingCircleCreateActivity.activities) {
            activity.finish();
        }
        finish();

    }
}
