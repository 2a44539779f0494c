/*
 * Renders one comment or reply row with an avatar, nickname, time and expandable content text that
 * can mark up book titles. The bound data can be a Reply2, a Reply or a CommentPage2.CommentReply,
 * and each has its own bind method filling the same views. The author's id is kept so an avatar
 * click can open that user's profile. The holder is also the content view's listener: expanding
 * the text becomes an item click, and tapping a book title starts a book search. Dark styling is
 * applied once, while the views are set up.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.api.ApiClient;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.model.CommentPage2;
import com.pelverix.model.Reply;
import com.pelverix.model.Reply2;
import com.pelverix.model.UserInfo2;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.SpanTextHelper;
import com.pelverix.util.UserManager;
import com.pelverix.widget.ExpandableSpanTextView;

import kit.StringUtil;

public class CommentItemHolder extends com.pelverix.base.BaseItemHolder implements ExpandableSpanTextView.ExpandableTextListener {

    private CircleImageView avatarImage;

    private TextView nameText;

    private TextView timeText;

    private ExpandableSpanTextView contentText;

    private String userId;
    /**
     * Read only in onInitViews, so it affects colors only if set before the views are initialized;
     * changing it later restyles nothing.
     */
    private boolean darkMode = false;
    /**
     * When true, only titles starting with 《 start a search; when false, every tapped title does.
     */
    private boolean bookLinkEnabled = false;
    /**
     * Shared formatter that writes the decoded content, together with the addressed user's id and
     * nickname, into the expandable view. Dark mode switches it to night colors.
     */
    private SpanTextHelper contentFormatter = new SpanTextHelper();

    public CommentItemHolder(View itemView, Context myContext) {
        super(itemView, myContext);
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setBookLinkEnabled(boolean enable) {
        this.bookLinkEnabled = enable;
    }

    @Override
    protected void onInitViews(View root) {
        this.avatarImage = (CircleImageView) findView(R.id.layout_comment_banner_icon_id);
        this.nameText = (TextView) findView(R.id.layout_comment_banner_name_id);
        this.timeText = (TextView) findView(R.id.layout_comment_banner_extra_id);
        this.contentText = (ExpandableSpanTextView) findView(R.id.item_book_club_special_list_content);
        this.contentText.setExpandable(true);

        View ratingBar = findView(R.id.layout_comment_banner_rating_id);
        // The rating bar in the shared comment-banner layout is hidden for every row of this
        // holder.
        ratingBar.setVisibility(View.GONE);

        // Night styling dims the avatar, darkens the time text, and gives the content and banner
        // the same dark background.
        if (darkMode) {
            contentFormatter.setNightMode(true);
            avatarImage.setAlpha(0.22f);
            timeText.setTextColor(0xFF353C46);
            contentText.setBackgroundColor(0xFF101418);
            findView(R.id.layout_comment_banner_layout).setBackgroundColor(0xFF101418);
        }
    }

    @Override
    protected void onBindItem() {
        Object target = getItem().getData();
        if (target == null) {
            return;
        }
        // Cleared before binding so a reused row shows no stale time if the bind method does not
        // fill it.
        this.timeText.setText("");
        this.contentText.setOnHighlightTextListener(this);
        // The three data types are tested in this order. Data of any other type sets no text and
        // leaves userId as it was.
        if (target instanceof Reply2) {
            Reply2 reply2 = (Reply2) target;
            bindCommentItem(reply2);
            userId = reply2.getUser().getId();
        } else if (target instanceof Reply) {
            Reply reply = (Reply) target;
            bindReplyItem(reply);
            userId = reply.getUser().getId();
        } else if (target instanceof CommentPage2.CommentReply) {
            CommentPage2.CommentReply commentReply = (CommentPage2.CommentReply) target;
            bindFollowItem(commentReply);
            userId = commentReply.getReplyUser().getId();
        }

        // Without a user id, this bind removes any avatar click handler.
        if (StringUtil.isEmpty(userId)) {
            avatarImage.setOnClickListener(null);
            return;
        }
        // The listener reads the field rather than a local, so it uses the id from the latest
        // bind. The profile screen opens only when the config's A2 value is 1.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getConfig().getA2() == 1) {
                    getMyContext().startActivity(PersonHomePageActivityNew.getStartIntent(getMyContext(), userId));
                }
            }
        });
    }

    @Override
    protected void onRecycleItem() {

    }

    /**
     * For a Reply, the content comes from getIntro and the time from getAddTimeMills; the floor
     * user is the one being answered.
     */
    private void bindReplyItem(Reply obj) {
        UserInfo2 replyUser = obj.getUser();
        UserInfo2 followUser = obj.getFloorUser();
        String userName = replyUser.getNick();
        this.nameText.setText(userName);
        SpanTextHelper.showTime(obj.getAddTimeMills(), this.timeText);
        contentFormatter.showContent(StringUtil.decode(obj.getIntro()), followUser.getId(), followUser.getNick(), this.contentText);

        // An empty icon shows the bundled default avatar. Otherwise the icon path is turned into a
        // CDN URL and loaded, with the user passed to the loader.
        String icon = replyUser.getIcon();
        if (StringUtil.isEmpty(icon)) {
            this.avatarImage.setImageResource(R.drawable.ic_user_default);
        } else {
            ImageLoaderUtil.displayImageById(ApiClient.getCdnUrl(icon), replyUser, this.avatarImage);
        }
    }

    /**
     * For a Reply2, the content comes from getContent and the time from getDateMills, while the
     * floor user is again the addressed user.
     */
    private void bindCommentItem(Reply2 obj) {
        UserInfo2 replyUser = obj.getUser();
        UserInfo2 followUser = obj.getFloorUser();
        String userName = replyUser.getNick();

        this.nameText.setText(userName);
        SpanTextHelper.showTime(obj.getDateMills(), this.timeText);
        contentFormatter.showContent(StringUtil.decode(obj.getContent()), followUser.getId(), followUser.getNick(), this.contentText);

        String icon = replyUser.getIcon();
        if (StringUtil.isEmpty(icon)) {
            this.avatarImage.setImageResource(R.drawable.ic_user_default);
        } else {
            ImageLoaderUtil.displayImageById(ApiClient.getCdnUrl(icon), replyUser, this.avatarImage);
        }
    }

    /**
     * For a CommentReply, the author is getReplyUser and the addressed user is getFollowUser,
     * unlike the floor user used by the other two types.
     */
    private void bindFollowItem(CommentPage2.CommentReply commentReply) {
        UserInfo2 replyUser = commentReply.getReplyUser();
        UserInfo2 followUser = commentReply.getFollowUser();

        String userName = replyUser.getNick();
        this.nameText.setText(userName);
        SpanTextHelper.showTime(commentReply.getDateMills(), this.timeText);
        contentFormatter.showContent(StringUtil.decode(commentReply.getContent()), followUser.getId(), followUser.getNick(), this.contentText);

        String icon = replyUser.getIcon();
        if (StringUtil.isEmpty(icon)) {
            this.avatarImage.setImageResource(R.drawable.ic_user_default);
        } else {
            ImageLoaderUtil.displayImageById(ApiClient.getCdnUrl(icon), replyUser, this.avatarImage);
        }
    }

    @Override
    protected void onRefreshView() {
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onTextExpanded(String iniStr, String allStr) {
        // Expanding the content counts as a click on the item, dispatched with the content view
        // and this row's position.
        getItem().dispatchClick(contentText, this.position);
    }

    @Override
    public void onBookTitleClick(String bookTitle) {
        if (bookLinkEnabled) {
            if (!bookTitle.startsWith("《")) {
                return;
            }
        }
        // The first and last characters are dropped before searching, so 《Title》 becomes Title.
        // This also happens when bookLinkEnabled is false, whatever those characters are.
        getMyContext().startActivity(BookListActivity.searchIntent(getMyContext(), bookTitle.substring(1, bookTitle.length() - 1)));
    }
}
