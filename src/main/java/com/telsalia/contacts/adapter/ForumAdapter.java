/*
 * Builds the forum index screen from one ForumIndexData as a single flat list. The list holds a
 * header with post and member counts, one collapsible block per category with its forums in a
 * nested ForumBlockAdapter grid, a fixed heading, and then one row per hot thread. getItemCount,
 * getItemViewType and onBindViewHolder share the same position arithmetic over the category and
 * thread list sizes, so changing the size or order of one section means changing all three
 * together. Thread rows open the thread in WebBrowserActivity by its tid.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.WebBrowserActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.ForumIndexData;
import com.telsalia.contacts.view.MyGridView;

import java.util.List;

public class ForumAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Stays null until a non-null bean is passed; while it is null the adapter reports no items.
     */
    private ForumIndexData forumIndexBean;  // 数据
    /**
     * onBindViewHolder fills the header only while this flag is true.
     */
    private boolean initHeader = true;      // 初始化HeaderView的标识符
    
    private static final int TYPE_FORUM_HEADER = 0;
    private static final int TYPE_FORUM_BLOCK = 1;
    private static final int TYPE_FORUM_TITLE = 2;
    private static final int TYPE_FORUM_HOT = 3;
    
    /**
     * Number of rows before the category blocks; the position offsets below subtract it.
     */
    private static final int HEADER_NUM = 1;
    
    public ForumAdapter(Context context, ForumIndexData bean) {
        this.mContext = context;
        if (bean != null) {
            forumIndexBean = bean;
        }
    }

    /**
     * 更新Adapter的数据
     */
    public void updateRecycler(ForumIndexData bean) {
        // A null bean is ignored with no redraw, so the previous data stays on screen.
        if (bean != null) {
            forumIndexBean = bean;
            notifyDataSetChanged();
        }
    }

    /**
     * Example: 3 categories and 5 hot threads give 5 + 3 + 1 + 1 = 10 rows, with the header at 0,
     * blocks at 1 to 3, the heading at 4 and threads at 5 to 9.
     */
    @Override
    public int getItemCount() {
        // 根据ForumIndexData的数据项来判断总数量
        if (forumIndexBean != null) {
            // 热门帖子数 + 分区数 + HeaderView的数目 + 热门标题
            return forumIndexBean.getVariables().getThreadlist().size() + forumIndexBean.getVariables().getCatlist().size() + HEADER_NUM + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // forumIndexBean is read here without a null check. RecyclerView only asks for positions
        // below getItemCount, which is 0 while the bean is null. Position 0 is the header,
        // positions below HEADER_NUM plus the category count are blocks, the next position is the
        // heading, and the rest are threads.
        if (position == 0) {
            return TYPE_FORUM_HEADER;
        } else if (position < (HEADER_NUM + forumIndexBean.getVariables().getCatlist().size())) {
            return TYPE_FORUM_BLOCK;
        } else if (position == (HEADER_NUM + forumIndexBean.getVariables().getCatlist().size())) {
            return TYPE_FORUM_TITLE;
        } else {
            return TYPE_FORUM_HOT;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type from getItemViewType picks the holder, and any type other than header,
        // block or title falls through to the thread row.
        if (i == TYPE_FORUM_HEADER) {
            return new HeaderViewHolder(View.inflate(mContext, R.layout.recycler_forum_header, null));
        } else if (i ==TYPE_FORUM_BLOCK) {
            return new BlockViewHolder(View.inflate(mContext, R.layout.recycler_forum_block, null));
        } else if (i == TYPE_FORUM_TITLE) {
            return new TitleViewHolder(View.inflate(mContext, R.layout.recycler_forum_title, null));
        } else {
            return new HotViewHolder(View.inflate(mContext, R.layout.item_forum_hot, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerViewHolder, int position) {
        // Repeats the range checks of getItemViewType so that each cast matches the holder created
        // for that position; if the two ever disagree, the cast throws ClassCastException.
        if (position == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) recyclerViewHolder;
            if (initHeader) {
                headerViewHolder.setData();
            }
        } else if (position < (HEADER_NUM + forumIndexBean.getVariables().getCatlist().size())) {
            BlockViewHolder blockViewHolder = (BlockViewHolder) recyclerViewHolder;
            // Block rows start at position 1, so position - 1 is the category index.
            blockViewHolder.setData(position - 1);
        } else if (position == (HEADER_NUM + forumIndexBean.getVariables().getCatlist().size())) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) recyclerViewHolder;
            // 1 is the only type value for which TitleViewHolder sets text.
            titleViewHolder.setData(1);
        } else {
            HotViewHolder hotViewHolder = (HotViewHolder) recyclerViewHolder;
            // Subtracts the categories, the header and the heading row; with 3 categories,
            // position 5 maps to thread 0.
            hotViewHolder.setData(position - forumIndexBean.getVariables().getCatlist().size() - HEADER_NUM - 1);
        }
    }
    
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView banner;
        private TextView todayPosts, yesterdayPosts, posts, members, notice;
        private LinearLayout infoBox, noticeBox;
        
        private HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            todayPosts = itemView.findViewById(R.id.todayPosts);
            yesterdayPosts = itemView.findViewById(R.id.yesterdayPosts);
            posts = itemView.findViewById(R.id.posts);
            members = itemView.findViewById(R.id.members);
            notice = itemView.findViewById(R.id.notice);
            infoBox = itemView.findViewById(R.id.infoBox);
            noticeBox = itemView.findViewById(R.id.noticeBox);
        }

        public void setData() {
            todayPosts.setText(forumIndexBean.getVariables().getTodayposts());
            yesterdayPosts.setText(forumIndexBean.getVariables().getYesterdayposts());
            posts.setText(forumIndexBean.getVariables().getPosts());
            members.setText(forumIndexBean.getVariables().getUserstats().getTotalmembers());
            // Tapping the notice area flips the info box between visible and gone. Each bind
            // installs a new listener that replaces the old one.
            noticeBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoBox.getVisibility() == View.VISIBLE) {
                        infoBox.setVisibility(View.GONE);
                    } else {
                        infoBox.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    
    private class BlockViewHolder extends RecyclerView.ViewHolder {
        private TextView blockName;
        private ImageView blockSwitch;
        private MyGridView blockGrid;
        private List<ForumIndexData.VariablesBean.CatlistBean> catList;
        
        private BlockViewHolder(View itemView) {
            super(itemView);
            blockName = itemView.findViewById(R.id.blockName);
            blockSwitch = itemView.findViewById(R.id.blockSwitch);
            blockGrid = itemView.findViewById(R.id.blockGrid);
        }

        public void setData(int position) {
            // The category list is read again on every bind, so a swapped bean shows its own
            // categories.
            catList = forumIndexBean.getVariables().getCatlist();
            if (catList != null) {
                blockName.setText(catList.get(position).getName());
                // Hides or shows the forum grid and swaps the switch icon to match. The state
                // lives only in the view's visibility and is not reset on bind, so a recycled
                // holder keeps the open or closed state of the block it showed before.
                blockSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (blockGrid.getVisibility() == View.VISIBLE) {
                            blockGrid.setVisibility(View.GONE);
                            blockSwitch.setImageResource(R.drawable.bbs_block_close);
                        } else {
                            blockGrid.setVisibility(View.VISIBLE);
                            blockSwitch.setImageResource(R.drawable.bbs_block_open);
                        }
                    }
                });
                // Each bind builds a new ForumBlockAdapter from this category's forums and its
                // index.
                ForumBlockAdapter blockAdapter = new ForumBlockAdapter(mContext, catList.get(position).getForumlist(), position);
                blockGrid.setAdapter(blockAdapter);
            }
        }
    }
    
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        
        private TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }

        public void setData(int type) {
            if (type == 1) {
                title.setText("热门帖子");
            }
        }
    }
    
    private class HotViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item;
        private ImageView userAvatar;
        private TextView username, views, title, text, price, replies;

        public HotViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            username = itemView.findViewById(R.id.username);
            views = itemView.findViewById(R.id.views);
            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
            price = itemView.findViewById(R.id.price);
            replies = itemView.findViewById(R.id.replies);
        }

        public void setData(int position) {
            // The avatar URL is built from the thread's author id.
            Picasso.with(mContext)
                    .load("http://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + forumIndexBean.getVariables().getThreadlist().get(position).getAuthorid())
                    .into(userAvatar);
            // Author names made only of digits go through Function.getStarString with 3 and 7
            // before display; other names are shown unchanged.
            if (Function.isNumeric(forumIndexBean.getVariables().getThreadlist().get(position).getAuthor())) {
                username.setText(Function.getStarString(forumIndexBean.getVariables().getThreadlist().get(position).getAuthor(), 3, 7));
            } else {
                username.setText(forumIndexBean.getVariables().getThreadlist().get(position).getAuthor());
            }
            views.setText("人气" + forumIndexBean.getVariables().getThreadlist().get(position).getViews());
            title.setText(forumIndexBean.getVariables().getThreadlist().get(position).getSubject());
            text.setText(forumIndexBean.getVariables().getThreadlist().get(position).getMessage());
            // price must parse as a float. A positive price shows the price label and hides the
            // replies, while zero or below shows the reply count instead. Both views get their
            // visibility set on every bind, so a recycled row never shows both.
            if (Float.valueOf(forumIndexBean.getVariables().getThreadlist().get(position).getPrice()) > 0) {
                price.setVisibility(View.VISIBLE);
                replies.setVisibility(View.GONE);
                price.setText("¥" + forumIndexBean.getVariables().getThreadlist().get(position).getPrice() + "元");
            } else {
                replies.setVisibility(View.VISIBLE);
                price.setVisibility(View.GONE);
                replies.setText(forumIndexBean.getVariables().getThreadlist().get(position).getReplies());
            }
            // The click builds the thread URL from the tid at click time and opens it in
            // WebBrowserActivity with type "default" and a fixed title.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", "帖子内容");
                    intent.putExtra("url", "http://www.appsite.example/forum.php?mod=viewthread&tid=" + forumIndexBean.getVariables().getThreadlist().get(position).getTid());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
