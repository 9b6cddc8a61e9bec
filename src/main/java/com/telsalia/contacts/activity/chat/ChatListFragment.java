package com.telsalia.contacts.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息大厅的两页："会话列表"（最近会话 + 系统通知入口）和"我的群聊"（我加入的群）。
 */
public class ChatListFragment extends Fragment {
    private String title;
    private SwipeRefreshView swipeRefresh;
    private TextView systemCount;
    private ChatGroupAdapter groupAdapter;
    private RecentAdapter recentAdapter;
    private List<RecentContact> recentData = new ArrayList<>();
    private List<Team> teamData = new ArrayList<>();

    public static ChatListFragment newInstance(String title) {
        ChatListFragment fragment = new ChatListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        title = getArguments() != null ? getArguments().getString("title") : null;
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        ListView chatList = view.findViewById(R.id.chatList);
        View systemBox = view.findViewById(R.id.systemBox);
        systemCount = view.findViewById(R.id.systemCount);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
                refresh();
            }
        });
        if ("我的群聊".equals(title)) {
            systemBox.setVisibility(View.GONE);
            groupAdapter = new ChatGroupAdapter(getActivity(), teamData);
            chatList.setAdapter(groupAdapter);
            chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    openChat(teamData.get(position).getId(), "team", teamData.get(position).getName());
                }
            });
        } else {
            String count = getActivity() instanceof ChatListActivity ? ((ChatListActivity) getActivity()).getSysMsgCount() : null;
            showSystemCount(count == null ? 0 : Integer.parseInt(count));
            systemBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), ChatSystemActivity.class), 1);
                }
            });
            recentAdapter = new RecentAdapter();
            chatList.setAdapter(recentAdapter);
            chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    RecentContact contact = recentData.get(position);
                    boolean team = contact.getSessionType() == SessionTypeEnum.Team;
                    openChat(contact.getContactId(), team ? "team" : "p2p", "UID: " + uid(contact.getContactId()));
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            showSystemCount(NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock());
        }
    }

    private void refresh() {
        if (groupAdapter != null) {
            getTeamList();
        } else if (recentAdapter != null) {
            getRecentList();
        }
    }

    private void openChat(String sessionId, String sessionType, String nickName) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sessionType", sessionType);
        intent.putExtra("nickName", nickName);
        startActivity(intent);
    }

    private void showSystemCount(int count) {
        systemCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        systemCount.setText(String.valueOf(count));
    }

    private void getRecentList() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (result != null && isAdded()) {
                    recentData = result;
                    recentAdapter.notifyDataSetChanged();
                    swipeRefresh.setLoadEnd(true);
                }
            }
        });
    }

    /** 清空所有会话的未读数 */
    public void clearUnReadCount() {
        NIMClient.getService(MsgService.class).clearAllUnreadCount();
        for (RecentContact contact : recentData) {
            NIMClient.getService(MsgService.class).clearUnreadCount(contact.getContactId(), contact.getSessionType());
        }
        recentData = new ArrayList<>();
        recentAdapter.notifyDataSetChanged();
        getRecentList();
    }

    /** 重新获取我的群聊 */
    public void getTeamList() {
        NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallbackWrapper<List<Team>>() {
            @Override
            public void onResult(int code, List<Team> result, Throwable exception) {
                if (result != null && isAdded()) {
                    teamData = result;
                    groupAdapter.updateAdapter(teamData);
                    swipeRefresh.setLoadEnd(true);
                }
            }
        });
    }

    private static String uid(String account) {
        return account.length() > 2 ? account.substring(2) : account;
    }

    private class RecentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return recentData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, null);
            }
            RecentContact contact = recentData.get(position);
            boolean team = contact.getSessionType() == SessionTypeEnum.Team;
            String avatarUid = uid(team ? contact.getFromAccount() : contact.getContactId());
            Picasso.with(getActivity()).load("http://www.app-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + avatarUid)
                    .placeholder(R.drawable.empty_avatar).into((ImageView) convertView.findViewById(R.id.toAvatar));
            ((TextView) convertView.findViewById(R.id.subject)).setText(team ? "群聊: " + contact.getContactId() : "UID: " + uid(contact.getContactId()));
            String content = contact.getContent();
            if (contact.getMsgType() == MsgTypeEnum.image) {
                content = "[图片]";
            } else if (contact.getMsgType() == MsgTypeEnum.audio) {
                content = "[语音]";
            } else if (contact.getMsgType() == MsgTypeEnum.notification) {
                content = "[群通知]";
            }
            ((TextView) convertView.findViewById(R.id.message)).setText(contact.getFromNick() + ": " + content);
            ((TextView) convertView.findViewById(R.id.vDateline)).setText(Function.timeFormat("MM-dd HH:mm", String.valueOf(contact.getTime() / 1000)));
            TextView count = convertView.findViewById(R.id.count);
            count.setVisibility(contact.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            count.setText(String.valueOf(contact.getUnreadCount()));
            return convertView;
        }
    }
}
