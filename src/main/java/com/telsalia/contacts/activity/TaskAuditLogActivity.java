/*
 * Hosts a tabbed pager of TaskAuditLogFragment pages, one per title, with an indicator driving the
 * pager. The "action" extra "finish" gives one tab and any other value gives three. The "page"
 * extra picks the starting tab by index. Two public getters expose the deposit and riskUser extras
 * to code holding this activity.
 */
package com.telsalia.contacts.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.fragment.TaskAuditLogFragment;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskAuditLogActivity extends AppCompatActivity {

    private String deposit;
    private String riskUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_audit_log);

        Function.setStatusBarColor(this,"#000000");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("任务记录");

        ViewPager auditLogPager=findViewById(R.id.auditLogPager);
        ViewPagerIndicator indicator=findViewById(R.id.indicator);

        //保证金
        this.deposit=getIntent().getStringExtra("deposit");

        // Each title serves as both the tab label and the fragment's argument, so tab i and
        // fragment i share a title.
        List<String> titles=null;
        String action=getIntent().getStringExtra("action");
        if(action!=null && action.equals("finish")){
            //只需要完成列表
            titles=Arrays.asList("完成列表");
        }else{
            //全部列表
            titles=Arrays.asList("进行中","已通过","未通过");
        }


        List<Fragment> auditLogFragment=new ArrayList<>();
        for(String title : titles){
            auditLogFragment.add(TaskAuditLogFragment.newInstance(title));
        }

        FragmentAdapter adapter=new FragmentAdapter(getSupportFragmentManager(),auditLogFragment);
        auditLogPager.setAdapter(adapter);

        indicator.setTitles(titles);

        //跳转到未通过或者已通过
        String page=getIntent().getStringExtra("page");
        // "fail" maps to index 2 and "pass" to index 1 of the three-tab list; any other value, or
        // none, opens tab 0.
        if(page!=null){
            switch (page){
                case "fail":
                    indicator.setViewPager(auditLogPager,2);
                    break;
                case "pass":
                    indicator.setViewPager(auditLogPager,1);
                    break;
                default:
                    indicator.setViewPager(auditLogPager,0);
            }
        }else{
            indicator.setViewPager(auditLogPager,0);
        }
    }

    /**
     * Read from the intent on every call, unlike deposit, which is stored once in onCreate.
     */
    public String getRiskUser(){
        return getIntent().getStringExtra("riskUser");
    }

    public String getDeposit(){
        return this.deposit;
    }


}
