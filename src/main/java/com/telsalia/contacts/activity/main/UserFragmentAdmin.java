/*
 * Shows an administrator panel. onCreateView inflates the layout and binds the five clickable
 * views, then onActivityCreated makes this fragment their shared click listener and requests the
 * number of new private messages. When that reply arrives, the count is written into the warning
 * button's label. Clicks go through onClick to the bank, task, close, report or chat-list screen.
 * The listeners rely on the views bound in onCreateView, so onActivityCreated must run after it.
 */
package com.telsalia.contacts.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.AdminReportActivity;
import com.telsalia.contacts.activity.AdminTaskActivity;
import com.telsalia.contacts.activity.TaskCloseActivity;
import com.telsalia.contacts.activity.bank.BankActivity;
import com.telsalia.contacts.activity.chat.ChatListActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.data.UserProfileData;

public class UserFragmentAdmin extends Fragment implements View.OnClickListener{

    /**
     * Set from getActivity() in onCreateView and used as the source context for every Intent built
     * in onClick.
     */
    private Context mContext;
    private TextView btnWarning;
    private LinearLayout adminBank;
    private LinearLayout adminTask;
    private LinearLayout adminClose;
    private LinearLayout adminReport;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated with no parent, so the container argument is ignored and the fragment host
        // attaches the returned view.
        View view = View.inflate(getActivity(), R.layout.fragment_user_admin, null);
        btnWarning = (TextView) view.findViewById(R.id.btnWarning);
        adminBank = (LinearLayout) view.findViewById(R.id.adminBank);
        adminTask = (LinearLayout) view.findViewById(R.id.adminTask);
        adminClose = (LinearLayout) view.findViewById(R.id.adminClose);
        adminReport = (LinearLayout) view.findViewById(R.id.adminReport);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnWarning.setOnClickListener(this);
        adminBank.setOnClickListener(this);
        adminTask.setOnClickListener(this);
        adminClose.setOnClickListener(this);
        adminReport.setOnClickListener(this);
        // Called after the listeners are attached, so the warning button can be tapped with its
        // layout text before the reply arrives.
        getMessageCount();
    }

    private void getMessageCount() {
        String url = "http://m.app.example/api/mobile/index.php?version=4&module=mypm&mobile=2&page=&filter=newpm";
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String message) {
                // A null parse result or a missing variables section returns early, leaving the
                // label unchanged.
                UserProfileData profileData = JSON.parseObject(message, UserProfileData.class);
                if (profileData == null || profileData.getVariables() == null) {
                    return;
                }
                String count = profileData.getVariables().getCount();
                // Only a non-null count replaces the label, and it is inserted into the sentence
                // exactly as received.
                if (count != null) {
                    btnWarning.setText("管理员注意：有"+count+"条警告提示！");
                }
            }

            @Override
            public void onFailure(int error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adminBank:
                Intent intent1 = new Intent(mContext, BankActivity.class);
                // Passes mode=admin to BankActivity; the warning button below uses the same "mode"
                // key with "msg" for ChatListActivity.
                intent1.putExtra("mode", "admin");
                startActivity(intent1);
                break;
            case R.id.adminTask:
                startActivity(new Intent(mContext, AdminTaskActivity.class));
                break;
            case R.id.adminClose:
                startActivity(new Intent(mContext, TaskCloseActivity.class));
                break;
            case R.id.adminReport:
                startActivity(new Intent(mContext, AdminReportActivity.class));
                break;
            case R.id.btnWarning:
                Intent intent2 = new Intent(mContext, ChatListActivity.class);
                intent2.putExtra("mode", "msg");
                startActivity(intent2);
                break;
        }
    }
}
