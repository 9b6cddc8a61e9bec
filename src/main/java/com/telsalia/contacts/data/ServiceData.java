/*
 * Groups two nested value holders, ContactBean and MasterBean, with two String fields, all exposed
 * through plain getters and setters that store and return values unchanged. The nested objects
 * start null and nothing here creates them, so getContact() or getMaster() must be checked before
 * their own getters are called.
 */
package com.telsalia.contacts.data;

public class ServiceData {

    private ContactBean contact;
    private MasterBean master;
    /**
     * work and time are free text held as String; no format is checked and no parsing is applied
     * here.
     */
    private String work;
    private String time;

    public ContactBean getContact() {
        return contact;
    }

    public void setContact(ContactBean contact) {
        this.contact = contact;
    }

    public MasterBean getMaster() {
        return master;
    }

    public void setMaster(MasterBean master) {
        this.master = master;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public static class ContactBean {
        /**
         * The field name begins with capitals, and its accessors are getQQGroup and setQQGroup,
         * matching the field letter for letter rather than the lower-camel form the other fields
         * use.
         */
        private String QQGroup;
        private String publicNumber;
        private String answer;
        private String report;
        private String auditA;
        private String auditB;
        private String complaint;

        public String getQQGroup() {
            return QQGroup;
        }

        public void setQQGroup(String QQGroup) {
            this.QQGroup = QQGroup;
        }

        public String getPublicNumber() {
            return publicNumber;
        }

        public void setPublicNumber(String publicNumber) {
            this.publicNumber = publicNumber;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getReport() {
            return report;
        }

        public void setReport(String report) {
            this.report = report;
        }

        public String getAuditA() {
            return auditA;
        }

        public void setAuditA(String auditA) {
            this.auditA = auditA;
        }

        public String getAuditB() {
            return auditB;
        }

        public void setAuditB(String auditB) {
            this.auditB = auditB;
        }

        public String getComplaint() {
            return complaint;
        }

        public void setComplaint(String complaint) {
            this.complaint = complaint;
        }
    }

    public static class MasterBean {

        /**
         * MasterBean's uid is a String with no link to the contact fields or to the outer work and
         * time values; each is set on its own.
         */
        private String uid;
        private String mobile;
        private String qq;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }
    }
}
