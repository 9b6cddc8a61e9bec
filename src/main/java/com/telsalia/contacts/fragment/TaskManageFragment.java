/*
 * Shows one tab of the task-management list, chosen by the title string passed to newInstance, as
 * a paged ListView inside a SwipeRefreshView. getData posts the tab's server mode code and the
 * error flag to the manage endpoint with the current page number. setAdapter then builds the
 * adapter on the first response, replaces the rows on a pull refresh, or appends them on a
 * load-more. The page counter, taskData list and adapter are shared by the refresh, load-more and
 * callback paths, and a failed or empty load-more steps page back so the same page is requested
 * again. Tapping a row either hands its JSON to the host activity or opens a detail screen whose
 * result edits that row in place.
 */
package com.telsalia.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.ManageTaskActivity;
import com.telsalia.contacts.activity.ManageViewActivity;
import com.telsalia.contacts.adapter.ManageTaskAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 任务管理-带分页的ListView
 */
public class TaskManageFragment extends Fragment {



    private Context mContext;

    /**
     * Tab title from the arguments; "可选择" makes taps select a task, "进行中" enables the empty-list
     * dialog, and getData maps the titles to a server mode.
     */
    private String mode="进行中";
    /**
     * Sent as the error form field; it becomes "yes" after a failure in onSuccess and is not set
     * back to "no" in this class, so every later success also shows the centered warning toast.
     */
    private String error="no";

    /**
     * Rows currently in the adapter; the same list object is extended on load-more and edited by
     * onActivityResult.
     */
    private List<TaskRewardData> taskData;

    /**
     * 1-based page number sent in the URL; pull refresh resets it to 1, each load-more raises it
     * before the request, and it is lowered again when that page fails or comes back empty.
     */
    private int page=1;
    private ListView manageList;
    private ManageTaskAdapter taskManageAdapter;

    /**
     * List position of the last tapped row, which onActivityResult uses to find the item to
     * update.
     */
    private int realPosition;
    private SwipeRefreshView swipeRefresh;

    /**
     * Stores the tab title under "title", which onCreateView reads into mode.
     */
    public static TaskManageFragment newInstance(String title){
        Bundle bundle=new Bundle();
        bundle.putString("title",title);

        TaskManageFragment fragment=new TaskManageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        mContext=getActivity();
        Bundle data=getArguments();
        if(data!=null){
            mode=data.getString("title");
        }
        View view=View.inflate(mContext, R.layout.fragment_task_manage,null);
        manageList=view.findViewById(R.id.manageList);
        swipeRefresh=view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        manageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition=position;
                // The row is serialized with fastjson so it can travel as a string, either as a
                // method argument or as an intent extra.
                String json=JSON.toJSONString(taskData.get(realPosition));
                // In "可选择" mode the host must be a ManageTaskActivity, since mContext is cast to
                // it.
                if(mode.equals("可选择")){
                    ((ManageTaskActivity)mContext).toSelectTask(json);
                }else{
                    Intent intent= new Intent(mContext, ManageViewActivity.class);
                    intent.putExtra("taskDataJson",json);
                    // Request code 0 is the code onActivityResult matches in order to apply the
                    // detail screen's changes.
                    startActivityForResult(intent,0);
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
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; setAdapter or the callbacks step it
                // back when nothing new arrives.
                page++;
                getData();
            }
        });
        swipeRefresh.setFooterBackground("#ffffff");

        // A kept adapter means the fragment instance survived while its view was rebuilt, so the
        // new ListView gets the existing adapter instead of page 1 being fetched again.
        if(taskManageAdapter==null){
            getData();
        }else{
            manageList.setAdapter(taskManageAdapter);

            // Keeps load-more disabled for a list that was empty when the adapter was created.
            if(taskData==null||taskData.size()==0){
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    public void getData(){
        FormBody.Builder builder;
        // "已结束", "已暂停" and "待审核" map to END, PAUSE and AUDIT; every other mode, including "进行中"
        // and "可选择", requests ING.
        switch (mode) {
            case "已结束":
                builder = new FormBody.Builder()
                        .add("error", error)
                        .add("mode", "END");
                break;
            case "已暂停":
                builder = new FormBody.Builder()
                        .add("error", error)
                        .add("mode", "PAUSE");
                break;
            case "待审核":
                builder = new FormBody.Builder()
                        .add("error", error)
                        .add("mode", "AUDIT");
                break;
            default:
                builder = new FormBody.Builder()
                        .add("error", error)
                        .add("mode", "ING");
                break;
        }


        // The page travels in the query string, while mode and error go in the POST form body; for
        // example, a second load-more sends page=3.
        Request request = new Request.Builder()
                .url("http://m.sample-site.example/plugin.php?id=yz_task:manage&ac=manage&mobile=2&page=" + page)
                .post(builder.build())
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Null goes through the same path as an empty page: end state on the first load,
                // page rolled back on load-more. A pull refresh keeps the rows already shown.
                if (taskManageAdapter != null && page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    setAdapter(null);
                }
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                try {
                    // True only on the retry made from the catch below, or on any request after
                    // it.
                    if (error.equals("yes")) {
                        Toast toast = Toast.makeText(mContext, "请勿使用繁体字，特殊符号等！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // A local list that shadows the field; setAdapter decides whether it replaces
                    // or extends taskData.
                    List<TaskRewardData> taskData = JSON.parseArray(result, TaskRewardData.class);
                    setAdapter(taskData);
                } catch (Exception e) {
                    // A parse or display failure retries once with error "yes"; after that the
                    // indicator stops and a load-more page is stepped back.
                    if (error.equals("no")) {
                        error = "yes";
                        getData();
                    } else if (page == 1) {
                        swipeRefresh.setRefreshing(false);
                    } else {
                        page--;
                        swipeRefresh.setLoading(false);
                    }
                }
            }
        });
    }

    /**
     * Picks its action from whether the adapter exists and from page: the first response builds
     * the adapter, page 1 replaces the rows, and higher pages append; a null list counts as empty
     * throughout.
     */
    private void setAdapter(List<TaskRewardData> myData) {
        //如果为空,说明第一次请求
        if(taskManageAdapter==null){
            taskData=myData;
            taskManageAdapter = new ManageTaskAdapter(mContext,myData,mode);
            manageList.setAdapter(taskManageAdapter);
            // An empty first load marks the end so load-more does not fire, and in "进行中" it asks
            // whether to switch tabs.
            if(myData==null||myData.size()==0){
                swipeRefresh.setLoadEnd(true);
                //如果是进行中没有数据
                if(mode.equals("进行中")){
                    showConfirmDialog();
                }
            }
        }else{// 如果已存在,为刷新操作
            if(page==1){//说明是下拉刷新
                taskData=myData;
                taskManageAdapter.updateAdapter(myData);
                // A refresh that returns rows re-enables the load-more that an earlier empty page
                // had switched off.
                if(myData!=null&&myData.size()>0){
                    swipeRefresh.setLoadEnd(false);
                }else{
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            }else {//上拉加载更多
                if(myData!=null&&myData.size()>0){
                    // addAll extends the same list that row taps and onActivityResult read, so
                    // their positions stay aligned with the adapter.
                    taskData.addAll(myData);
                    taskManageAdapter.updateAdapter(taskData);
                    swipeRefresh.setLoadEnd(false);
                }else{
                    // Example: page 3 comes back empty, so page returns to 2 and load-more is
                    // marked ended; a later load-more asks for page 3 again.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }
    private AlertDialog confirmDialog;
    /**
     * The dialog is built once and reused, and it cannot be cancelled by back or outside taps, so
     * only its two buttons close it; the positive button calls toPage(1,false) on the host, which
     * must be a ManageTaskActivity.
     */
    private void showConfirmDialog(){
        if(confirmDialog==null){
            View view=View.inflate(mContext,R.layout.common_dialog_confirm,null);
            TextView negative=view.findViewById(R.id.negative);
            TextView positive=view.findViewById(R.id.positive);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    ((ManageTaskActivity)mContext).toPage(1,false);
                }
            });
            TextView text=view.findViewById(R.id.text);
            text.setText("无任务进行中\n\n是否待审核或者暂停中？");

            confirmDialog=new AlertDialog.Builder(mContext)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        confirmDialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the detail screen started with code 0 are applied, all to the row at
        // realPosition, and the adapter is refreshed once at the end.
        if(requestCode==0&&resultCode==Activity.RESULT_OK){
            if(data!=null){
                String addNum=data.getStringExtra("addNum");
                String addDeposit=data.getStringExtra("addDeposit");
                String addBrowse=data.getStringExtra("addBrowse");
                String addPacket=data.getStringExtra("addPacket");
                String setTop=data.getStringExtra("setTop");

                // addNum is added to the current num, both parsed as integers: num "10" with
                // addNum "5" becomes "15"; a non-numeric value throws NumberFormatException.
                if(addNum!=null&&taskData!=null){
                    int num=Integer.valueOf(taskData.get(realPosition).getNum())
                            +Integer.valueOf(addNum);
                    taskData.get(realPosition).setNum(String.valueOf(num));
                }
                // A new deposit replaces the old one, and a status of "1" moves to "2"; any other
                // status stays unchanged.
                if(addDeposit!=null&&taskData!=null){
                    taskData.get(realPosition).setDeposit(addDeposit);
                    if(taskData.get(realPosition).getStatus().equals("1")){
                        taskData.get(realPosition).setStatus("2");
                    }
                }
                // The browse, packet and top flags are set to "1" whenever their extra is present,
                // whatever its value.
                if(addBrowse!=null&&taskData!=null){
                    taskData.get(realPosition).setBrowse("1");
                }
                if(addPacket!=null&&taskData!=null){
                    taskData.get(realPosition).setPacket("1");
                }
                if(setTop!=null&&taskData!=null){
                    taskData.get(realPosition).setTopTime("1");
                }

                taskManageAdapter.updateAdapter(taskData);
            }
        }
    }
}
