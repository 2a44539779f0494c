/*
 * Renders a quoted comment card for either a BookComment or a Post with one shared layout: author
 * name and avatar, like and reply counts, display time and the quoted text. bindData fills the
 * text and then the avatar, while refreshView reruns only the text. Highlighted spans in the text
 * come back through onTextClick, which opens a book search, and tapping the avatar opens the
 * author's home page. The expanded flag decides whether a book comment is shown plain or
 * span-formatted, so it must be set before binding.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.BookComment;
import com.pelverix.model.Post;
import com.pelverix.model.UserInfo2;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.SpanTextHelper;
import com.pelverix.util.UserManager;
import com.pelverix.widget.ExpandableSpanTextView;

import app.api.ApiClient;
import kit.NumberUtil;
import kit.StringUtil;

/**
 * 评论图文Holder
 *
 */
public class CommentBannerHolder extends BaseItemHolder implements ExpandableSpanTextView.ExpandableTextListener {

    private CircleImageView iconView;
    private TextView nameView, signView, wellView, commentCountView;
    private RatingBar ratingBar;
    private TextView commentView;
    private TextView dateView;

    /**
     * Read once from UserManager in the constructor and true only when getOpenDiskGuaHao() is 1.
     * onTextClick uses it to decide which highlights start a search.
     */
    private boolean showGuaHao = true;
    /**
     * When true, book comments are shown as plain text without span processing. Posts ignore this
     * flag.
     */
    private boolean expanded = false;

    private SpanTextHelper spanHelper;

    public CommentBannerHolder(View itemView, Context context) {
        super(itemView, context);
        spanHelper = new SpanTextHelper();
        showGuaHao = UserManager.getInstance().getOpenDiskGuaHao() == 1;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void bindViews(View itemView) {
        iconView = (CircleImageView) findView(R.id.layout_comment_banner_icon_id);
        nameView = (TextView) findView(R.id.layout_comment_banner_name_id);
        signView = (TextView) findView(R.id.layout_comment_banner_sign_id);
        ratingBar = (RatingBar) findView(R.id.layout_comment_banner_rating_id);
        commentView = (TextView) findView(R.id.layout_comment_text_id);
        dateView = (TextView) findView(R.id.item_bcc_frag_list_date);
        wellView = (TextView) findView(R.id.item_bcc_frag_list_well);
        commentCountView = (TextView) findView(R.id.item_bcc_frag_list_comment);
        ratingBar.setEnabled(false);

        // The listener is attached only when the layout inflates an ExpandableSpanTextView. With a
        // plain TextView no highlight clicks reach onTextClick.
        if (commentView instanceof ExpandableSpanTextView) {
            ((ExpandableSpanTextView) commentView).setOnHighlightTextListener(this);
        }

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到用户主页
                Object obj = getItem().getData();
                // The user id comes from whichever of the two data types is bound. Any other type
                // leaves it null, and the tap does nothing.
                String userId = null;
                if (obj instanceof BookComment) {
                    userId = ((BookComment) obj).getUser().getId();
                } else if (obj instanceof Post) {
                    userId = ((Post) obj).getUser().getId();
                }

                if (StringUtil.isNotEmpty(userId)) {
                    // Navigation also requires UserManager's getA2() to equal 1; otherwise the tap
                    // is ignored.
                    if (UserManager.getInstance().getA2() == 1) {
                        getMyContext().startActivity(PersonHomePageActivityNew.getStartIntent(getMyContext(), userId));
                    }
                }
            }
        });
    }

    @Override
    protected void bindData() {
        bindComment();
        bindIcon();
    }

    @Override
    protected void refreshView() {
        this.bindComment();
    }

    private void bindComment() {
        Object object = getItem().getData();
        if (object instanceof BookComment) {
            BookComment bookComment = (BookComment) object;
            ratingBar.setVisibility(View.VISIBLE);
            UserInfo2 user = bookComment.getUser();
            nameView.setText(user.getNick());

            // The ranking is halved and formatted to one decimal for the RatingBar, so a ranking
            // of 7 becomes 3.5. A negative result is clamped to 0 below.
            float rating = NumberUtil.formatNumber(bookComment.getRanking() / 2F, 1);
            if (rating < 0) {
                ratingBar.setRating(0);
            } else {
                ratingBar.setRating(rating);
            }

            wellView.setText("点赞 " + bookComment.getRank());
            commentCountView.setText("评论 " + bookComment.getReply());

            SpanTextHelper.setDisplayTime(bookComment.getDateMills(), dateView);

            // Both branches wrap the decoded content in “ ” quote marks. Only the collapsed case
            // goes through SpanTextHelper, which builds the highlighted spans.
            if (expanded) {
                String commentString = "“ " + StringUtil.decode(bookComment.getContent()) + " ”";
                commentView.setText(commentString);
            } else {
                String commentString = "“ " + StringUtil.decode(bookComment.getContent()) + " ”";
                spanHelper.setSpanText(commentString, null, null, commentView);
            }

        } else if (object instanceof Post) {
            Post post = (Post) object;
            // INVISIBLE rather than GONE keeps the rating bar's space, so post cards and comment
            // cards line up the same way.
            ratingBar.setVisibility(View.INVISIBLE);
            UserInfo2 user = post.getUser();
            nameView.setText(user.getNick());
            wellView.setText("点赞 " + post.getPraiseCount());
            commentCountView.setText("评论 " + post.getReplyCount());
            SpanTextHelper.setDisplayTime(post.getAddTimeMills(), dateView);

            String commentString = "“ " + StringUtil.decode(post.getIntro()) + " ”";
            spanHelper.setSpanText(commentString, null, null, commentView);

            // Only the post branch sets signView's visibility and text.
            String signStr = user.getIntro();
            if (StringUtil.isNotEmpty(signStr)) {
                signView.setVisibility(View.VISIBLE);
                signView.setText(signStr);
            } else {
                signView.setVisibility(View.GONE);
            }
        }
    }

    private void bindIcon() {
        Object object = getItem().getData();
        String icon = null;
        if (object instanceof BookComment) {
            icon = ((BookComment) object).getUser().getIcon();
        } else if (object instanceof Post) {
            icon = ((Post) object).getUser().getIcon();
        }

        // An empty icon shows the default avatar and returns before any CDN URL is built.
        if (StringUtil.isEmpty(icon)) {
            iconView.setImageResource(R.drawable.ic_user_default);
            return;
        }

        // ApiClient.getCdnUrl turns the icon path into a full URL, which is passed as both URL
        // arguments of displayDefaultImage. Any exception thrown while starting the load falls
        // back to the default avatar.
        String cdnUrl = ApiClient.getCdnUrl(icon);
        try {
            ImageLoaderUtil.displayDefaultImage(cdnUrl, cdnUrl, iconView, R.drawable.ic_user_default);
        } catch (Exception e) {
            iconView.setImageResource(R.drawable.ic_user_default);
        }
    }

    @Override
    public void onTextClick(String text) {
        // The clicked text is expected to carry one wrapping character on each side, which
        // substring strips, so "《Title》" searches for "Title". With showGuaHao off every highlight
        // starts a search; with it on, only text starting with 《 does.
        if (!showGuaHao || text.startsWith("《")) {
            getMyContext().startActivity(BookListActivity.searchIntent(getMyContext(), text.substring(1, text.length() - 1)));
        }
    }

    @Override
    public void onTextLongClick(String text, String position) {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {

    }

}
