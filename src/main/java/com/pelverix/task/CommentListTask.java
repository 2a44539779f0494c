/*
 * Loads one page of a post, book comment or chapter discussion and converts it into a common
 * CommentPage2 with one header and a reply list. loadComments picks the service call by type,
 * copies the source's user, date, content and counts into a CommentHeader and each reply into a
 * CommentReply, then sets the end flag. onSuccess passes the page to handleResult, which reports
 * it through three empty hooks that subclasses can override.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.CommentService;
import app.api.ReaderApi;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookComment;
import com.pelverix.model.CommentDetail;
import com.pelverix.model.CommentPage2;
import com.pelverix.model.CommentPage2.CommentHeader;
import com.pelverix.model.CommentPage2.CommentReply;
import com.pelverix.model.Discuss;
import com.pelverix.model.DiscussDetail;
import com.pelverix.model.Post;
import com.pelverix.model.PostDetail;
import com.pelverix.model.Reply;
import com.pelverix.model.Reply2;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论/帖子加载任务
 */
public class CommentListTask extends BaseRoboAsyncTask {

    // 0-帖子、1和2-评论、3-章评
    private int type = 0;
    private String targetId;

    // 页码
    private int page = 1;

    /**
     * Type selects the source as in loadComments, and page starts at 1.
     */
    public CommentListTask(Context context, String targetId, int type, int page) {
        super(context);
        this.targetId = targetId;
        this.type = type;
        this.page = page;
    }

    @Override
    protected Object run() throws Exception {
        return loadComments();
    }

    protected CommentPage2 loadComments() throws Exception {
        CommentPage2 result = new CommentPage2();

        CommentHeader header = null;
        ArrayList<CommentPage2.CommentReply> list = null;

        // Type 0 selects a post, 1 and 2 a book comment, and 3 a chapter discussion. Any other
        // type matches no case and returns an empty CommentPage2 with no header or list set.
        switch (type) {
            case 0:
                // 0-帖子
                PostDetail post = (new CommentService()).getPostDetail(targetId, page);

                // 头部数据
                Post item = post.getPost();
                // A missing post leaves header null, so handleResult passes null to onHeaderLoaded
                // on page 1.
                if (item != null) {
                    header = new CommentPage2.CommentHeader();
                    header.setUserId(item.getUser().getId());
                    header.setIcon(item.getUser().getIcon());
                    header.setNick(item.getUser().getNick());
                    header.setIntro(item.getUser().getIntro());
                    header.setDate(item.getAddTime());
                    header.setContent(item.getIntro());
                    header.setPraiseCount(item.getPraiseCount());
                    // For posts, the counts come from praise count and reply count, and only this
                    // branch fills the user intro.
                    header.setCommentCount(item.getReplyCount());
                    header.setUsers(post.getPraiseUsers());
                }
                // 评论对象
                List<Reply> items = post.getReplies();
                // A null or empty reply list leaves list null rather than empty, so
                // onRepliesLoaded receives null.
                if (items != null && items.size() > 0) {
                    list = new ArrayList<CommentPage2.CommentReply>(items.size());
                    for (Reply reply : items) {
                        CommentPage2.CommentReply itemEntity = new CommentPage2.CommentReply();
                        itemEntity.setId(reply.getReplyId());
                        itemEntity.setDate(reply.getAddTime());
                        itemEntity.setContent(reply.getIntro());
                        itemEntity.setReplyUser(reply.getUser());
                        itemEntity.setFollowUser(reply.getFloorUser());
                        list.add(itemEntity);
                    }
                }

                result.setEnd(post.isEnd());
                break;
            // Types 1 and 2 share the comment-detail request, and nothing here tells them apart.
            case 1:
            case 2:
                // 1、2-评论详情
                CommentDetail commentDetail = (new CommentService()).getCommentDetail(targetId, page);

                // 书籍评论（头部数据）
                BookComment comment = commentDetail.getComment();
                if (comment != null) {
                    header = new CommentPage2.CommentHeader();
                    header.setUserId(comment.getUser().getId());
                    header.setIcon(comment.getUser().getIcon());
                    header.setNick(comment.getUser().getNick());
                    header.setDate(comment.getDate());
                    header.setContent(comment.getContent());
                    // Stars take the comment's ranking, while praise count takes its rank and
                    // comment count its reply number. Only this branch sets stars and book.
                    header.setStars(comment.getRanking());
                    header.setBook(comment.getBook());
                    header.setPraiseCount(comment.getRank());
                    header.setCommentCount(comment.getReply());
                    header.setUsers(commentDetail.getPraises());
                }

                // 评论对象
                List<Reply2> commentReplies = commentDetail.getReplys();
                if (commentReplies != null && commentReplies.size() > 0) {
                    list = new ArrayList<CommentPage2.CommentReply>(commentReplies.size());
                    for (Reply2 reply : commentReplies) {
                        CommentPage2.CommentReply itemEntity = new CommentPage2.CommentReply();
                        itemEntity.setId(reply.getId());
                        itemEntity.setDate(reply.getDate());
                        itemEntity.setContent(reply.getContent());
                        itemEntity.setReplyUser(reply.getUser());
                        itemEntity.setFollowUser(reply.getFloorUser());
                        list.add(itemEntity);
                    }
                }

                result.setEnd(commentDetail.isEnd());
                break;
            case 3:
                // Chapter discussions are fetched through a new ReaderApi instead of
                // CommentService.
                DiscussDetail discussDeatal = (new ReaderApi()).getChapterDiscussReply(targetId, page, 40);
                // 章评
                Discuss discuss = discussDeatal.getDiscuss();
                if (discuss != null) {
                    header = new CommentPage2.CommentHeader();
                    header.setUserId(discuss.getUser().getId());
                    header.setIcon(discuss.getUser().getIcon());
                    header.setNick(discuss.getUser().getNick());
                    header.setDate(discuss.getCreateDate());
                    header.setContent(discuss.getContent());
                    header.setPraiseCount(discuss.getPariseNum());
                    header.setCommentCount(discuss.getReplyNum());
                    header.setUsers(discussDeatal.getPraises());
                }

                // 评论对象
                List<Reply2> discussReplies = discussDeatal.getReplys();
                if (discussReplies != null && discussReplies.size() > 0) {
                    list = new ArrayList<CommentPage2.CommentReply>(discussReplies.size());
                    for (Reply2 reply : discussReplies) {
                        CommentPage2.CommentReply itemEntity = new CommentPage2.CommentReply();
                        itemEntity.setId(reply.getId());
                        itemEntity.setDate(reply.getDate());
                        itemEntity.setContent(reply.getContent());
                        itemEntity.setReplyUser(reply.getUser());
                        itemEntity.setFollowUser(reply.getFloorUser());
                        list.add(itemEntity);
                    }
                }

                result.setEnd(discussDeatal.isEnd());
                break;
        }

        // Header and list are set only when built, so missing parts keep CommentPage2's own
        // defaults.
        if (header != null) {
            result.setHeaderEntity(header);
        }
        if (list != null) {
            result.setListEntity(list);
        }

        return result;
    }

    @Override
    protected void onSuccess(Object o) throws Exception {
        // The cast holds because loadComments, the only result of run, always returns a
        // CommentPage2.
        handleResult((CommentPage2) o);
    }

    protected void handleResult(CommentPage2 discussResult) throws Exception {
        // The base onSuccess runs before the null check, so it also sees a null result.
        super.onSuccess(discussResult);
        if (discussResult == null) {
            throw new IllegalArgumentException("This discussResult is null");
        }

        // The hooks fire in a fixed order: end flag, then header, then replies.
        onEndReached(discussResult.isEnd());

        // The header is reported only for page 1, and later pages report just the end flag and
        // replies.
        if (page == 1) {
            onHeaderLoaded(discussResult.getHeaderEntity());
        }

        onRepliesLoaded(discussResult.getListEntity());

    }

    protected void onEndReached(boolean endReached) {
    }

    protected void onHeaderLoaded(CommentHeader headerEntity) {
    }

    protected void onRepliesLoaded(List<CommentReply> listEntity) {
    }

    /**
     * Returns the page number fixed at construction.
     */
    public int getPage() {
        return page;
    }
}
