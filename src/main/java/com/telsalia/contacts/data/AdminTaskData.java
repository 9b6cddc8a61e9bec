package com.telsalia.contacts.data;

import java.util.List;

/**
 * The admin's audit queue (yz_task:index&ac=list&taskOrder=audit): the waiting tasks and their count.
 */
public class AdminTaskData {
    private String count;
    private List<TaskRewardData> taskList;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<TaskRewardData> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskRewardData> taskList) {
        this.taskList = taskList;
    }
}
