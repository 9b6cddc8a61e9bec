/*
 * Shows a paged, pull-to-refresh list of browse entries for one mode and routes each tap to a
 * viewer, task screen or editor. onActivityCreated wires the tap, long-press, refresh and
 * load-more listeners, then calls getData, whose response flows into setAdapter. page and
 * browseListData are the shared state both paths change, and a failed or empty page rolls page
 * back. realPosition records the last tapped or long-pressed row, so onActivityResult and
 * browseDelete act on that entry after a child screen or dialog returns. Request code 0 marks a
 * view whose success lowers the entry's count; request code 1 marks a post or edit that reloads
 * from page one.
 */
package com.telsalia.contacts.activity.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseFragmentText extends Fragment {

    private Context mContext;
    /**
     * Read from the "title" argument, sent as the list request's mode, and compared with "mine" to
     * decide whether a tap opens the editor.
     */
    private String mode;
    private ListView browseList;
    private SwipeRefreshView swipeRefresh;

    /**
     * Rows currently shown: replaced on page 1, appended on later pages, and indexed by
     * realPosition.
     */
    private List<BrowseData.DataBean> browseListData;
    private BrowseAdapterText browseAdapter;
    private AlertDialog confirmDialog;
    /**
     * Row index of the last tap or admin long-press, read later by onActivityResult and
     * browseDelete, so it must still match browseListData when those run.
     */
    private int realPosition;
    /**
     * 1-based page for the next request, raised before a load-more and lowered again when that
     * page fails or comes back empty.
     */
    private int page = 1;
    
    /**
     * Stores the mode under the "title" key, which is the key onCreateView reads it back from.
     */
    public static BrowseFragmentText newInstance(String mode) {
        Bundle bundle = new Bundle();
        bundle.putString("title", mode);
        BrowseFragmentText fragmentText = new BrowseFragmentText();
        fragmentText.setArguments(bundle);
        return fragmentText;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getString("title");
        }
        // Inflated with no parent, because the fragment framework attaches the returned view
        // itself.
        View browseView = View.inflate(getActivity(), R.layout.fragment_browse_text, null);
        browseList = (ListView) browseView.findViewById(R.id.browseList);
        swipeRefresh = (SwipeRefreshView) browseView.findViewById(R.id.swipeRefresh);
        return browseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        browseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                realPosition = position;

                // In "mine" mode the whole entry is serialised to JSON and sent to the post screen
                // in edit mode, and request code 1 makes a successful save reload the list.
                if (mode != null && mode.equals("mine")) {
                    String json = JSON.toJSONString(browseListData.get(realPosition));
                    Intent intent = new Intent(mContext, BrowsePostActivity.class);
                    intent.putExtra("mode", "edit");
                    intent.putExtra("browseJson", json);
                    startActivityForResult(intent, 1);
                } else {
                    // With tid "0" the entry is opened directly. Any other tid opens the task
                    // screen with that tid, plus the aid only while already is "0".
                    if (browseListData.get(realPosition).getTid().equals("0")) {
                        // Entries with an empty pic open in the web browser; others go to the
                        // picture viewer with the serialised entry.
                        if (browseListData.get(realPosition).getPic().isEmpty()) {
                            Intent intent = new Intent(mContext, WebBrowserActivity.class);

                            // An entry with already "0" opens as type "BrowseAds" with its aid and
                            // price; otherwise it opens as type "default" with a fixed title.
                            if (browseListData.get(realPosition).getAlready().equals("0")) {
                                intent.putExtra("type", "BrowseAds");
                                intent.putExtra("aid", browseListData.get(realPosition).getAid());
                                intent.putExtra("price", browseListData.get(realPosition).getPrice());
                            } else {
                                intent.putExtra("type", "default");
                                intent.putExtra("aid", browseListData.get(realPosition).getAid());
                                intent.putExtra("title", "已经浏览");
                            }

                            intent.putExtra("url", browseListData.get(realPosition).getUrl());
                            // Request code 0: a "success" result later marks this row as browsed
                            // and lowers its num in onActivityResult.
                            startActivityForResult(intent, 0);
                        } else {
                            String json = JSON.toJSONString(browseListData.get(realPosition));
                            Intent intent = new Intent(mContext, BrowseViewActivity.class);
                            intent.putExtra("json", json);
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid", browseListData.get(realPosition).getTid());
                        if (browseListData.get(realPosition).getAlready().equals("0")) {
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
                // Only a profile whose groupid is "1" gets the delete dialog. The listener returns
                // true in every case, so a long press never also fires the click handler.
                UserProfileData userProfileData = Function.getUserProfile(mContext);
                if (userProfileData != null) {
                    if (userProfileData.getVariables().getGroupid().equals("1")) {
                        realPosition = position;
                        showConfirmDialog();
                    }
                }
                return true;
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page one, so setAdapter replaces the rows instead of
                // appending.
                page = 1;
                getData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the request. The failure path in getData and the
                // empty-result path in setAdapter lower it again, so a retry asks for the same
                // page.
                page++;
                getData();
            }
        });

        getData();
    }

    private void getData(){
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("mode", mode);

        // uid is added only when a profile is stored; otherwise the list is requested without it.
        UserProfileData userProfileData = Function.getUserProfile(mContext);
        if (userProfileData != null) {
            map.put("uid", userProfileData.getVariables().getMember_uid());
        }

        ApiUtils.get("https://union.example/plugin.php?id=yz_browse:index&ac=list&appid=1&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                // The parsed rows go to setAdapter, which uses browseAdapter and page to choose
                // between first build, replace and append.
                BrowseData browseData = JSON.parseObject(json, BrowseData.class);
                setAdapter(browseData.getData());
            }

            @Override
            public void onFailure(int code) {
                // With no adapter yet, an empty adapter is still built so the list exists. On page
                // 1 only the refresh spinner stops. On later pages page is lowered again and the
                // load-more indicator stops.
                if (browseAdapter == null) {
                    setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    page--;
                    swipeRefresh.setLoading(false);
                }
                ApiError.showError(mContext, code);
            }
        });
    }

    /**
     * Example: page 2 returning 10 rows onto a 20-row list leaves 30 rows with load-end cleared,
     * while an empty page 2 sets page back to 1 and marks load-end.
     */
    private void setAdapter(List<BrowseData.DataBean> browseData) {
        if (browseAdapter == null) {
            browseListData = browseData;
            browseAdapter = new BrowseAdapterText(mContext, browseData, mode);
            browseList.setAdapter(browseAdapter);
            // An empty or null first response marks load-end straight away.
            if (browseListData == null || browseListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            browseListData = browseData;
            browseAdapter.updateAdapter(browseData);
            if (browseData != null && browseData.size() > 0){
                swipeRefresh.setLoadEnd(false);
            }else{
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (browseData != null && browseData.size() > 0) {
                // Appends to the same list object held since page 1, then hands it back to the
                // adapter.
                browseListData.addAll(browseData);
                browseAdapter.updateAdapter(browseListData);
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setLoading(false);
        }
    }

    /**
     * The dialog is built once and reused, so its positive button always deletes whatever row
     * realPosition holds at the moment of the tap. It is not cancelable, and the positive button
     * does not dismiss it; only a successful delete or the negative button closes it.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            View dialogView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negative = (TextView) dialogView.findViewById(R.id.negative);
            TextView positive = (TextView) dialogView.findViewById(R.id.positive);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    browseDelete();
                }
            });
            TextView textView = (TextView) dialogView.findViewById(R.id.text);
            textView.setText("删除此条广告？");
            confirmDialog = new AlertDialog.Builder(mContext).setView(dialogView).setCancelable(false).create();
        }
        confirmDialog.show();
    }

    /**
     * Does nothing unless rows are loaded and the stored uid is not "0". It sends uid, aid and the
     * signed token, and on "success" removes the row locally instead of refetching.
     */
    private void browseDelete() {
        if (browseListData != null) {
            UserProfileData userProfileData = Function.getUserProfile(mContext);
            if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
                // request signature: md5 of uid, salt and ad id
                String token = Function.getMd5(userProfileData.getVariables().getMember_uid() + "YOUR_TOKEN_SALT" + browseListData.get(realPosition).getAid());
                Map<String, String> map = new HashMap<>();
                map.put("uid", userProfileData.getVariables().getMember_uid());
                map.put("aid", browseListData.get(realPosition).getAid());
                map.put("token", token);

                ApiUtils.get("https://union.example/plugin.php?id=yz_browse:index&ac=delete&appid=1&mobile=2", map, new ApiUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {
                    }

                    @Override
                    public void onSuccess(String json) {
                        MsgBean msgBean = JSON.parseObject(json, MsgBean.class);

                        // Local removal leaves page and the other rows as they are. On an error
                        // code the dialog stays open, so the user can retry or cancel.
                        if (msgBean.getCode().equals("success")) {
                            Toast.makeText(mContext, msgBean.getMsg(), Toast.LENGTH_SHORT).show();
                            confirmDialog.dismiss();
                            browseListData.remove(realPosition);
                            browseAdapter.updateAdapter(browseListData);
                        } else {
                            ApiError.showMsg(mContext, msgBean.getCode(), msgBean.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        ApiError.showError(mContext, code);
                    }
                });
            }
        }
    }

    /**
     * Opens the post screen with no extras, so it creates an entry rather than editing one;
     * request code 1 reloads from page one after RESULT_OK.
     */
    public void postBrowseAction(){
        Intent intent = new Intent(mContext, BrowsePostActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a code-0 view that returns RESULT_OK with result "success" counts. Example: the row
        // at realPosition gets already "1", and its num "5" becomes "4".
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null && "success".equals(data.getStringExtra("result"))) {
            if (browseListData != null) {
                browseListData.get(realPosition).setAlready("1");
                int newNum = Integer.valueOf(browseListData.get(realPosition).getNum()) - 1;
                browseListData.get(realPosition).setNum(String.valueOf(newNum));
                browseAdapter.updateAdapter(browseListData);
            }
        }

        // Code 1 comes from posting or editing, and any RESULT_OK resets to page one and
        // refetches.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            page = 1;
            getData();
        }
    }
}
