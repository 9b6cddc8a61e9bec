/*
 * Mirrors a reply split into Variables and Message. Variables wraps the task list of one tab, and
 * Message holds the result of an apply or a draw, so a given reply may fill only one side.
 */
package com.telsalia.contacts.data;

import com.telsalia.contacts.bean.MessageBean;

import java.util.List;

/**
 * The daily tasks (module=task): the list of one tab, and the message of an apply or a draw.
 */
public class TaskSystemData {
    /**
     * The field names are capitalized, and each setter parameter reuses the same name, so "this."
     * is what writes the field rather than the parameter.
     */
    private VariablesBean Variables;
    private MessageBean Message;

    public VariablesBean getVariables() {
        return Variables;
    }

    public void setVariables(VariablesBean Variables) {
        this.Variables = Variables;
    }

    public MessageBean getMessage() {
        return Message;
    }

    public void setMessage(MessageBean Message) {
        this.Message = Message;
    }

    /**
     * Adds one level between the reply and its list, so a caller goes through
     * getVariables().getTasklist(). Either step can return null when its key is absent.
     */
    public static class VariablesBean {
        private List<TasklistBean> tasklist;

        public List<TasklistBean> getTasklist() {
            return tasklist;
        }

        public void setTasklist(List<TasklistBean> tasklist) {
            this.tasklist = tasklist;
        }

        public static class TasklistBean {
            private String taskid;
            private String name;
            private String bonus;
            /** progress in percent */
            private String csc;

            public String getTaskid() {
                return taskid;
            }

            public void setTaskid(String taskid) {
                this.taskid = taskid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getBonus() {
                return bonus;
            }

            public void setBonus(String bonus) {
                this.bonus = bonus;
            }

            /**
             * Returns the percentage as text. Parse it before use, for example "40" gives 40, and
             * handle null or non-numeric text first, since Integer.parseInt throws on both.
             */
            public String getCsc() {
                return csc;
            }

            public void setCsc(String csc) {
                this.csc = csc;
            }
        }
    }
}
