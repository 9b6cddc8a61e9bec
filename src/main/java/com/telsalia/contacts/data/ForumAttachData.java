/*
 * Holds an attachment list and one hash string; each ListBean carries an id, an attachment path
 * and a flag.
 */
package com.telsalia.contacts.data;

import java.util.List;

/** yz_base:index ac=attach: the member's forum images and the upload hash; flag is set by the app ("1" = put in the post). */
public class ForumAttachData {
    /**
     * One hash for the whole list, not per item; it stays null until setHash runs.
     */
    private String hash;
    private List<ListBean> list;

    public static class ListBean {
        private String aid;
        private String attachment;
        /**
         * Compare with "1".equals(flag); it starts null, which that check treats like any value
         * other than "1".
         */
        private String flag;

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getAttachment() {
            return attachment;
        }

        public void setAttachment(String attachment) {
            this.attachment = attachment;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }
}
