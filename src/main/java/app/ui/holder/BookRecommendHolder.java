/*
 * Binds one book recommendation row: the book cover, title and popularity count, plus the
 * recommending user's avatar, nickname and a contact-status button. onBindItem draws the cover and
 * avatar first and then the text, while onRefreshView redraws only the text and status button.
 * Both paths do nothing unless the item's data is a BookHitItem. Taps on the status button, avatar
 * or nickname go to the item's listener with an action code. The status button's label, background
 * and text color come from three public static helpers that query the IM contact status for a user
 * id each time they are called.
 */
package app.ui.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.BookHitItem;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.UserInfo2;
import com.pelverix.im.IMHelper;
import com.pelverix.util.ImageLoaderUtil;

import com.pelverix.model.Book;
import app.api.ApiClient;
import kit.DensityUtil;
import kit.StringUtil;

import java.util.Locale;

/**
 * 推荐书友荐，列表的Item
 */
public class BookRecommendHolder extends BaseItemHolder2 implements View.OnClickListener {
    private ImageView coverImage;
    private TextView titleText;
    private TextView popularityText;
    private CircleImageView userIcon;
    private TextView nickNameText;
    private TextView statusButton;

    /**
     * @param base    holder布局
     * @param context Context
     */
    public BookRecommendHolder(View base, Context context) {
        super(base, context);
    }

    @Override
    protected void onInitViews(View view) {
        coverImage = findView(R.id.item_book_friend_recommend_list_iv);
        titleText = findView(R.id.item_book_friend_recommend_list_title);
        popularityText = findView(R.id.item_book_friend_recommend_list_popularity);
        userIcon = findView(R.id.item_book_friend_recommend_list_user_icon);
        // The avatar, nickname and status button all share this holder as their click listener;
        // onClick tells them apart by comparing view identity.
        userIcon.setOnClickListener(this);
        nickNameText = findView(R.id.item_book_friend_recommend_list_nick_name);
        nickNameText.setOnClickListener(this);
        statusButton = findView(R.id.item_book_friend_recommend_list_status);
        statusButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        refreshBookCover();
        refreshBookInfo();
    }

    private void refreshBookCover() {
        if (getItem().getData() instanceof BookHitItem) {
            BookHitItem bookHitItem = (BookHitItem) getItem().getData();
            Book book = bookHitItem.getBook();

            // Any exception while building the CDN URL or loading the image falls back to the
            // default cover, including the one thrown when the book is null.
            try {
                String coverPath = ApiClient.getCdnUrl(book.getImg());

                ImageLoaderUtil.displayBookImage(coverPath, book, coverImage);
            } catch (Exception e) {
                coverImage.setImageResource(R.drawable.ic_book_default);
            }
            UserInfo2 userInfo2 = bookHitItem.getUser();
            // The default avatar is set first so a reused row never keeps the previous user's
            // picture when the new user has no icon.
            userIcon.setImageResource(R.drawable.ic_user_default);
            if (userInfo2 != null && StringUtil.isNotEmpty(userInfo2.getIcon())) {
                ImageLoaderUtil.displayImage(userInfo2.getIcon(), userIcon, R.drawable.ic_user_default);
            }
        }
    }

    private void refreshBookInfo() {
        if (getItem().getData() instanceof BookHitItem) {
            BookHitItem bookHitItem = (BookHitItem) getItem().getData();

            if (bookHitItem == null) {
                return;
            }
            Book book = bookHitItem.getBook();

            if (book != null) {
                titleText.setText(book.getTitle());
            }

            int hits = bookHitItem.getHits();

            // The count uses the default locale, so 1200 hits shows as "1200人气".
            popularityText.setText(String.format(Locale.getDefault(), "%d人气", hits));

            UserInfo2 userInfo2 = bookHitItem.getUser();
            if (userInfo2 != null) {
                String nickName = userInfo2.getNick();

                // Nicknames longer than six characters are cut to their first six plus "...", so
                // "abcdefgh" becomes "abcdef..."; a null nickname is passed to setText unchanged.
                if (nickName != null && nickName.length() > 6) {
                    nickName = nickName.substring(0, 6) + "...";
                }

                nickNameText.setText(nickName);

                // An empty user id skips the IM lookup and is treated as status 0, which leaves
                // the button visible.
                int contactStatus = StringUtil.isEmpty(userInfo2.getId()) ? 0 : IMHelper.getInstance().getContactStatus(userInfo2.getId());

                // The button is made visible before the check because holders are reused; statuses
                // 2 and -1 then hide it again.
                statusButton.setVisibility(View.VISIBLE);
                if (contactStatus == 2 || contactStatus == -1) {
                    statusButton.setVisibility(View.GONE);
                }
                // Each helper repeats its own contact-status lookup for the same id.
                statusButton.setText(getFriendStatusText(userInfo2.getId()));
                statusButton.setBackgroundDrawable(getStatusBackground(userInfo2.getId(), getContext()));
                statusButton.setTextColor(getStatusTextColor(userInfo2.getId()));
            } else {
                nickNameText.setText("");
                statusButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener on the item, clicks are ignored.
        if (getItem().getListener() == null) {
            return;
        }
        if (v == statusButton) {
            // Action code 1 means the status button; code 2 means the avatar or nickname.
            getItem().getListener().onItemViewClick(getItem(), v, getPosition(), 1);
        } else if (v == userIcon || v == nickNameText) {
            getItem().getListener().onItemViewClick(getItem(), v, getPosition(), 2);
        }
    }

    @Override
    protected void onRefreshView() {
        // A refresh redraws the title, popularity, nickname and status button but leaves the cover
        // and avatar images as they are.
        refreshBookInfo();
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onRecycleItem() {

    }

    /**
     * Returns "+ 好友" for an empty id and for any status other than 1 ("申请中...") or 2 ("删除好友").
     */
    public static String getFriendStatusText(String userId) {
        if (StringUtil.isEmpty(userId)) {
            return "+ 好友";
        }
        int contactStatus = IMHelper.getInstance().getContactStatus(userId);
        String statusText = "+ 好友";
        if (contactStatus == 1) {
            statusText = "申请中...";
        } else if (contactStatus == 2) {
            statusText = "删除好友";
        }
        return statusText;
    }

    /**
     * Returns null, meaning no background, for an empty id or status 1 or 2. Otherwise it returns
     * a white rectangle with a 1dp outline in the global color and 4dp corners, converted to
     * pixels for the given context.
     */
    public static GradientDrawable getStatusBackground(String userId, Context context) {
        if (StringUtil.isEmpty(userId)) {
            return null;
        }
        int contactStatus = IMHelper.getInstance().getContactStatus(userId);
        if (contactStatus == 1 || contactStatus == 2) {
            return null;
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0xffffffff);
        gradientDrawable.setStroke(DensityUtil.dip2px(context, 1.0F), GlobalConfig.GLOBAL_COLOR);
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(context, 4.0F));
        return gradientDrawable;
    }

    /**
     * Uses the global color for an empty id and for any status other than 1 or 2, which each get a
     * fixed color; the branches match those in getFriendStatusText.
     */
    public static int getStatusTextColor(String userId) {

        if (StringUtil.isEmpty(userId)) {
            return GlobalConfig.GLOBAL_COLOR;
        }
        int contactStatus = IMHelper.getInstance().getContactStatus(userId);
        int color = GlobalConfig.GLOBAL_COLOR;
        if (contactStatus == 1) {
            color = 0xff9d9d9d;
        } else if (contactStatus == 2) {
            color = 0xffff0000;
        }
        return color;
    }

}
