/*
 * Wraps a follow reply in one VariablesBean holding two separate lists: followTask with
 * TaskRewardData rows and followUser with FollowBean rows. Either list stays null when not set,
 * and the two are not linked here, so a screen can read one without the other.
 */
package com.telsalia.contacts.data;

import java.util.List;

/**
 * Discuz module=follow lists: followed users and the tasks of followed shops.
 */
public class FollowData {
    /**
     * Capitalised to match the reply's Variables key; getVariables is null until set, so guard it
     * before reading either list.
     */
    private VariablesBean Variables;

    public VariablesBean getVariables() {
        return Variables;
    }

    public void setVariables(VariablesBean Variables) {
        this.Variables = Variables;
    }

    public static class VariablesBean {
        private List<TaskRewardData> followTask;
        /**
         * Stored by reference; changes to the list passed to setFollowUser show through
         * getFollowUser.
         */
        private List<FollowBean> followUser;

        public List<TaskRewardData> getFollowTask() {
            return followTask;
        }

        public void setFollowTask(List<TaskRewardData> followTask) {
            this.followTask = followTask;
        }

        public List<FollowBean> getFollowUser() {
            return followUser;
        }

        public void setFollowUser(List<FollowBean> followUser) {
            this.followUser = followUser;
        }

        /**
         * A follow row; mutual "1" = both follow each other.
         */
        public static class FollowBean {
            private String uid;
            private String followuid;
            private String status;
            /**
             * viper is kept as received; its values are not checked here.
             */
            private String viper;
            private String dateline;
            /**
             * Compare as text with "1".equals(mutual), which is false for null and any other
             * value, so only an explicit "1" shows a two-way follow.
             */
            private String mutual;
            /**
             * title, className, reward, tid and type sit on the same row as the user ids; nothing
             * here requires them to be set together, so a row may carry some and not others.
             */
            private String title;
            private String className;
            /**
             * reward is text; parse it before any arithmetic and expect NumberFormatException on
             * null or non-numeric text.
             */
            private String reward;
            private String tid;
            private String type;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getFollowuid() {
                return followuid;
            }

            public void setFollowuid(String followuid) {
                this.followuid = followuid;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getViper() {
                return viper;
            }

            public void setViper(String viper) {
                this.viper = viper;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public String getMutual() {
                return mutual;
            }

            public void setMutual(String mutual) {
                this.mutual = mutual;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getClassName() {
                return className;
            }

            public void setClassName(String className) {
                this.className = className;
            }

            public String getReward() {
                return reward;
            }

            public void setReward(String reward) {
                this.reward = reward;
            }

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
