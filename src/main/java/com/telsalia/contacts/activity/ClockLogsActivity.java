/*
 * Shows the signed-in user's clock-in record: a header with invest, income and clock-in counts
 * plus a reward-time hint, and a list of clock-in logs. onCreate styles the toolbar, attaches the
 * inflated header to the list with an empty adapter, and then calls getData once. A successful
 * response fills both the header and the adapter.
 */
package com.telsalia.contacts.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.ClockLogsAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.ClockData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 打卡记录
 *
 * 打卡任务
 */

public class ClockLogsActivity extends AppCompatActivity {

    private ClockLogsAdapter logAdapter;
    /**
     * Kept as a field so the response callback can find and fill the header's views after the
     * request returns.
     */
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_logs);
        Function.setStatusBarColor(this, "FULLSCREEN");

        // 加载布局
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsSystemWindows(true);
        toolbar.setStyle("white", "#44000000");
        toolbar.setTitle("我的战绩");

        headerView = View.inflate(this, R.layout.list_header_clock_log, null);

        // 列表视图
        logAdapter = new ClockLogsAdapter(this, null, "打卡");
        // The adapter starts with no rows; updateAdapter fills it when the response arrives.
        ListView logList = findViewById(R.id.logList);
        logList.addHeaderView(headerView, null, false);
        logList.setAdapter(logAdapter);
        // 获取数据
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // 传入的参数
        Map<String, String> params = new HashMap<>();
        // 获取用户资料
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        // uid is added only for a logged-in profile, where member_uid is not "0". Otherwise the
        // request is sent without it.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            params.put("uid", userProfile.getVariables().getMember_uid());
        }

        String url = "http://union.sample-host.example/plugin.php?id=yz_clock:index&ac=logs&appid=1&mobile=2";
        ApiUtils.get(url, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) { }

            @Override
            public void onSuccess(String data) {
                // 解析Json数据
                ClockData clockData = JSON.parseObject(data, ClockData.class);
                // A code other than "success" shows the server's code and message. A success with
                // no data leaves the header and list unchanged.
                if (clockData.getCode().equals("success")) {
                    if (clockData.getData() != null) {
                        TextView investCount = headerView.findViewById(R.id.investCount);
                        TextView incomeCount = headerView.findViewById(R.id.incomeCount);
                        TextView clockCount = headerView.findViewById(R.id.clockCount);
                        TextView clockCountTitle = headerView.findViewById(R.id.clockCountTitle);
                        TextView bonusTime = headerView.findViewById(R.id.bonusTime);

                        // 设置数据
                        investCount.setText(clockData.getData().getInvestCount());
                        incomeCount.setText(clockData.getData().getIncomeCount());
                        clockCount.setText(clockData.getData().getClockCount());
                        clockCountTitle.setText("成功打卡(次)");
                        bonusTime.setVisibility(View.VISIBLE);
                        // The day's endTime from the response goes into the reward hint, which
                        // becomes visible only here.
                        bonusTime.setText("每天" + clockData.getData().getEndTime() + "成功打卡后来此页面查看领奖");
                        logAdapter.updateAdapter(clockData.getData().getClockLogs(), "打卡");
                    }
                } else {
                    ApiError.showMsg(ClockLogsActivity.this, clockData.getCode(), clockData.getMsg());
                }
            }
            @Override
            public void onFailure(int errorCode) {
                // On a network or request failure the header and list are left as they were, and
                // only the error is shown.
                ApiError.showError(ClockLogsActivity.this, errorCode);
            }
        });
    }
}
