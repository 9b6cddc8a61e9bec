/*
 * Plain mutable holder for one response: a Version and Charset string, a VariablesBean of member
 * and session values, a RegBeforeBean of registration form values, and a MessageBean. Its only
 * behaviour is getters and setters, which store and return whatever they are given. No field is
 * validated, defaulted or cross-checked, so a field that was never set reads back as null.
 */
package com.telsalia.contacts.data;

import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.bean.NoticeBean;

public class UserRegisterData {

    /**
     * Version and Charset are kept as raw text; nothing in this class parses or compares them.
     */
    private String Version;
    private String Charset;
    /**
     * Variables, regBefore and Message all start null and stay null until their setter runs, so
     * callers must null-check before reaching into a nested bean.
     */
    private VariablesBean Variables;
    private RegBeforeBean regBefore;
    private MessageBean Message;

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

    public RegBeforeBean getRegBefore() {
        return regBefore;
    }

    public void setRegBefore(RegBeforeBean regBefore) {
        this.regBefore = regBefore;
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

    /**
     * Holds member and session values. Every field is a String except ismoderator and notice, so
     * numeric ids such as member_uid must be parsed by the caller before any arithmetic or numeric
     * comparison.
     */
    public static class VariablesBean {

        private String cookiepre;
        private String auth;
        private String saltkey;
        /**
         * member_uid is text, so a check against a uid has to compare strings: "0" and "00" are
         * different values here.
         */
        private String member_uid;
        private String member_username;
        private String member_avatar;
        private String groupid;
        /**
         * This formhash is a separate field from RegBeforeBean's formhash; setting one never
         * updates the other.
         */
        private String formhash;
        /**
         * ismoderator is typed Object, so it holds whatever a caller or binder puts in, whether a
         * string, a number or a boolean. Readers must test its runtime type before casting it.
         */
        private Object ismoderator;
        private String readaccess;
        /**
         * notice is a nested NoticeBean reference that is stored and returned as is, and is null
         * until set.
         */
        private NoticeBean notice;

        public String getCookiepre() {
            return cookiepre;
        }

        public void setCookiepre(String cookiepre) {
            this.cookiepre = cookiepre;
        }

        public String getAuth() {
            return auth;
        }

        public void setAuth(String auth) {
            this.auth = auth;
        }

        public String getSaltkey() {
            return saltkey;
        }

        public void setSaltkey(String saltkey) {
            this.saltkey = saltkey;
        }

        public String getMember_uid() {
            return member_uid;
        }

        public void setMember_uid(String member_uid) {
            this.member_uid = member_uid;
        }

        public String getMember_username() {
            return member_username;
        }

        public void setMember_username(String member_username) {
            this.member_username = member_username;
        }

        public String getMember_avatar() {
            return member_avatar;
        }

        public void setMember_avatar(String member_avatar) {
            this.member_avatar = member_avatar;
        }

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public String getFormhash() {
            return formhash;
        }

        public void setFormhash(String formhash) {
            this.formhash = formhash;
        }

        public Object getIsmoderator() {
            return ismoderator;
        }

        public void setIsmoderator(Object ismoderator) {
            this.ismoderator = ismoderator;
        }

        public String getReadaccess() {
            return readaccess;
        }

        public void setReadaccess(String readaccess) {
            this.readaccess = readaccess;
        }

        public NoticeBean getNotice() {
            return notice;
        }

        public void setNotice(NoticeBean notice) {
            this.notice = notice;
        }

    }

    /**
     * Holds the values for a registration form: email, username, two password fields, formhash,
     * idhash and seccode. This bean does not check that password and password2 match, or that any
     * field is non-empty; that is left to whoever fills or reads it.
     */
    public static class RegBeforeBean {

        private String email;
        private String username;
        private String password;
        /**
         * password2 is stored independently of password; nothing here copies one to the other or
         * compares them.
         */
        private String password2;
        private String formhash;
        private String idhash;
        private String seccode;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPassword2() {
            return password2;
        }

        public void setPassword2(String password2) {
            this.password2 = password2;
        }

        public String getFormhash() {
            return formhash;
        }

        public void setFormhash(String formhash) {
            this.formhash = formhash;
        }

        public String getIdhash() {
            return idhash;
        }

        public void setIdhash(String idhash) {
            this.idhash = idhash;
        }

        public String getSeccode() {
            return seccode;
        }

        public void setSeccode(String seccode) {
            this.seccode = seccode;
        }
    }

}
