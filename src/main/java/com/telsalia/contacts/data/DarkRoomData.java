/*
 * Wraps the dark room reply in one VariablesBean whose crimelist holds CrimeBean rows in the order
 * received.
 */
package com.telsalia.contacts.data;

import com.telsalia.contacts.bean.CrimeBean;

import java.util.List;

/**
 * Reply of module=forummisc&action=showdarkroom: the banned accounts, newest first.
 */
public class DarkRoomData {
    /**
     * Capitalised to match the reply's Variables key; null until set, so check it before
     * getCrimelist().
     */
    private VariablesBean Variables;

    public VariablesBean getVariables() {
        return Variables;
    }

    public void setVariables(VariablesBean Variables) {
        this.Variables = Variables;
    }

    public static class VariablesBean {
        private List<CrimeBean> crimelist;

        public List<CrimeBean> getCrimelist() {
            return crimelist;
        }

        public void setCrimelist(List<CrimeBean> crimelist) {
            this.crimelist = crimelist;
        }
    }
}
