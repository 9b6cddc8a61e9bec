/*
 * Represents one page of a thread: Variables carries the forum id, a ThreadBean and one
 * PostlistBean per post, while Message carries the reply's message. When a reply fills only
 * Message, Variables stays null and must be checked before use. All values are text, and getters
 * return the stored objects as they are.
 */
package com.telsalia.contacts.data;

import com.telsalia.contacts.bean.MessageBean;
import java.util.List;

/** Discuz module=viewthread (a thread and a page of its posts); the post, report and moderate replies use Message only. */
public class ViewThreadData {
    /**
     * Capitalized field names whose setters use "this." because the parameters share those names.
     */
    private MessageBean Message;
    private VariablesBean Variables;

    public static class VariablesBean {
        private String fid;
        private ThreadBean thread;
        private List<PostlistBean> postlist;

        public static class ThreadBean {
            private String tid;
            private String authorid;
            private String subject;
            /**
             * views and replies are counts as text. A null from an absent key makes
             * Integer.parseInt throw, so supply a default before parsing.
             */
            private String views;
            private String replies;

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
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
        }

        /**
         * One post of the page. Its tid and authorid can be compared with ThreadBean's fields of
         * the same name, using equals since all are strings.
         */
        public static class PostlistBean {
            private String pid;
            private String tid;
            /**
             * first is a flag kept as text. Match the exact value the server sends, because
             * Boolean.parseBoolean returns true only for "true".
             */
            private String first;
            private String author;
            private String authorid;
            /**
             * dateline is text, so parse it before sorting posts, since as strings "900" orders
             * after "1000".
             */
            private String dateline;
            private String message;

            public String getPid() {
                return pid;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getFirst() {
                return first;
            }

            public void setFirst(String first) {
                this.first = first;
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

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public ThreadBean getThread() {
            return thread;
        }

        public void setThread(ThreadBean thread) {
            this.thread = thread;
        }

        /**
         * Returns the stored list, or null before setPostlist runs. Guard against both null and
         * empty before reading the first post.
         */
        public List<PostlistBean> getPostlist() {
            return postlist;
        }

        public void setPostlist(List<PostlistBean> postlist) {
            this.postlist = postlist;
        }
    }

    public MessageBean getMessage() {
        return Message;
    }

    public void setMessage(MessageBean Message) {
        this.Message = Message;
    }

    public VariablesBean getVariables() {
        return Variables;
    }

    public void setVariables(VariablesBean Variables) {
        this.Variables = Variables;
    }
}
