/*
 * Models the forum index reply as one VariablesBean with three kinds of content: post totals plus
 * a member count, a two-level board tree, and a flat list of threads. The tree goes from
 * CatlistBean groups down to ForumlistBean boards, each carrying fid, name and description, so a
 * screen walks catlist first and then each group's forumlist. ThreadlistBean rows stand apart from
 * that tree and carry their own tid, counts and price.
 */
package com.telsalia.contacts.data;

import java.util.List;

/** Discuz module=forumindex: forum statistics, board groups and hot threads. */
public class ForumIndexData {
    /**
     * Capitalised to match the reply's Variables key; null until set, so guard it before reading
     * any of the lists.
     */
    private VariablesBean Variables;

    public static class VariablesBean {
        /**
         * The three post totals are text; parse them before comparing, e.g. todayposts "12"
         * against yesterdayposts "9" gives a rise of 3 only after Integer.parseInt on both.
         */
        private String todayposts;
        private String yesterdayposts;
        private String posts;
        /**
         * userstats wraps a single total; null until set, so check it before getTotalmembers().
         */
        private UserstatsBean userstats;
        private List<CatlistBean> catlist;
        /**
         * threadlist is separate from catlist: its rows are not grouped under any board here.
         */
        private List<ThreadlistBean> threadlist;

        public static class UserstatsBean {
            private String totalmembers;

            public String getTotalmembers() {
                return totalmembers;
            }

            public void setTotalmembers(String totalmembers) {
                this.totalmembers = totalmembers;
            }
        }

        public static class CatlistBean {
            private String name;
            /**
             * Null until set and stored by reference; check it before looping over a group's
             * boards.
             */
            private List<ForumlistBean> forumlist;

            public static class ForumlistBean {
                /**
                 * fid is text, as in ForumDisplayData's ForumBean, so the two can be compared with
                 * equals.
                 */
                private String fid;
                private String name;
                private String description;

                public String getFid() {
                    return fid;
                }

                public void setFid(String fid) {
                    this.fid = fid;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
                    this.description = description;
                }
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<ForumlistBean> getForumlist() {
                return forumlist;
            }

            public void setForumlist(List<ForumlistBean> forumlist) {
                this.forumlist = forumlist;
            }
        }

        public static class ThreadlistBean {
            private String tid;
            private String subject;
            /**
             * Unlike ThreadListBean, this row has its own message text and no reply list.
             */
            private String message;
            private String author;
            private String authorid;
            /**
             * views and replies stay text and need Integer.parseInt before any arithmetic, which
             * throws NumberFormatException on non-digit text.
             */
            private String views;
            private String replies;
            /**
             * price is a String here but a float in ThreadListBean, so code that handles both must
             * convert one of them, e.g. Float.parseFloat("2.5") gives 2.5f and throws on null.
             */
            private String price;

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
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

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }

        public String getTodayposts() {
            return todayposts;
        }

        public void setTodayposts(String todayposts) {
            this.todayposts = todayposts;
        }

        public String getYesterdayposts() {
            return yesterdayposts;
        }

        public void setYesterdayposts(String yesterdayposts) {
            this.yesterdayposts = yesterdayposts;
        }

        public String getPosts() {
            return posts;
        }

        public void setPosts(String posts) {
            this.posts = posts;
        }

        public UserstatsBean getUserstats() {
            return userstats;
        }

        public void setUserstats(UserstatsBean userstats) {
            this.userstats = userstats;
        }

        public List<CatlistBean> getCatlist() {
            return catlist;
        }

        public void setCatlist(List<CatlistBean> catlist) {
            this.catlist = catlist;
        }

        public List<ThreadlistBean> getThreadlist() {
            return threadlist;
        }

        public void setThreadlist(List<ThreadlistBean> threadlist) {
            this.threadlist = threadlist;
        }
    }

    public VariablesBean getVariables() {
        return Variables;
    }

    public void setVariables(VariablesBean Variables) {
        this.Variables = Variables;
    }
}
