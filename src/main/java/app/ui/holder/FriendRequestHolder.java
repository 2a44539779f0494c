/*
 * Shows one friend request with the user's avatar and name and accept/decline buttons, and sends
 * the user's choice through IMHelper. The mode given at construction controls the buttons: only
 * mode 1 makes them visible and sets their text from the request's event type. Clicks start an
 * asynchronous IM call. Its callbacks switch back to the UI thread through the activity captured
 * at click time and close the progress dialog when the host is an ApplyOperateActivity. On success
 * the item is notified so the list can react; on failure a toast is shown.
 */
package app.ui.holder;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.activity.ApplyOperateActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.im.ConversationCategory;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.ContactRequest;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.FriendItem;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.ImageLoaderUtil;
import kit.StringUtil;
import kit.ToastUtil;

public class FriendRequestHolder extends BaseItemHolder implements View.OnClickListener {
    /**
     * Fixed at construction and read by both onInitViews and bindButtons.
     */
    private final int mode;
    private CircleImageView userIcon;
    private AppCompatTextView nameText;
    private AppCompatTextView acceptButton;
    private AppCompatTextView declineButton;

    /**
     * @param base    holder布局
     * @param context Context
     * @param mode    为1时显示接受、拒绝按钮
     */
    public FriendRequestHolder(View base, Context context, int mode) {
        super(base, context);
        this.mode = mode;
    }

    @Override
    protected void onInitViews(View base) {
        userIcon = findView(R.id.item_my_friends_recycler_icon);
        nameText = findView(R.id.item_my_friends_recycler_text);
        acceptButton = findView(R.id.item_my_friends_recycler_right_btn);
        declineButton = findView(R.id.item_my_friends_recycler_right_btn2);
        // In any other mode the buttons keep the visibility declared in the layout.
        if (mode == 1) {
            acceptButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.VISIBLE);
        }
        // Listeners are attached in every mode; a button that is not visible cannot receive taps.
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        Object data = getItem().getData();
        if (data instanceof FriendItem) {
            FriendItem friendItem = (FriendItem) data;
            IMUser user = friendItem.getUser();
            nameText.setText(user.getDisplayName());
            String avatar = user.getAvatar();
            // An empty avatar URL, or any exception from the image loader, shows the default user
            // icon.
            if (StringUtil.isEmpty(avatar)) {
                userIcon.setImageResource(R.drawable.ic_user_default);
            } else {
                try {
                    ImageLoaderUtil.displayImage2(avatar, userIcon);
                } catch (Exception e) {
                    userIcon.setImageResource(R.drawable.ic_user_default);
                }
            }
            bindButtons(friendItem);
        }
    }

    @Override
    protected void onRefreshView() {
        // A refresh re-applies only the button state; the name and avatar stay as bound.
        Object data = getItem().getData();
        if (data instanceof FriendItem) {
            bindButtons((FriendItem) data);
        }
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    public void onClick(View v) {
        // The host is cast to SupperActivity once, and both callbacks post their UI work through
        // this captured reference.
        final SupperActivity activity = (SupperActivity) getActivity();
        if (v == acceptButton) {
            Object data = getItem().getData();
            if (data instanceof FriendItem) {
                FriendItem friendItem = (FriendItem) data;
                IMUser user = friendItem.getUser();
                // The progress dialog is shown only for ApplyOperateActivity, and both callbacks
                // close it under the same check.
                if (activity instanceof ApplyOperateActivity) {
                    ((ApplyOperateActivity) activity).showProgressDialog("");
                }
                // The request is identified by the user's username.
                IMHelper.getInstance().acceptFriendRequest(user.getUsername(), new ConversationCategory() {
                    @Override
                    public void onSuccess() {
                        // Success posts only if the holder's current activity is still a
                        // SupperActivity.
                        if (getActivity() instanceof SupperActivity) {
                            activity.runOnUiThread(new UITask() {
                                @Override
                                public void run() {
                                    // Passing the accept button tells the item's listener which
                                    // action finished.
                                    getItem().notifyAction(acceptButton, getContext());
                                    if (activity instanceof ApplyOperateActivity) {
                                        ((ApplyOperateActivity) activity).closeProgressDialog();
                                    }
                                    Logger.e("BookFriendsHolder", "friend accept success");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // The error path posts without the activity check, closes the dialog and
                        // shows "请求失败，请稍后再试" (request failed, please try again later).
                        activity.runOnUiThread(new UITask() {
                            @Override
                            public void run() {
                                Logger.e("BookFriendsHolder", "friend accept failure");
                                if (activity instanceof ApplyOperateActivity) {
                                    ((ApplyOperateActivity) activity).closeProgressDialog();
                                }
                                ToastUtil.show(activity, "请求失败，请稍后再试");
                            }
                        });
                    }
                });
            }
        } else if (v == declineButton) {
            // Decline follows the same steps as accept, calling declineFriendRequest and notifying
            // with the decline button.
            Object data = getItem().getData();
            if (data instanceof FriendItem) {
                FriendItem friendItem = (FriendItem) data;
                IMUser user = friendItem.getUser();
                if (activity instanceof ApplyOperateActivity) {
                    ((ApplyOperateActivity) activity).showProgressDialog("");
                }
                IMHelper.getInstance().declineFriendRequest(user.getUsername(), new ConversationCategory() {
                    @Override
                    public void onSuccess() {
                        if (getActivity() instanceof SupperActivity) {
                            activity.runOnUiThread(new UITask() {
                                @Override
                                public void run() {
                                    getItem().notifyAction(declineButton, getContext());
                                    if (activity instanceof ApplyOperateActivity) {
                                        ((ApplyOperateActivity) activity).closeProgressDialog();
                                    }
                                    Logger.e("BookFriendsHolder", "Decline");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        activity.runOnUiThread(new UITask() {
                            @Override
                            public void run() {
                                Logger.e("BookFriendsHolder", "friend Decline failure");
                                if (activity instanceof ApplyOperateActivity) {
                                    ((ApplyOperateActivity) activity).closeProgressDialog();
                                }
                                ToastUtil.show(activity, "请求失败，请稍后再试");
                            }
                        });
                    }
                });
            }
        }
    }

    private void bindButtons(FriendItem friendItem) {
        if (mode == 1) {
            // The request's event type decides what the buttons show; the colors and backgrounds
            // set next apply in every case.
            ContactRequest contactRequest = friendItem.getInviteMessage();

            //set the text and color
            acceptButton.setTextColor(GlobalConfig.GLOBAL_COLOR);

            acceptButton.setBackgroundResource(R.drawable.sh_book_friends_btn_bg);

            declineButton.setTextColor(0xfff59739);

            declineButton.setBackgroundResource(R.drawable.sh_book_friends_btn_bg2);

            // For an invitation received, both buttons are shown as "拒绝" (reject) and "接受"
            // (accept), and both are tagged 1.
            if (ContactRequest.ContactEventType.BEINVITED == contactRequest.getEventType()) {
                declineButton.setText("拒绝");
                acceptButton.setText("接受");
                acceptButton.setTag(1);
                declineButton.setTag(1);
                declineButton.setVisibility(View.VISIBLE);
                acceptButton.setVisibility(View.VISIBLE);
            } else if (ContactRequest.ContactEventType.BEREFUSED == contactRequest.getEventType()) {
                // For either refused type, the decline button is hidden. The accept button is then
                // restyled on the UI thread as the label "已拒绝" (rejected) in a fixed color with no
                // background, and the item is notified.
                declineButton.setVisibility(View.GONE);
                ((SupperActivity) getActivity()).runOnUiThread(new UITask() {
                    @Override
                    public void run() {
                        acceptButton.setText("已拒绝");
                        acceptButton.setTextColor(0xff9d9d9d);
                        acceptButton.setBackgroundDrawable(null);
                        getItem().notifyAction(acceptButton, getContext());
                    }
                });
            } else if (ContactRequest.ContactEventType.REFUSED == contactRequest.getEventType()) {
                // Same handling as the branch above. For any other event type the text and
                // visibility keep their previous values.
                declineButton.setVisibility(View.GONE);
                ((SupperActivity) getActivity()).runOnUiThread(new UITask() {
                    @Override
                    public void run() {
                        acceptButton.setText("已拒绝");
                        acceptButton.setTextColor(0xff9d9d9d);
                        acceptButton.setBackgroundDrawable(null);
                        getItem().notifyAction(acceptButton, getContext());
                    }
                });
            }
        }

    }

}
