/*
 * Shows one tab of the user's own task list, chosen by the title string from newInstance, as a
 * paged ListView in a SwipeRefreshView. getData posts the tab's server mode code to the mine
 * endpoint with the current page. setAdapter builds, replaces or extends the shared taskData list
 * as pull refresh and load-more require, and steps page back when a load-more fails or is empty.
 * On the "待提交" tab an empty result may ask the host TaskMineActivity to open another page. Row
 * taps open a task view, and results from it or from request code 1 update the tapped row's status
 * or report flag.
 */
package com.telsalia.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskMineActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.adapter.TaskMineAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 我的任务-待提交，待审核，已通过，未通过 -带分页的ListView
 */
public class TaskMineFragment extends Fragment {

    private Context mContext;
    //分页
    private int page=1;
    //ListView
    private ListView mineList;

    /**
     * Rows shown by the adapter; extended in place on load-more and edited by row taps and
     * onActivityResult.
     */
    private List<TaskRewardData> taskData;
    private TaskMineAdapter taskMineAdapter;

    /**
     * The row that onActivityResult updates; set by row taps and by setRealPosition.
     */
    private int realPosition;

    private SwipeRefreshView swipeRefresh;

    /**
     * Tab title; "待提交" enables the result-tracked view and the empty-list jump, and getData maps
     * the titles to server modes.
     */
    private String mode="待提交";
    public static TaskMineFragment newInstance(String title){
        Bundle bundle=new Bundle();
        bundle.putString("title",title);

        TaskMineFragment fragment=new TaskMineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext=getActivity();

        Bundle data=getArguments();
        if(data!=null){
            mode=data.getString("title");
        }

        View view=View.inflate(mContext, R.layout.fragment_task_mine,null);
        mineList=view.findViewById(R.id.mineList);
        swipeRefresh=view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition=position;
                // Before serializing, the tapped row is rewritten in taskData itself: uid takes
                // fuid's value, num and pass become "0", and type and className become empty, and
                // these changes stay in the shown list.
                taskData.get(realPosition).setUid(taskData.get(realPosition).getFuid());
                taskData.get(realPosition).setNum("0");
                taskData.get(realPosition).setPass("0");
                taskData.get(realPosition).setType("");
                taskData.get(realPosition).setClassName("");
                String taskJson= JSON.toJSONString(taskData.get(realPosition));
                Intent intent=new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson",taskJson);
                //如果是待提交
                if(mode.equals("待提交")){
                    startActivityForResult(intent,0);
                }else{
                    startActivity(intent);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                getData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener(){
            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
        swipeRefresh.setFooterBackground("#ffffff");
        // A kept adapter means the view was rebuilt on the same instance, so the new ListView
        // reuses the adapter instead of reloading.
        if(taskMineAdapter==null){
            getData();
        }else{
            mineList.setAdapter(taskMineAdapter);

            if(taskData==null||taskData.size()==0){
                swipeRefresh.setLoadEnd(true);
            }
        }

    }

    public void getData(){
        FormBody.Builder builder;
        // "待审核", "已通过" and "未通过" map to WAIT, PASS and FAIL; any other title, including "待提交",
        // requests SUBMIT.
        switch (mode){
            case "待审核":
                builder=new FormBody.Builder()
                        .add("mode", "WAIT");
                break;
            case "已通过":
                builder=new FormBody.Builder()
                        .add("mode", "PASS");
                break;
            case "未通过":
                builder=new FormBody.Builder()
                        .add("mode", "FAIL");
                break;
            default:
                builder=new FormBody.Builder()
                        .add("mode", "SUBMIT");
                break;
        }

        // The page goes in the query string and the mode goes in the POST form body.
        Request request=new Request.Builder()
                .url("http://m.sample-site.example/plugin.php?id=yz_task:manage&ac=mine&mobile=2&page="+page)
                .post(builder.build())
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A failure on the first load builds an empty adapter so the list shows its end
                // state; on a refresh the current rows stay; on a load-more the page counter steps
                // back so the same page is requested next time.
                if(taskMineAdapter==null){
                    setAdapter(null);
                }else if(page==1){
                    swipeRefresh.setRefreshing(false);
                }else{
                    page--;
                    swipeRefresh.setLoading(false);
                }
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                List<TaskRewardData> rewardTaskData=JSON.parseArray(result,TaskRewardData.class);
                setAdapter(rewardTaskData);
                // This checks the whole loaded list, so the jump on 待提交 happens only when no
                // rows are loaded and getToPage returns "true".
                if(mode.equals("待提交")){
                    Log.d("tag", "onSuccess: mode"+mode);
                    if(taskData==null||taskData.size()==0){
                        String toPage=((TaskMineActivity)mContext).getToPage();
                        if(toPage!=null&&toPage.equals("true")){
                            ((TaskMineActivity)mContext).openPage(1);
                            Log.d("tag", "onSuccess: MineFragment:无数据，要跳转");
                        }else{
                            Log.d("tag", "onSuccess: MineFragment:无数据，不跳转");
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the same three cases as the manage list: the first response builds the adapter with
     * this fragment passed in, page 1 replaces the rows, and later pages append; null is treated
     * as empty, and no dialog is shown here.
     */
    private void setAdapter(List<TaskRewardData> myData) {
        //如果为空,说明第一次请求
        if(taskMineAdapter==null){
            taskData=myData;
            taskMineAdapter = new TaskMineAdapter(mContext,myData,this);
            mineList.setAdapter(taskMineAdapter);
            if(myData==null||myData.size()==0){
                swipeRefresh.setLoadEnd(true);
            }
        }else{// 如果已存在,为刷新操作
            if(page==1){//说明是下拉刷新
                taskData=myData;
                taskMineAdapter.updateAdapter(myData);
                if(myData!=null&&myData.size()>0){
                    swipeRefresh.setLoadEnd(false);
                }else{
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            }else {//上拉加载更多
                if(myData!=null&&myData.size()>0){
                    taskData.addAll(myData);
                    taskMineAdapter.updateAdapter(taskData);
                    swipeRefresh.setLoadEnd(false);
                }else{
                    // Example: load-more for page 4 returns nothing, so page drops back to 3 and
                    // loading ends; the next attempt requests page 4 again.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }
    /**
     * Public so that any holder of this fragment, such as the adapter it is given, can pick the
     * row a later result should update.
     */
    public void setRealPosition(int position){
        realPosition=position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 comes from a 待提交 row tap and sets that row's status to "4".
        if(requestCode==0&&resultCode==Activity.RESULT_OK){
            if(taskData!=null){
                taskData.get(realPosition).setStatus("4");
                taskMineAdapter.updateAdapter(taskData);
            }
        }
        // Code 1 is not started in this class; a successful result marks the row at realPosition
        // as reported with "1".
        if(requestCode==1&&resultCode==Activity.RESULT_OK){
            if(taskData!=null){
                taskData.get(realPosition).setReport("1");
                taskMineAdapter.updateAdapter(taskData);
            }
        }
    }
}
