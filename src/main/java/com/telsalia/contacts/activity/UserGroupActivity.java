/*
 * Loads the user's level data once when the screen opens and shows it in a list. A toolbar menu
 * opens the level explanation page in the in-app browser. The network callback stores the parsed
 * data in a field that openWebBrowser reads, so the menu only works after a response has arrived.
 * Before the adapter is built, the data is marked VIP when the stored user profile's first space
 * entry has an avatar status other than "0".
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.UserGroupAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.SpaceBean;
import com.telsalia.contacts.data.UserGroupData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class UserGroupActivity extends AppCompatActivity {

    private ListView groupList;
    /**
     * Null until the request succeeds. It stays null after a failed request, so the menu keeps
     * showing the loading toast.
     */
    private UserGroupData userGroupData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group);
        Function.setStatusBarColor(this, "#fd9527");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        toolbar.setTitle("算力等级", 3);
        toolbar.setMenu("进阶说明");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                openWebBrowser();
            }
        });

        groupList = (ListView) findViewById(R.id.groupList);

        getData();
    }

    /**
     * Depends on getData's success callback having set userGroupData. Until then it only shows a
     * loading toast.
     */
    public void openWebBrowser() {
        if (userGroupData != null) {
            Intent intent = new Intent(this, WebBrowserActivity.class);
            intent.putExtra("type", "default");
            intent.putExtra("title", "等级说明");
            // The detail URL from the response is joined to the site root as a relative path.
            intent.putExtra("url", "http://www.app.example/" + userGroupData.getDetailUrl());
            startActivity(intent);
        } else {
            Toast.makeText(this, "数据加载中...", Toast.LENGTH_SHORT).show();
        }
    }

    private void getData() {
        Request request = new Request.Builder()
                .url("http://m.app.example/plugin.php?id=yz_base:index&ac=group&mobile=2")
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(UserGroupActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // The parsed data is kept in the field so both the adapter and openWebBrowser can
                // use it.
                userGroupData = JSON.parseObject(response, UserGroupData.class);
                UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
                if (userProfile != null) {
                    // Only the first space entry is consulted.
                    SpaceBean space = userProfile.getVariables().getSpace().get(0);
                    if (space != null && !space.getAvatarstatus().equals("0")) {
                        // Set before the adapter is created below, so the adapter receives data
                        // that is already flagged.
                        userGroupData.setIsVip(1);
                    }
                }
                UserGroupAdapter userGroupAdapter = new UserGroupAdapter(UserGroupActivity.this, userGroupData);
                groupList.setAdapter(userGroupAdapter);
            }
        });
    }

}
