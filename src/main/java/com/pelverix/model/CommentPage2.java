/*
 * Models one page of a thread: a nested CommentHeader for the head, a list of CommentReply entries
 * for this page's replies, and end to mark the last page. The header carries the author, text,
 * stars, linked book, counts and praising users. CommentReply shields callers from missing users
 * by handing back an empty UserInfo2 when a user field is null. It also turns its date string into
 * epoch milliseconds on demand.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** A thread (post, comment or chapter discussion): its head, a page of its replies, and whether more follow. */
public class CommentPage2 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A plain boolean, so a page whose end was never set reads as not the last one.
     */
    private boolean end;
    /**
     * This is the nested CommentHeader declared below, not the package's CommentHeader list-row
     * class.
     */
    private CommentHeader headerEntity;
    private List<CommentReply> listEntity;

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public CommentHeader getHeaderEntity() {
        return headerEntity;
    }

    public void setHeaderEntity(CommentHeader headerEntity) {
        this.headerEntity = headerEntity;
    }

    public List<CommentReply> getListEntity() {
        return listEntity;
    }

    public void setListEntity(List<CommentReply> listEntity) {
        this.listEntity = listEntity;
    }

    /** The head of a thread: its author, text, stars (of a book comment), counts and who praised it. */
    public static class CommentHeader implements Serializable {

        private static final long serialVersionUID = 1L;

        private String userId;
        private String icon;
        private String nick;
        private String intro;
        private String date;
        private String content;
        private int stars;
        private Book book;
        private int praiseCount;
        private int commentCount;
        private List<UserInfo2> users;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setStars(int stars) {
            this.stars = stars;
        }

        public Book getBook() {
            return book;
        }

        public void setBook(Book book) {
            this.book = book;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public void setPraiseCount(int praiseCount) {
            this.praiseCount = praiseCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public List<UserInfo2> getUsers() {
            return users;
        }

        public void setUsers(List<UserInfo2> users) {
            this.users = users;
        }
    }

    /** A reply of a thread: who wrote it, to whom, when and what. */
    public static class CommentReply implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String date;
        private String content;
        private UserInfo2 replyUser;
        private UserInfo2 followUser;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /** The date in milliseconds, 0 when it cannot be read. */
        public long getDateMills() {
            // Parses the date with the pattern yyyy-MM-dd HH:mm:ss in the default time zone and
            // returns epoch milliseconds. DateFormat.parse reads from the start of the text, so
            // trailing characters after a match are ignored. A new formatter is built on each
            // call.
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
            } catch (Exception e) {
                // Any failure yields 0 instead of an exception. This covers a null date
                // (NullPointerException) and text that does not match the pattern
                // (ParseException).
                return 0;
            }
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public UserInfo2 getReplyUser() {
            // Returns a fresh empty UserInfo2 when no reply user is set, so callers need no null
            // check. That placeholder is never stored, so changes made to it are lost.
            return replyUser == null ? new UserInfo2() : replyUser;
        }

        public void setReplyUser(UserInfo2 replyUser) {
            this.replyUser = replyUser;
        }

        public UserInfo2 getFollowUser() {
            // Same fallback as getReplyUser: when followUser is null, each call builds a new empty
            // UserInfo2.
            return followUser == null ? new UserInfo2() : followUser;
        }

        public void setFollowUser(UserInfo2 followUser) {
            this.followUser = followUser;
        }
    }
}
