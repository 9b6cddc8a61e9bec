/*
 * Shows a paged list of credit log entries for one user, loaded by POST from one of three
 * endpoints chosen by the mode. Pull-to-refresh resets to page 1 and load-more advances the page.
 * getData builds the request, and its callbacks pass the result to setAdapter, which creates,
 * replaces or appends to the list. For users whose group id is "1", tapping a row can post a
 * manual recharge for that row's order, or read a task ID from the row's text and open
 * TaskCloseActivity. The page, realPosition and creditData fields are shared by these callbacks,
 * so the dialogs act on the row tapped last.
 */
package com.telsalia.contacts.activity.credit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskCloseActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class CreditFragment extends Fragment {

    private Context mContext;

    /**
     * mode picks both the endpoint in getData and the row-tap action; getData calls mode.equals,
     * so mode must be set before any load. uid is optional and only sent when present.
     */
    private String mode, uid;
    /**
     * 1-based page number appended to the request URL; it is raised before a load-more request and
     * lowered again when that page fails or comes back empty, so the next load-more asks for the
     * same page.
     */
    private int page = 1;
    /**
     * Index of the row tapped last; the dialogs and adminRecharge read creditData at this index
     * when they run.
     */
    private int realPosition;

    private ListView creditList;
    private CreditAdapter creditAdapter;
    private SwipeRefreshView swipeRefresh;
    /**
     * The list handed to the adapter: replaced on page 1 and extended with addAll on later pages.
     */
    private List<CreditData.LogBean> creditData;

    private AlertDialog confirmDialog;
    private View confirmView;

    private AlertDialog moreDialog;
    private View moreView;


    public CreditFragment() {
    }

    /**
     * mode and uid travel as fragment arguments and are read back in onCreateView rather than
     * being held in fields set here.
     */
    public static CreditFragment newInstance(String mode, String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString("uid", uid);
        CreditFragment creditFragment = new CreditFragment();
        creditFragment.setArguments(bundle);
        return creditFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getString("mode");
            uid = bundle.getString("uid");
        }
        View view = View.inflate(mContext, R.layout.fragment_credit, null);
        creditList = view.findViewById(R.id.creditList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        creditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before any checks, because the dialogs opened below look the row up again
                // through this field.
                realPosition = position;
                if (mode != null) {
                    UserProfileData user = Function.getUserProfile(mContext);
                    if (user != null) {
                        // Only group id "1" gets an action. In recharge mode a row with status "1"
                        // opens the confirm dialog; in other modes only rows whose title is one of
                        // the two fixed titles open the more dialog.
                        if (user.getVariables().getGroupid().equals("1")) {
                            if (mode.equals("recharge")) {
                                if (creditData.get(realPosition).getStatus().equals("1")) {
                                    showConfirmDialog();
                                }
                            } else {
                                if (creditData.get(realPosition).getTitle().equals("悬赏任务") ||
                                        creditData.get(realPosition).getTitle().equals("悬赏提现")) {
                                    showMoreDialog();
                                }
                            }
                        }
                    }
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes setAdapter take its replace branch instead of appending.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request; setAdapter and onFailure undo this when the page is
                // empty or the call fails.
                page++;
                getData();
            }
        });
        swipeRefresh.setFooterBackground("#ffffff");

        // An existing adapter means the view was rebuilt for a kept fragment, so the data is
        // reattached to the new ListView without a reload; an empty list marks the end so
        // load-more does not fire.
        if (creditAdapter == null) {
            getData();
        } else {
            creditList.setAdapter(creditAdapter);
            if (creditData == null || creditData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }

    }

    private void getData() {
        Log.d("tag", "CreditFragment: mode=" + mode);
        String url;
        Map<String, String> params = new HashMap<>();
        params.put("version", "200");
        if (uid != null) {
            params.put("uid", uid);
        }
        // recharge sends mode "gm" to the czLog endpoint, task sends no mode to the trade
        // endpoint, and any other mode is passed through to the credit endpoint; page 3, for
        // example, ends the URL with "&page=3".
        if (mode.equals("recharge")) {
            params.put("mode", "gm");
            url = "http://m.app-host.example/plugin.php?id=yz_bank:index&ac=czLog&mobile=2&page=" + page;
        } else if (mode.equals("task")) {
            url = "http://m.app-host.example/plugin.php?id=yz_user:trade&ac=task&mobile=2&page=" + page;
        } else {
            params.put("mode", mode);
            url = "http://m.app-host.example/plugin.php?id=yz_bank:index&ac=credit&mobile=2&page=" + page;
        }
        ApiUtils.post(url, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                // On a first load an empty adapter is still installed so the list exists. On page
                // 1 only the refresh spinner stops. On a later page the count is rolled back: a
                // failed page 4 returns to 3, so the next load-more asks for 4 again.
                ApiError.showError(mContext, code);
                if (creditAdapter == null) {
                    setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page--;
                    swipeRefresh.setLoading(false);
                }
            }

            @Override
            public void onSuccess(String res) {
                CreditData creditData = JSON.parseObject(res, CreditData.class);
                if (creditData != null) {
                    // A uid of "0" in the reply is treated as logged out: a toast is shown and the
                    // list is given no data.
                    if (creditData.getUid().equals("0")) {
                        Function.toast(mContext, "当前处于未登录状态！");
                        setAdapter(null);
                    } else {
                        setAdapter(creditData.getLog());
                    }
                } else {
                    setAdapter(null);
                }
            }
        });
    }

    /**
     * Three cases: the first result creates the adapter, a page 1 result replaces the list, and
     * any other page appends. Each case clears the matching refresh or loading indicator and sets
     * the load-end flag from whether rows arrived.
     */
    private void setAdapter(List<CreditData.LogBean> data) {
        if (creditAdapter == null) {
            creditData = data;
            creditAdapter = new CreditAdapter(mContext, data);
            creditList.setAdapter(creditAdapter);
            if ((data == null) || (data.size() == 0)) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            // A null result keeps the previous rows on screen, while an empty list replaces them;
            // either way load-end is set.
            if (data != null) {
                creditData = data;
            }
            creditAdapter.updateAdapter(creditData);
            if ((data != null && data.size() > 0)) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (data != null && data.size() > 0) {
                creditData.addAll(data);
                creditAdapter.updateAdapter(creditData);
                swipeRefresh.setLoadEnd(false);
            } else {
                // An empty later page undoes the increment, so the same page is asked for next
                // time.
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setLoading(false);
        }
    }

    private void showConfirmDialog() {
        // The dialog and its negative button are built once. The title and positive listener are
        // set on every show, and the listener reads realPosition only when clicked.
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);

            TextView no = confirmView.findViewById(R.id.negative);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            // Not cancelable, so it closes only through the negative button or after a successful
            // recharge.
            confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView).setCancelable(false).create();
        }

        TextView title = confirmView.findViewById(R.id.text);
        title.setText("确认人工补单？");

        TextView yes = confirmView.findViewById(R.id.positive);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adminRecharge();
            }
        });

        confirmDialog.show();
    }

    /**
     * Posts the tapped row's getOther value as orderID to the manual recharge endpoint.
     */
    private void adminRecharge() {
        FormBody formBody = new FormBody.Builder()
                .add("orderID", creditData.get(realPosition).getOther())
                .build();
        Request request = new Request.Builder()
                .url("http://m.app-host.example/plugin.php?id=yz_bank:index&ac=czgm&mobile=2")
                .post(formBody)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String res) throws IOException {
                MessageBean messageBean = JSON.parseObject(res, MessageBean.class);
                if (messageBean != null) {
                    // On "success" the dialog closes and the list reloads from page 1; the
                    // server's message is toasted, centred, whether or not it succeeded.
                    if (messageBean.getMessageval().equals("success")) {
                        confirmDialog.dismiss();
                        page = 1;
                        getData();
                    }
                    Toast toast = Toast.makeText(mContext, messageBean.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    private void showMoreDialog() {
        // Built once with the user and report sections hidden and a close button shown; later
        // calls reuse it.
        if (moreDialog == null) {
            moreView = View.inflate(mContext, R.layout.dialog_chat_more, null);

            LinearLayout toUserLayout = moreView.findViewById(R.id.toUser);
            LinearLayout toReportLayout = moreView.findViewById(R.id.toReport);
            toUserLayout.setVisibility(View.GONE);
            toReportLayout.setVisibility(View.GONE);

            TextView close = moreView.findViewById(R.id.negativeButton);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreDialog.dismiss();
                }
            });

            moreDialog = new AlertDialog.Builder(mContext).setView(moreView).create();
        }

        final EditText taskID = moreView.findViewById(R.id.taskID);
        // Cleared on each show so an ID from a previously tapped row does not remain when this
        // row's text has none.
        taskID.setText("");

        // the task ID sits between ':' and "审核" in the log text
        if (creditData.get(realPosition).getText() != null &&
                !creditData.get(realPosition).getText().isEmpty()) {
            // For text "A:123审核B", splitting on ':' gives ["A","123审核B"], and the second split
            // gives ["123","B"], so the field shows "123". If "审核" ends the text, Java's split
            // drops the trailing empty string, the length is 1 and the field stays empty.
            String[] tmp = creditData.get(realPosition).getText().split(":");
            if (tmp.length > 1) {
                tmp = tmp[1].split("审核");
                if (tmp.length > 1) {
                    taskID.setText(tmp[0]);
                }
            }
        }

        TextView btnTask = moreView.findViewById(R.id.btnTask);

        // Reassigned on each show; it sends uid as riskUser and the field's current text, which
        // the user may have edited, as taskID.
        btnTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskCloseActivity.class);
                intent.putExtra("riskUser", uid);
                intent.putExtra("taskID", taskID.getText().toString());
                startActivity(intent);
                moreDialog.dismiss();
            }
        });

        moreDialog.show();
    }

}
