/*
 * Holds a top-level uid and error string, Version and Charset strings, a MessageBean, and a nested
 * VariablesEntity that gathers further strings, a notice, space and message lists, extcredits and
 * a count. Every accessor only stores or returns a field; nothing validates the values or links
 * one to another.
 */
package com.telsalia.contacts.data;

import com.telsalia.contacts.bean.ExtCreditsBean;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.bean.MsgListBean;
import com.telsalia.contacts.bean.NoticeBean;
import com.telsalia.contacts.bean.SpaceBean;

import java.util.List;

public class UserProfileData {

    private String uid;
    /**
     * error is a plain String kept alongside the other fields; nothing here clears it when other
     * fields are set, so an earlier value stays until setError replaces it.
     */
    private String error;

    /**
     * These three fields start with a capital letter, while their accessors use the usual
     * getVersion, getCharset and getMessage forms; the setter parameters shadow the fields, so the
     * this. prefix is what makes each assignment reach the field.
     */
    private String Version;
    private String Charset;
    private MessageBean Message;

    /**
     * Null until setVariables runs; callers must check it before calling any of its getters, since
     * every inner value is reached through it.
     */
    private VariablesEntity Variables;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }

    public String getCharset() {
        return Charset;
    }

    public void setCharset(String Charset) {
        this.Charset = Charset;
    }

    public MessageBean getMessage() {
        return Message;
    }

    public void setMessage(MessageBean Message) {
        this.Message = Message;
    }

    public VariablesEntity getVariables() {
        return Variables;
    }

    public void setVariables(VariablesEntity Variables) {
        this.Variables = Variables;
    }

    public static class VariablesEntity {
        private String cookiepre;
        private String auth;
        private String saltkey;
        /**
         * member_uid is separate from the outer uid field, and nothing copies one into the other,
         * so the two can disagree.
         */
        private String member_uid;
        private String member_username;
        private String member_avatar;
        private String groupid;
        private String formhash;
        private String ismoderator;
        private String readaccess;
        private NoticeBean notice;

        /**
         * Null until setSpace is called; the setter keeps the caller's list, so changes to that
         * list appear through getSpace.
         */
        private List<SpaceBean> space;

        private ExtCreditsBean extcredits;
        private List<MsgListBean> list;
        /**
         * count is a String set on its own; nothing keeps it equal to list.size(), so code needing
         * the number of entries has to choose which of the two to rely on.
         */
        private String count;

        public void setCookiepre(String cookiepre) {
            this.cookiepre = cookiepre;
        }

        public void setAuth(String auth) {
            this.auth = auth;
        }

        public void setSaltkey(String saltkey) {
            this.saltkey = saltkey;
        }

        public void setMember_uid(String member_uid) {
            this.member_uid = member_uid;
        }

        public void setMember_username(String member_username) {
            this.member_username = member_username;
        }

        public void setMember_avatar(String member_avatar) {
            this.member_avatar = member_avatar;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public void setFormhash(String formhash) {
            this.formhash = formhash;
        }

        public void setIsmoderator(String ismoderator) {
            this.ismoderator = ismoderator;
        }

        public void setReadaccess(String readaccess) {
            this.readaccess = readaccess;
        }

        public void setNotice(NoticeBean notice) {
            this.notice = notice;
        }

        public void setSpace(List<SpaceBean> space) {
            this.space = space;
        }

        public void setExtcredits(ExtCreditsBean extcredits) {
            this.extcredits = extcredits;
        }

        public void setList(List<MsgListBean> list) {
            this.list = list;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getCookiepre() {
            return cookiepre;
        }

        public String getAuth() {
            return auth;
        }

        public String getSaltkey() {
            return saltkey;
        }

        public String getMember_uid() {
            return member_uid;
        }

        public String getMember_username() {
            return member_username;
        }

        public String getMember_avatar() {
            return member_avatar;
        }

        public String getGroupid() {
            return groupid;
        }

        public String getFormhash() {
            return formhash;
        }

        public String getIsmoderator() {
            return ismoderator;
        }

        public String getReadaccess() {
            return readaccess;
        }

        public NoticeBean getNotice() {
            return notice;
        }

        public List<SpaceBean> getSpace() {
            return space;
        }

        public ExtCreditsBean getExtcredits() {
            return extcredits;
        }

        public List<MsgListBean> getList() {
            return list;
        }

        public String getCount() {
            return count;
        }
    }
}
