/*
 * Shows one friend row with an avatar, a name and up to two buttons whose role depends on the
 * constructor mode: 0 chat, 1 accept or reject a request, 2 add a friend, and any other value
 * hides both buttons. bindButtons writes an Integer tag on the action button, and onClick
 * dispatches on that tag: 1 logs a click stat and opens a chat, 2 sends a contact request, and 3
 * accepts a request. The second button always declines. IM calls are asynchronous; their success
 * callbacks post to the UI thread when the host is a SupperActivity and notify the item, while
 * their error callbacks do nothing.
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
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookCircleFragment;
import com.pelverix.im.ChatActivity;
import com.pelverix.im.ConversationCategory;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.ImageLoaderUtil;
import analytics.AdStatHelper;
import app.stat.StatAction;
import kit.StringUtil;

public class MyFriendHolder extends BaseItemHolder implements View.OnClickListener {
    private final int mode;
    private CircleImageView userIcon;
    private AppCompatTextView nameText;
    private AppCompatTextView actionButton;
    private AppCompatTextView secondButton;

    /**
     * @param base    holder布局
     * @param context Context
     * @param mode    0:聊一聊，1：接受或拒绝好友申请,2:添加好友
     */
    public MyFriendHolder(View base, Context context, int mode) {
        super(base, context);
        this.mode = mode;
    }

    @Override
    protected void onInitViews(View base) {
        userIcon = findView(R.id.item_my_friends_recycler_icon);
        nameText = findView(R.id.item_my_friends_recycler_text);
        actionButton = findView(R.id.item_my_friends_recycler_right_btn);
        secondButton = findView(R.id.item_my_friends_recycler_right_btn2);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (mode == 0) {
            actionButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.INVISIBLE);
        } else if (mode == 2) {
            actionButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.INVISIBLE);
        } else if (mode == 1) {
            actionButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.INVISIBLE);
            secondButton.setVisibility(View.INVISIBLE);
        }
        actionButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        Object data = getItem().getData();
        if (data instanceof IMUser) {
            IMUser user = (IMUser) data;
            nameText.setText(user.getDisplayName());
            String avatar = user.getAvatar();
            if (StringUtil.isEmpty(avatar)) {
                userIcon.setImageResource(R.drawable.ic_user_default);
            } else {
                try {
                    ImageLoaderUtil.displayImage2(avatar, userIcon);
                } catch (Exception e) {
                    userIcon.setImageResource(R.drawable.ic_user_default);
                }
            }
            bindButtons(user);
        }
    }

    @Override
    protected void onRefreshView() {
        Object data = getItem().getData();
        if (data instanceof IMUser) {
            bindButtons((IMUser) data);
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
        if (v == actionButton) {
            // A null tag means no action, for example after mode 2 clears it for a pending
            // request.
            Integer tag = (Integer) actionButton.getTag();
            if (tag == null) {
                return;
            }
            Object data = getItem().getData();
            if (data instanceof IMUser) {
                IMUser user = (IMUser) data;
                if (tag == 1) {
                    // The click stat is written before the chat screen opens for the user's
                    // username.
                    AdStatHelper.addToDB(BookCircleFragment.buildPageInfo(StatAction.click, "聊一聊_button"));
                    getActivity().startActivity(ChatActivity.newChatIntent(getActivity(), user.getUsername()));
                } else if (tag == 2) {
                    // The request is sent with a null message string.
                    IMHelper.getInstance().addContact2(user.getUsername(), (String) null, new ConversationCategory() {
                        @Override
                        public void onSuccess() {
                            if (getActivity() instanceof SupperActivity) {
                                ((SupperActivity) getActivity()).runOnUiThread(new UITask() {
                                    @Override
                                    public void run() {
                                        // On success the button switches locally to the pending
                                        // look ("申请中", fixed color, no background) without
                                        // querying the status again.
                                        actionButton.setText("申请中");
                                        actionButton.setTextColor(0xff9d9d9d);
                                        actionButton.setBackgroundDrawable(null);
                                        getItem().notifyAction(actionButton, getContext());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                } else if (tag == 3) {
                    IMHelper.getInstance().acceptFriendRequest(user.getUsername(), new ConversationCategory() {
                        @Override
                        public void onSuccess() {
                            if (getActivity() instanceof SupperActivity) {
                                ((SupperActivity) getActivity()).runOnUiThread(new UITask() {
                                    @Override
                                    public void run() {
                                        getItem().notifyAction(actionButton, getContext());
                                        Logger.e("BookFriendsHolder", "Accept");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            }
        } else if (v == secondButton) {
            // The decline path does not read a tag; the button is visible only in mode 1.
            Object data = getItem().getData();
            if (data instanceof IMUser) {
                IMUser user = (IMUser) data;
                IMHelper.getInstance().declineFriendRequest(user.getUsername(), new ConversationCategory() {
                    @Override
                    public void onSuccess() {
                        if (getActivity() instanceof SupperActivity) {
                            ((SupperActivity) getActivity()).runOnUiThread(new UITask() {
                                @Override
                                public void run() {
                                    getItem().notifyAction(secondButton, getContext());
                                    Logger.e("BookFriendsHolder", "Decline");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }
    }

    private void bindButtons(IMUser user) {
        if (mode == 0) {
            actionButton.setTag(1);
            actionButton.setText("聊一聊");
            actionButton.setTextColor(0xffffffff);
            actionButton.setBackgroundResource(R.drawable.sh_book_friends_btn_bg3);
        } else if (mode == 2) {
            // Mode 2 maps the contact status: -1 hides the button; 1 shows the pending label and
            // clears the tag so taps do nothing; 2 shows "发私信" (send message) with tag 1, so a tap
            // opens a chat; any other status shows "+好友" with tag 2, so a tap sends a request.
            int contactStatus = IMHelper.getInstance().getContactStatus(user.getUsername());
            // The button is made visible first because a reused row may have hidden it for a
            // previous user.
            actionButton.setVisibility(View.VISIBLE);
            if (contactStatus == -1) {
                actionButton.setVisibility(View.INVISIBLE);
            } else if (contactStatus == 1) {
                actionButton.setTag(null);
                actionButton.setText("申请中");
                actionButton.setTextColor(0xff9d9d9d);
                actionButton.setBackgroundDrawable(null);
            } else if (contactStatus == 2) {
                actionButton.setText("发私信");
                actionButton.setTextColor(GlobalConfig.GLOBAL_COLOR);
                actionButton.setBackgroundResource(R.drawable.sh_book_friends_btn_bg);
                actionButton.setTag(1);
            } else {
                actionButton.setText("+好友");
                actionButton.setTextColor(GlobalConfig.GLOBAL_COLOR);
                actionButton.setBackgroundResource(R.drawable.sh_book_friends_btn_bg);
                actionButton.setTag(2);
            }
        } else if (mode == 1) {
            //set the text and color
            actionButton.setTextColor(GlobalConfig.GLOBAL_COLOR);

            actionButton.setBackgroundResource(R.drawable.sh_book_friends_btn_bg);

            secondButton.setTextColor(0xfff59739);

            secondButton.setBackgroundResource(R.drawable.sh_book_friends_btn_bg2);

            actionButton.setText("接受");
            secondButton.setText("拒绝");
            // Tag 3 sends actionButton taps to acceptFriendRequest; the second button's tag is not
            // read by onClick.
            actionButton.setTag(3);
            secondButton.setTag(3);
        } else {
            // Unknown modes hide both buttons again at bind time, matching onInitViews.
            actionButton.setVisibility(View.INVISIBLE);
            secondButton.setVisibility(View.INVISIBLE);
        }
    }

}
