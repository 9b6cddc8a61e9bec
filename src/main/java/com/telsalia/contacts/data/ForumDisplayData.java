/*
 * Wraps one board's reply in a VariablesBean holding the board's fid and name, its thread rows as
 * ThreadListBean and a reward unit label.
 */
package com.telsalia.contacts.data;

import com.telsalia.contacts.bean.ThreadListBean;
import java.util.List;

/** Discuz module=forumdisplay: one board and a page of its threads. */
public class ForumDisplayData {
    /**
     * Capitalised to match the reply's Variables key; null until set, so check it before reading
     * the board or its threads.
     */
    private VariablesBean Variables;

    public static class VariablesBean {
        private ForumBean forum;
        /**
         * The underscore name follows the reply key forum_threadlist; the list is null until set
         * and keeps the order received.
         */
        private List<ThreadListBean> forum_threadlist;
        /**
         * reward_unit is plain text held beside the threads; nothing here ties it to a thread's
         * price.
         */
        private String reward_unit;

        public static class ForumBean {
            private String fid;
            private String name;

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
        }

        public ForumBean getForum() {
            return forum;
        }

        public void setForum(ForumBean forum) {
            this.forum = forum;
        }

        public List<ThreadListBean> getForum_threadlist() {
            return forum_threadlist;
        }

        public void setForum_threadlist(List<ThreadListBean> forum_threadlist) {
            this.forum_threadlist = forum_threadlist;
        }

        public String getReward_unit() {
            return reward_unit;
        }

        public void setReward_unit(String reward_unit) {
            this.reward_unit = reward_unit;
        }
    }

    public VariablesBean getVariables() {
        return Variables;
    }

    public void setVariables(VariablesBean Variables) {
        this.Variables = Variables;
    }
}
