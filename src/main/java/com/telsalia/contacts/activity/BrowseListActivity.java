/*
 * Shows a paged list of browse ads fetched from the server and routes taps to the viewer, web
 * page, task or edit screens. When started without a "mode" extra it lists every ad, and its
 * toolbar button opens a second copy in "mine" mode, where taps edit the user's own ads. getData
 * sends the current page and mode, and its success callback passes the list to setAdapter, which
 * creates the adapter, replaces the list or appends to it. realPosition keeps the last tapped or
 * long-pressed row so that onActivityResult and browseDelete can act on that row after an
 * asynchronous return.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.BrowseTxtAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.BrowseData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览大厅管理
 */

public class BrowseListActivity extends AppCompatActivity {
    /**
     * Page to request next: starts at 1, is reset to 1 on pull-to-refresh or after a post/edit
     * returns OK, and is raised on load-more then lowered again if that page fails or comes back
     * empty.
     */
    private int page = 1;
    /**
     * Either the intent's "mode" extra or "all" when none was given; it is sent to the server and
     * handed to the adapter.
     */
    private String mode;
    /**
     * Backing list shared with the adapter: replaced when page 1 arrives, extended by later pages,
     * and edited in place on delete and after a view returns.
     */
    private List<BrowseData.DataBean> browseListData;
    private BrowseTxtAdapter browseAdapter;
    private ListView browseList;
    private SwipeRefreshView swipeRefresh;
    private AlertDialog confirmDialog;
    /**
     * Index of the row last tapped or long-pressed, read later by browseDelete and
     * onActivityResult to find the affected item.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_list);

        Function.setStatusBarColor(this, "#fd9527");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");

        // A missing extra means the general hall; any other value, such as "mine", gives the
        // management toolbar.
        mode = getIntent().getStringExtra("mode");

        if (mode == null){
            mode = "all";
            toolbar.setTitle("浏览大厅");
            toolbar.setMenu("管 理");
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int index) {
                    // Opens a new instance of this screen in "mine" mode instead of switching the
                    // current one.
                    Intent intent = new Intent(BrowseListActivity.this, BrowseListActivity.class);
                    intent.putExtra("mode", "mine");
                    startActivity(intent);
                }
            });
        }else {
            toolbar.setTitle("管理浏览广告");
            toolbar.setMenu("发 布");
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int index) {
                    Intent intent = new Intent(BrowseListActivity.this, PostBrowseActivity.class);
                    // Request code 1: an OK result reloads the list from page 1.
                    startActivityForResult(intent, 1);
                }
            });
        }


        browseList = findViewById(R.id.browseList);

        browseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                // In "mine" mode a tap edits the ad, passing the whole row serialized as JSON.
                if (mode != null && mode.equals("mine")){
                    String json = JSON.toJSONString(browseListData.get(realPosition));
                    Intent intent = new Intent(BrowseListActivity.this, PostBrowseActivity.class);
                    intent.putExtra("mode", "edit");
                    intent.putExtra("browseJson", json);
                    startActivityForResult(intent, 1);
                }else {
                    // A tid of "0" sends the ad to the web page or picture viewer; any other tid
                    // opens the task screen.
                    if (browseListData.get(realPosition).getTid().equals("0")){
                        // With no picture the ad is a web page: an already value of "0" (not yet
                        // viewed) opens it as a paid BrowseAds view with its price, otherwise as a
                        // plain page titled as already viewed.
                        if (browseListData.get(realPosition).getPic().isEmpty()){
                            Intent intent = new Intent(BrowseListActivity.this, WebBrowserActivity.class);
                            if (browseListData.get(realPosition).getAlready().equals("0")){
                                intent.putExtra("type", "BrowseAds");
                                intent.putExtra("aid", browseListData.get(realPosition).getAid());
                                intent.putExtra("price", browseListData.get(realPosition).getPrice());
                            }else {
                                intent.putExtra("type", "default");
                                intent.putExtra("aid", browseListData.get(realPosition).getAid());
                                intent.putExtra("title", "已经浏览");
                            }
                            intent.putExtra("url", browseListData.get(realPosition).getUrl());
                            // Request code 0: an OK result marks this row viewed and lowers its
                            // remaining count in onActivityResult.
                            startActivityForResult(intent, 0);
                        }else {
                            String json = JSON.toJSONString(browseListData.get(realPosition));
                            Intent intent = new Intent(BrowseListActivity.this, BrowseViewActivity.class);
                            intent.putExtra("json", json);
                            startActivityForResult(intent, 0);
                        }
                    }else {
                        Intent intent = new Intent(BrowseListActivity.this, TaskViewActivity.class);
                        intent.putExtra("tid", browseListData.get(realPosition).getTid());
                        if (browseListData.get(realPosition).getAlready().equals("0")){
                            // The aid is passed only for rows not yet viewed.
                            intent.putExtra("aid", browseListData.get(realPosition).getAid());
                        }
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        browseList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
                // Only a profile whose group id is "1" gets the delete dialog; returning true in
                // every case consumes the long press so the item's click is not also fired.
                if (userProfile != null){
                    if (userProfile.getVariables().getGroupid().equals("1")){
                        realPosition = position;
                        showConfirmDialog();
                    }
                }
                return true;
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from the first page, so setAdapter replaces the list rather
                // than appending.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request; setAdapter or onFailure lower it again if
                // nothing is added.
                page++;
                getData();
            }
        });

        ImageView browsePost = findViewById(R.id.browsePost);
        browsePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrowseListActivity.this, PostBrowseActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // First load uses page 1 and the mode chosen above.
        getData();
    }

    /**
     * Sends page, mode and, when a profile exists, the user's uid; the result goes through
     * setAdapter or the failure branch.
     */
    private void getData(){
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("mode", mode);

        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null){
            map.put("uid", userProfile.getVariables().getMember_uid());
        }

        ApiUtils.get("https://union.service.example/plugin.php?id=yz_browse:index&ac=list&appid=1&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int errorCode, Exception e) {
                // A failed later page rolls the counter back so the next load-more asks for the
                // same page again; a failed first page is treated as an empty list.
                if (page > 1){
                    --page;
                    swipeRefresh.setLoading(false);
                }else {
                    setAdapter(null);
                }
                ApiError.showError(BrowseListActivity.this, errorCode, e);
            }

            @Override
            public void onSuccess(String Json) {
                // The parsed list, which may be null or empty, decides in setAdapter whether
                // loading has reached its end.
                BrowseData browseData =JSON.parseObject(Json, BrowseData.class);
                setAdapter(browseData.getData());
            }
        });
    }

    /**
     * First call creates the adapter; after that page 1 replaces the list and later pages append.
     * Example: on page 2, an empty result lowers page back to 1 and marks the load end, while 10
     * rows are appended and loading stays open.
     */
    private void setAdapter(List<BrowseData.DataBean> dataBeanList){
        if (browseAdapter == null){
            browseListData = dataBeanList;
            browseAdapter = new BrowseTxtAdapter(BrowseListActivity.this, browseListData, mode);
            browseList.setAdapter(browseAdapter);
            if (browseListData == null || browseListData.size() == 0){
                swipeRefresh.setLoadEnd(true);
            }
        }else {
            if (page == 1){
                browseListData = dataBeanList;
                browseAdapter.updateAdapter(browseListData);
                if (dataBeanList != null && dataBeanList.size() > 0){
                    swipeRefresh.setLoadEnd(false);
                }else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            }else {
                if (dataBeanList != null && dataBeanList.size() > 0){
                    browseListData.addAll(dataBeanList);
                    browseAdapter.updateAdapter(browseListData);
                    swipeRefresh.setLoadEnd(false);
                }else {
                    --page;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    private void showConfirmDialog(){
        // The dialog is built once and reused for each long press; it is not cancelable, so only
        // its two buttons close it.
        if (confirmDialog == null){
            View dialogView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negative = dialogView.findViewById(R.id.negative);
            TextView positive = dialogView.findViewById(R.id.positive);

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open until the server reports success.
                    browseDelete();
                }
            });

            TextView text = dialogView.findViewById(R.id.text);
            text.setText("删除此条广告？");

            confirmDialog = new AlertDialog.Builder(BrowseListActivity.this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }
        confirmDialog.show();
    }

    /**
     * Deletes the row at realPosition on the server and, on success, removes it from the list;
     * nothing is sent when there is no list, no profile or the uid is "0".
     */
    private void browseDelete(){
        if (browseListData != null){
            UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
            if (userProfile != null){
                if (!userProfile.getVariables().getMember_uid().equals("0")){
                    // The token is the MD5 of the uid, a fixed string, "1" and the ad's aid joined
                    // in that order.
                    String token = Function.getMd5(userProfile.getVariables().getMember_uid() + "1com.telsalia.clock.md5." + "1" + browseListData.get(realPosition).getAid());
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", userProfile.getVariables().getMember_uid());
                    map.put("aid", browseListData.get(realPosition).getAid());
                    map.put("token", token);
                    ApiUtils.get("https://union.service.example/plugin.php?id=yz_browse:index&ac=delete&appid=1&mobile=2", map, new ApiUtils.onDisposeListener() {
                        @Override
                        public void onBefore(String url) {
                        }

                        @Override
                        public void onFailure(int errorCode, Exception e) {
                            ApiError.showError(BrowseListActivity.this, errorCode, e);
                        }

                        @Override
                        public void onSuccess(String Json) {
                            MsgBean msgBean =JSON.parseObject(Json, MsgBean.class);
                            // Only the code "success" removes the row locally; realPosition must
                            // still point at the same row when this reply arrives.
                            if (msgBean.getCode().equals("success")){
                                Toast.makeText(BrowseListActivity.this, msgBean.getMsg(), Toast.LENGTH_SHORT).show();
                                confirmDialog.dismiss();
                                browseListData.remove(realPosition);
                                browseAdapter.updateAdapter(browseListData);
                            }else {
                                // Any other code is shown to the user and the dialog is left open
                                // for another try or cancel.
                                ApiError.showMsg(BrowseListActivity.this, msgBean.getCode(), msgBean.getMsg());
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Returning OK from a viewer marks the row viewed and lowers its count by one, e.g. num
        // "5" becomes "4", without refetching.
        if (requestCode == 0 && resultCode == RESULT_OK){
            if (browseListData != null){
                browseListData.get(realPosition).setAlready("1");
                int num = Integer.valueOf(browseListData.get(realPosition).getNum()) - 1;
                browseListData.get(realPosition).setNum(String.valueOf(num));
                browseAdapter.updateAdapter(browseListData);
            }
        }
        // After posting or editing, the whole list is reloaded from page 1.
        if (requestCode == 1 && resultCode == RESULT_OK){
            page = 1;
            getData();
        }
    }
}
