/*
 * Holds one forum thread row: its text fields, a numeric price and a list of reply objects, each
 * reply holding only its message text. Setters store what they receive, including the reply list
 * itself, so a later change to that list shows through getReply.
 */
package com.telsalia.contacts.bean;

import java.util.List;

/** One row of ForumDisplayData's forum_threadlist; reply holds the latest replies. */
public class ThreadListBean {
    private String tid;
    private String author;
    private String authorid;
    private String subject;
    private String lastpost;
    private String views;
    private String replies;
    private String recommend;
    /**
     * price is the only numeric field here; left unset it reads 0.0f, so a missing price cannot be
     * told apart from an explicit zero.
     */
    private float price;
    /**
     * Null until setReply runs; check it, and check for an empty list, before reading get(0).
     */
    private List<ReplyBean> reply;

    /**
     * Each ReplyBean carries just one message string; nothing else of a reply is kept.
     */
    public static class ReplyBean {
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getLastpost() {
        return lastpost;
    }

    public void setLastpost(String lastpost) {
        this.lastpost = lastpost;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public List<ReplyBean> getReply() {
        return reply;
    }

    public void setReply(List<ReplyBean> reply) {
        this.reply = reply;
    }
}
