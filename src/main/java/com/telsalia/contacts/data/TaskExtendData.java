/*
 * Wraps the comment-data reply: a status code, a text field that itself holds JSON, and a list of
 * comment beans. TaskRewardData reuses those beans for its own comment list.
 */
package com.telsalia.contacts.data;

import java.util.List;

/**
 * Reply of yz_task:comment&ac=data: code "success"; msg is JSON-array text of the
 * browse timer; data the task's comments.
 */
public class TaskExtendData {
    /**
     * The success marker is a string, so test it with "success".equals(code), which is false for
     * null.
     */
    private String code;
    /**
     * msg arrives as a string, not an array, so reading the timer needs a second JSON parse of
     * this text. A null or empty msg has nothing to parse.
     */
    private String msg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * A comment: commentValue "1" bad, "2" neutral, "3" good.
     */
    public static class DataBean {
        private String uid;
        private String dateline;
        /**
         * Holds the rating as text on the 1-to-3 scale, so map it with equals on "1", "2" and "3".
         * Any other value, or null, falls outside that scale.
         */
        private String commentValue;
        private String commentContent;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getCommentValue() {
            return commentValue;
        }

        public void setCommentValue(String commentValue) {
            this.commentValue = commentValue;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }
    }
}
