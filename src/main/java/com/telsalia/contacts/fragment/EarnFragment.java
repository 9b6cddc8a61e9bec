/*
 * Shows a scrollable list of top-ordered reward tasks, fetched page by page from the server, with
 * a header of shortcut tiles and a footer link to the full task list. onCreateView only inflates
 * the layout and finds views. onActivityCreated then wires the listeners, starts the icon
 * animations, attaches the header and footer, installs an empty adapter and calls getData for the
 * current page. getData posts the page number and hands the parsed JSON array to setAdapter, which
 * replaces the rows on page 1 or appends them on later pages, keeping taskListData, the adapter
 * and the shared page counter in step. Header taps go through onClick, which opens other screens,
 * requests an auto-matched task, or, for the game tile, checks login and new-user state before
 * opening the ad page with a device identifier.
 */
package com.telsalia.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.BrowseListActivity;
import com.telsalia.contacts.activity.ForumDisplayActivity;
import com.telsalia.contacts.activity.MinerActivity;
import com.telsalia.contacts.activity.PacketActivity;
import com.telsalia.contacts.activity.PostTypeActivity;
import com.telsalia.contacts.activity.TaskListActivity;
import com.telsalia.contacts.activity.TaskSearchActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.UserPacketActivity;
import com.telsalia.contacts.adapter.TaskListAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MiitHelper;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class EarnFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity captured in onCreateView and used as the context for every inflate, intent,
     * toast and dialog, so all listeners rely on onCreateView having run first.
     */
    private Context mContext;
    private ImageView circleBg;
    private ImageView scanImage;
    private LinearLayout searchBar;
    private LinearLayout searchPost;
    private TextView footerViewText;

    /**
     * Rows currently shown, in the same order as the adapter; item clicks read it by realPosition,
     * page 1 replaces it and later pages append to it.
     */
    private List<TaskRewardData> taskListData;
    private TaskListAdapter taskListAdapter;
    private SwipeRefreshView swipeRefresh;
    private ListView taskList;
    /**
     * One-based page number sent with every list request; pull-to-refresh resets it to 1, and
     * setAdapter steps it back by one when a later page comes back empty, so the next request asks
     * for that same page again.
     */
    private int page = 1;
    /**
     * Built once by showConfirmDialog and then reused, so its message keeps the power value from
     * the first call.
     */
    private AlertDialog confirmDialog;

    private int realPosition;  //任务列表实际点击位置

    /**
     * 找任务Fragment
     */
    public EarnFragment() {
    }

    /**
     * Inflates with a null parent, so the root layout params from the XML are not resolved against
     * container; the view fields found here are used by onActivityCreated and the listeners.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        //找任务Fragment布局
        View fragmentView = View.inflate(getActivity(), R.layout.fragment_earn, null);
        circleBg = fragmentView.findViewById(R.id.circleBg);
        scanImage = fragmentView.findViewById(R.id.scanImage);
        swipeRefresh = fragmentView.findViewById(R.id.swipeRefresh);
        taskList = fragmentView.findViewById(R.id.taskList);
        searchBar = fragmentView.findViewById(R.id.searchBar);
        searchPost = fragmentView.findViewById(R.id.searchPost);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //找任务列表头部布局
        View headerView = View.inflate(mContext, R.layout.list_header_earn, null);
        View autoSearchView = headerView.findViewById(R.id.autoSearch);
        LinearLayout gameLayout = headerView.findViewById(R.id.game);
        LinearLayout minerLayout = headerView.findViewById(R.id.miner);
        LinearLayout browseLayout = headerView.findViewById(R.id.browse);
        LinearLayout taskLayout = headerView.findViewById(R.id.task);
        LinearLayout redPacketLayout = headerView.findViewById(R.id.redPacket);
        LinearLayout rewardLayout = headerView.findViewById(R.id.reward);
        autoSearchView.setOnClickListener(this);
        gameLayout.setOnClickListener(this);
        minerLayout.setOnClickListener(this);
        browseLayout.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        redPacketLayout.setOnClickListener(this);
        rewardLayout.setOnClickListener(this);
        //找任务列表底部布局
        View footerView = View.inflate(mContext, R.layout.item_task_more, null);
        //查看全部任务
        footerViewText = footerView.findViewById(R.id.allTask);
        // Stays hidden until the first call to setAdapter, which shows it once any response is
        // handled, including a failed first load.
        footerViewText.setVisibility(View.GONE);
        footerViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskListActivity.class);
                startActivity(intent);
            }
        });
        //点击搜索框到搜索任务界面
        searchBar.setOnClickListener(this);
        //点击搜帖子框到帖子分类界面
        searchPost.setOnClickListener(this);

        //图标闪烁缩放动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);

        // Scales from 1 to 1.2 around the view's own centre (pivot 0.5 of its width and height),
        // over the same 1000 ms as the fade.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(ScaleAnimation.RESTART);

        // Passing true makes both child animations share one interpolator, so the fade and the
        // growth run in step and restart together.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnimation);
        circleBg.startAnimation(set);

        //图标开始扫描动画
        Animation scanAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_scan_earn);
        // Rotation for the scan icon, defined in the anim resource and running alongside the pulse
        // on the circle background.
        scanImage.startAnimation(scanAnimation);

        //将头部底部添加到列表
        taskList.addHeaderView(headerView, null, false);
        taskList.addFooterView(footerView, null, false);

        // Starts with no data, so only the header and footer show; because the adapter is non-null
        // from here on, setAdapter always takes its update branch.
        taskListAdapter = new TaskListAdapter(mContext, null, "top");
        //设置适配器
        taskList.setAdapter(taskListAdapter);

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //实际点击位置（减去头部）
                realPosition = i - 1;
                String taskJson = JSON.toJSONString(taskListData.get(realPosition));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                if (getActivity() != null) {
                    Log.d("tag", "onItemClick: getActivity");
                    // Started from the host activity when one is attached, so the result with
                    // request code 0 goes to the activity's onActivityResult rather than this
                    // fragment's.
                    getActivity().startActivityForResult(intent, 0);
                } else {
                    startActivityForResult(intent, 0);
                }
            }
        });

        //下拉刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, so setAdapter replaces the rows instead of
                // appending to them.
                page = 1;
                getData();
            }
        });
        // The refresh spinner starts 100 px and ends 300 px from the top; false keeps it from
        // scaling while it moves.
        swipeRefresh.setProgressViewOffset(false, 100, 300);

        //获取分页数据及适配器
        getData();
    }

    /**
     * 获取置顶任务数据
     */
    private void getData() {
        // Sends taskOrder=top as form data and the page in the query string, so refresh and paging
        // use the same request and differ only in page.
        FormBody formBody = new FormBody.Builder()
                .add("taskOrder", "top")
                .build();
        //设置为置顶任务列表
        Request request = new Request.Builder()
                .url("http://m.earnsite.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page=" + page)
                .post(formBody)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // With no list set yet, the failure goes through setAdapter(null), which on page 1
                // clears the adapter, shows the footer and stops the refresh spinner; otherwise
                // only the spinner stops and the rows already shown stay.
                if (taskListData == null) {
                    setAdapter(null);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String body) throws IOException {
                // The body must be a JSON array of task objects; setAdapter then chooses between
                // replacing and appending from the current page.
                List<TaskRewardData> taskListBean = JSON.parseArray(body, TaskRewardData.class);
                setAdapter(taskListBean);
            }
        });
    }

    /**
     * 设置适配器
     */
    private void setAdapter(List<TaskRewardData> task) {
        if (taskListAdapter == null) {
            taskListData = task;
            taskListAdapter = new TaskListAdapter(mContext, task, "top");
            taskList.setAdapter(taskListAdapter);
            if (task != null) {
                task.size();
            }
        } else {
            //设置查看全部任务文字可见
            footerViewText.setVisibility(View.VISIBLE);
            // Page 1 replaces the rows even when the result is null or empty, and clears the
            // load-end flag only when tasks exist, so an empty first page leaves the earlier end
            // state as it was.
            if (page == 1) {
                taskListData = task;
                taskListAdapter.updateAdapter(task, "top");
                //有数据时重置加载结束状态
                if (task != null && task.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // Later pages append in place, e.g. 20 rows already shown plus a 10-row page 2
                // gives 30 rows, and the whole list is handed back to the adapter.
                if (task != null && task.size() > 0) {
                    //更新数据
                    taskListData.addAll(task);
                    taskListAdapter.updateAdapter(taskListData, "top");
                    //下次判断无尾可加载
                    swipeRefresh.setLoadEnd(false);
                } else {
                    //后面没有数据了
                    page = page - 1;
                    swipeRefresh.setLoadEnd(true);
                }
                // Both append outcomes end the load-more spinner, the same way page 1 ends with
                // setRefreshing(false).
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * 显示确认筛选任务提示框
     */
    private void showConfirmDialog(String power) {
        //加载确认对话框
        if (confirmDialog == null) {
            // Only reached on the first call; the listeners below dismiss through the field, which
            // is assigned before the dialog is ever shown.
            View dialogView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            //取消
            TextView negativeText = dialogView.findViewById(R.id.negative);
            //确认
            TextView positiveText = dialogView.findViewById(R.id.positive);
            // The buttons are the only way to close the dialog, because setCancelable(false)
            // blocks dismissal by the back key or an outside tap.
            negativeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            positiveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // Confirm opens the task list screen with order=simple, matching the dialog's
                    // offer to pick simple tasks.
                    Intent intent = new Intent(mContext, TaskListActivity.class);
                    intent.putExtra("order", "simple");
                    startActivity(intent);
                }
            });
            TextView text = dialogView.findViewById(R.id.text);
            // Html.fromHtml renders the coloured font tag and the br line breaks; power is
            // inserted into the markup as it is.
            text.setText(Html.fromHtml("<font color='#fc7946'>" +
                    "你好，请先从简单任务开始！<br>" +
                    "<br>" +
                    "算力" + power + "以上可以做高价任务！<br>" +
                    "<br>" +
                    "点击确认为你筛选简单任务？" +
                    "</font>"));
            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }
        //显示对话框
        confirmDialog.show();
    }

    /**
     * 获取自动匹配任务
     */
    private void getAutoTask() {
        // Posts m=autoTask to the search action, with no page or other form fields.
        FormBody formBody = new FormBody.Builder()
                .add("m", "autoTask")
                .build();
        Request request = new Request.Builder()
                .url("http://m.earnsite.example/plugin.php?id=yz_task:index&ac=search&mobile=2")
                .post(formBody)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String body) throws IOException {
                Log.d("tag", "onSuccess: " + body);
                MessageBean bean = JSON.parseObject(body, MessageBean.class);
                if (bean != null) {
                    // On "success", messagestr holds a task id that is passed to TaskViewActivity
                    // as tid; any other messageval shows messagestr as a centred toast.
                    if (bean.getMessageval().equals("success")) {
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid", bean.getMessagestr());
                        startActivity(intent);
                    } else {
                        Toast toast = Toast.makeText(mContext, bean.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Handles the header tiles and both search bars, which share this listener and are told
        // apart only by view id.
        switch (view.getId()) {
            case R.id.autoSearch:
                //自动匹配
                getAutoTask();
                break;
            case R.id.game:
                //游戏赚钱
                if (getActivity() != null) {
                    final UserProfileData userProfile = ((MyApplication) getActivity().getApplication()).getUserProfile();
                    // A user counts as logged in when the profile exists and its member uid is not
                    // "0"; anyone else, or a missing common data object, is sent to
                    // Function.loginVerify.
                    if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                        CommonData commonData = ((MyApplication) getActivity().getApplication()).getCommonData();
                        if (commonData != null) {
                            // Users whose new-user flag is "1" get a centred toast and the user
                            // red-packet screen instead of the game page.
                            if (commonData.getNewUserFlag().equals("1")) {
                                Toast toast = Toast.makeText(mContext, "完成新手任务，才能游戏赚钱！", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                //跳转到用户红包界面
                                intent = new Intent(mContext, UserPacketActivity.class);
                                startActivity(intent);
                            } else {
                                // Device ids arrive through a callback; the game page opens from
                                // there with the member uid and the returned string, whatever the
                                // support flag says.
                                MiitHelper miitHelper = new MiitHelper();
                                miitHelper.getDeviceIds(mContext, new MiitHelper.AppIdsUpdater() {
                                    @Override
                                    public void OnIdsAvailed(boolean support, String result) {
                                        Log.d("tag", "support: " + support + " OnIdsAvailed: " + result);
                                        startGameActivity(userProfile.getVariables().getMember_uid(), result);
                                    }
                                });
                            }
                        } else {
                            Function.loginVerify(mContext);
                        }
                    } else {
                        Function.loginVerify(mContext);
                    }
                }
                break;
            case R.id.miner:
                //矿机任务页面
                startActivity(new Intent(mContext, MinerActivity.class));
                break;
            case R.id.browse:
                //浏览任务
                startActivity(new Intent(mContext, BrowseListActivity.class));
                break;
            case R.id.task:
                //跳转到所有任务界面
                startActivity(new Intent(mContext, TaskListActivity.class));
                break;
            case R.id.redPacket:
                //今日红包界面
                intent = new Intent(mContext, PacketActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.reward:
                //跳转到悬赏福利版界面
                intent = new Intent(mContext, ForumDisplayActivity.class);
                // Opens a forum board chosen by its fid, with blockName as the display name.
                intent.putExtra("blockName", "线报福利");
                intent.putExtra("fid", "38");
                mContext.startActivity(intent);
                break;
            case R.id.searchBar:
                //点击搜索框时，跳转到任务搜索界面
                intent = new Intent(mContext, TaskSearchActivity.class);
                // Passes mode=taskSearch to the search screen.
                intent.putExtra("mode", "taskSearch");
                startActivity(intent);
                break;
            case R.id.searchPost:
                //点击搜帖子时，跳转到帖子分类界面
                intent = new Intent(mContext, PostTypeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 游戏赚钱跳转
     */
    private void startGameActivity(String uid, String oaid) {
        // Builds the ad page config keyed by the user uid, with page type 0, an orange action bar,
        // a white back arrow and title, and the identifier from the device-id callback as the
        // OAID, then opens that page.
        XWADPage.jumpToAD(new XWADPageConfig.Builder(uid)
                .pageType(0)
                .actionBarBgColor("#FA6B24")
                .actionBarBackImageRes(R.drawable.arrow_left_white)
                .actionBarTitle("游戏赚钱")
                .actionBarTitleColor("#FFFFFF")
                .msaOAID(oaid)
                .build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 0 with RESULT_OK and a non-null intent, then reads the power
        // extra from it.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String power = data.getStringExtra("power");
        }
    }

}
