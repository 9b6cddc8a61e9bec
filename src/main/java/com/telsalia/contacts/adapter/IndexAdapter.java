/*
 * Builds the home screen list from one CommonData snapshot: three fixed header rows (slider, icon
 * banner, helper), then one row per task, one title row with a pin action, and one row per shop.
 * getItemCount stores the task and shop counts, and getItemViewType and onBindViewHolder rely on
 * those stored counts to turn a position into a row kind and a list index. The slider row runs a
 * background scheduler that posts ticks to a main-thread handler, which advances a ViewPager
 * across many repeated copies of the slides. Task and title rows report back through
 * OnUpdateListener with "location" or "all" so the host can reload.
 */
package com.telsalia.contacts.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.EverydayActivity;
import com.telsalia.contacts.activity.PacketActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.base.RotationPageTransformer;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.MyGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class IndexAdapter extends RecyclerView.Adapter {

    /**
     * Row kinds returned by getItemViewType; the numbers only need to be distinct, and row order
     * comes from the position checks below.
     */
    private static final int TYPE_SLIDER = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_HELP = 2;
    private static final int TYPE_TASK = 3;
    private static final int TYPE_TITLE = 4;
    private static final int TYPE_SHOP = 5;

    private CommonData commonData;
    private Context mContext;
    /**
     * Set by getItemCount and then read by getItemViewType and onBindViewHolder, so they hold the
     * sizes from the last count, not from the current lists.
     */
    private int taskItemCount, shopItemCount;
    /**
     * sliderSize is the number of slides, or 3 before data exists; viewPagerCount is fifty copies
     * of them, so 4 slides give 200 pager pages to swipe through.
     */
    private int sliderSize, viewPagerCount;
    /**
     * Drives automatic slide changes; each new SliderViewHolder shuts down the previous scheduler
     * and replaces it.
     */
    public ScheduledExecutorService sliderAutoTask;
    /**
     * Cleared while the user drags the slider and set again when scrolling settles; handler ticks
     * are ignored while it is false.
     */
    public boolean sliderAutoRoll = true;

    /**
     * With null data commonData stays null, every row binds its empty or hidden state, and the
     * slider still gets 3 dots and 150 pages.
     */
    public IndexAdapter(Context context, CommonData data) {
        mContext = context;

        if (data != null) {
            commonData = data;
            sliderSize = commonData.getSlider().size();
        } else {
            sliderSize = 3;
        }

        viewPagerCount = sliderSize * 50;
    }

    /**
     * A null argument is ignored, so the previous snapshot stays on screen; the slider sizes are
     * recomputed before notifyDataSetChanged so the rebound slider sees the new counts.
     */
    public void updateRecycler(CommonData data) {
        if (data != null) {
            commonData = data;
            sliderSize = commonData.getSlider().size();
            viewPagerCount = sliderSize * 50;
            notifyDataSetChanged();
        }
    }

    /**
     * Takes a position in the combined layout, for example 3 for the first task row, and rebinds
     * only that row.
     */
    public void updateRecyclerItem(int position) {
        notifyItemChanged(position);
    }

    private OnUpdateListener onUpdateListener;

    public void setOnUpdateListener(OnUpdateListener listener) {
        onUpdateListener = listener;
    }

    @Override
    public int getItemCount() {
        // 幻灯片、图标广告、助手、店铺标题各1，任务和店铺数量由后台返回决定
        if (commonData != null) {
            // Missing task or shop lists count as zero rows rather than failing.
            taskItemCount = commonData.getTask() != null ? commonData.getTask().size() : 0;
            shopItemCount = commonData.getShop() != null ? commonData.getShop().size() : 0;
            // With 2 tasks and 3 shops this returns 9: slider 0, banner 1, helper 2, tasks 3 and
            // 4, title 5, shops 6 to 8.
            return 4 + taskItemCount + shopItemCount;
        } else {
            // Without data the rows are slider, banner, helper and, because taskItemCount is still
            // 0, the title at position 3.
            return 4;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_SLIDER;
        } else if (position == 1) {
            return TYPE_BANNER;
        } else if (position == 2) {
            return TYPE_HELP;
        } else if (position > 2 && position < 3 + taskItemCount) {
            return TYPE_TASK;
        } else if (position == 3 + taskItemCount) {
            return TYPE_TITLE;
        } else {
            // Every position after the title is a shop row.
            return TYPE_SHOP;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SLIDER) {
            return new SliderViewHolder(View.inflate(mContext, R.layout.recycler_index_slider, null));
        } else if (viewType == TYPE_BANNER) {
            return new BannerViewHolder(View.inflate(mContext, R.layout.recycler_index_banner, null));
        } else if (viewType == TYPE_HELP) {
            return new HelpViewHolder(View.inflate(mContext, R.layout.recycler_index_help, null));
        } else if (viewType == TYPE_TASK) {
            return new TaskViewHolder(View.inflate(mContext, R.layout.recycler_index_task, null));
        } else if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(View.inflate(mContext, R.layout.recycler_index_title, null));
        } else if (viewType == TYPE_SHOP) {
            return new ShopViewHolder(View.inflate(mContext, R.layout.recycler_index_shop, null));
        } else return null;
    }

    /**
     * Uses the same position ranges as getItemViewType so each cast matches the holder created for
     * that row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            SliderViewHolder sliderViewHolder = (SliderViewHolder) holder;
            sliderViewHolder.setData();
        } else if (position == 1) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.setData();
        } else if (position == 2) {
            HelpViewHolder helpViewHolder = (HelpViewHolder) holder;
            helpViewHolder.setData();
        } else if (position > 2 && position < 3 + taskItemCount) {
            TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
            // Converts the layout position to a task index: position 3 is task 0.
            taskViewHolder.setData(position - 3);
        } else if (position == 3 + taskItemCount) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            // Kind 1 selects the shop pin title and its pin button.
            titleViewHolder.setData(1);
        } else {
            ShopViewHolder shopViewHolder = (ShopViewHolder) holder;
            // Skips the four single rows and all tasks: with 2 tasks, position 6 is shop 0.
            shopViewHolder.setData(position - 4 - taskItemCount);
        }
    }

    // 论坛帖子项
    class BBSViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout bbsWrap;
        private ImageView picture;
        private TextView title, views, replies, lastPost;

        public BBSViewHolder(View itemView) {
            super(itemView);
            bbsWrap = itemView.findViewById(R.id.bbsWrap);
            picture = itemView.findViewById(R.id.picture);
            title = itemView.findViewById(R.id.title);
            views = itemView.findViewById(R.id.views);
            replies = itemView.findViewById(R.id.replies);
            lastPost = itemView.findViewById(R.id.lastPost);
        }

        /**
         * Only hides the wrapper when there is no data; otherwise the inflated views are left as
         * they are.
         */
        public void setData(int position) {
            if (commonData == null) {
                bbsWrap.setVisibility(View.GONE);
            }
        }
    }

    // 幻灯片项
    class SliderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout sliderDots;
        private ViewPager sliderPager;
        /**
         * Absolute pager page, starting at sliderSize, the first slide of the second copy, so
         * there is a full copy to swipe back into before page 0.
         */
        private int currentPosition;
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0 && sliderAutoRoll) {
                    // 定时切到下一页
                    currentPosition++;
                    sliderPager.setCurrentItem(currentPosition);
                }
            }
        };

        public SliderViewHolder(View itemView) {
            super(itemView);
            currentPosition = sliderSize;
            sliderDots = itemView.findViewById(R.id.sliderDots);
            sliderPager = itemView.findViewById(R.id.sliderPager);

            // Keeps one scheduler alive at a time, so ticks from a replaced slider holder stop.
            if (sliderAutoTask != null) {
                sliderAutoTask.shutdownNow();
            }
            sliderAutoTask = Executors.newSingleThreadScheduledExecutor();
            // First tick after 5 seconds, then one every 3 seconds.
            sliderAutoTask.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Drops ticks still waiting in the queue, so at most one page step is pending
                    // even if earlier ticks were not handled yet.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(0);
                }
            }, 5, 3, TimeUnit.SECONDS);
            // Builds dots for the sliderSize known when the holder is created; setData rebuilds
            // them if the count changes later.
            initPointData();
        }

        public void setData() {
            // Stays an empty list when there is no data, so the slider adapter always gets a
            // non-null list.
            List list = new ArrayList<>();
            if (commonData != null) {
                list = commonData.getSlider();
            }
            // A changed slide count means the old dots no longer match, so they are cleared,
            // rebuilt, and the pager restarts at the first slide of the second copy.
            if (sliderDots.getChildCount() != sliderSize) {
                sliderDots.removeAllViews();
                initPointData();
                currentPosition = sliderSize;
            }
            // A fresh adapter is installed on every bind, so the saved currentPosition is set
            // again afterwards.
            sliderPager.setAdapter(new IndexSliderAdapter(mContext, list, viewPagerCount));
            // The negative 42dp margin lets the neighbouring pages overlap the centre page, and
            // the transformer rotates and scales them.
            sliderPager.setPageMargin(-Function.dpToPx(mContext, 42));
            sliderPager.setPageTransformer(true, new RotationPageTransformer(
                    18, 0.9f));
            // Keeps two pages on each side built, which the overlapping neighbours need to be
            // visible.
            sliderPager.setOffscreenPageLimit(2);
            sliderPager.setCurrentItem(currentPosition);
            // Clearing first stops repeated binds from stacking several listeners on the same
            // pager.
            sliderPager.clearOnPageChangeListeners();
            sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Edge pages are remapped to a slide with the same index further from the
                    // edge: with 3 slides and 150 pages, landing on 149 records 2 and landing on 0
                    // records 147, both keeping the same remainder modulo 3.
                    if (position == viewPagerCount - 1) {
                        currentPosition = sliderSize - 1;
                    } else if (position == 0) {
                        currentPosition = viewPagerCount - sliderSize;
                    } else {
                        currentPosition = position;
                    }
                    // The dots use currentPosition modulo sliderSize, so remapped values still
                    // light the right dot.
                    setPointIndicator();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            // 轮播静止时，跳到起始值
                            sliderAutoRoll = true;
                            // Once the pager settles, a remapped edge position is applied without
                            // animation, so the same slide stays in view while the pager moves
                            // away from the edge and can keep scrolling both ways.
                            if (currentPosition == sliderSize || currentPosition == sliderSize - 1
                                    || currentPosition == viewPagerCount - sliderSize) {
                                sliderPager.setCurrentItem(currentPosition, false);
                            }
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            // Pausing ticks during a drag stops an automatic step from fighting
                            // the user's swipe.
                            sliderAutoRoll = false;
                            break;
                    }
                }
            });
        }

        /**
         * Appends one dot per slide with the first marked selected; it does not clear the
         * container, so callers clear it first when rebuilding.
         */
        private void initPointData() {
            ImageView point;
            for (int i = 0; i < sliderSize; i++) {
                point = new ImageView(mContext);
                if (i == 0) {
                    point.setImageResource(R.drawable.slider_dot_select);
                } else {
                    point.setImageResource(R.drawable.slider_dot_normal);
                }
                // Each dot is a 10dp square with 1dp margins and a 3dp bottom margin.
                int size = Function.dpToPx(mContext, 10);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                int margin = Function.dpToPx(mContext, 1);
                params.setMargins(margin, margin, margin, Function.dpToPx(mContext, 3));
                sliderDots.addView(point, params);
            }
        }

        private void setPointIndicator() {
            // Reduces the absolute page to a slide index, for example page 148 with 3 slides
            // lights dot 1.
            int position = currentPosition % sliderSize;
            ImageView dot;
            for (int i = 0; i < sliderDots.getChildCount(); i++) {
                dot = (ImageView) sliderDots.getChildAt(i);
                if (i == position) {
                    dot.setImageResource(R.drawable.slider_dot_select);
                } else {
                    dot.setImageResource(R.drawable.slider_dot_normal);
                }
            }
        }
    }

    // 图标型广告项目
    private class BannerViewHolder extends RecyclerView.ViewHolder {
        private MyGridView gridBanner;

        private BannerViewHolder(View itemView) {
            super(itemView);
            gridBanner = itemView.findViewById(R.id.gridBanner);
        }

        private void setData() {
            // With data the grid is filled by IndexBannerAdapter with the "banner" kind; without
            // data the row is hidden.
            if (commonData != null) {
                gridBanner.setAdapter(new IndexBannerAdapter(mContext, null, "banner"));
            } else {
                gridBanner.setVisibility(View.GONE);
            }
        }
    }

    // 手机助手项目
    private class HelpViewHolder extends RecyclerView.ViewHolder {
        private MyGridView helpGrid;
        private RecyclerView helpRecycler;

        private HelpViewHolder(View itemView) {
            super(itemView);
            helpGrid = itemView.findViewById(R.id.helpGrid);
            helpRecycler = itemView.findViewById(R.id.helpRecycler);
        }

        private void setData() {
            if (commonData != null) {
                // The grid is hidden in both branches; only the horizontal list shows the help
                // entries from the snapshot.
                helpGrid.setVisibility(View.GONE);
                helpRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                helpRecycler.setAdapter(new IndexHelpAdapter(mContext, commonData.getHelp()));
            } else {
                helpGrid.setVisibility(View.GONE);
                helpRecycler.setVisibility(View.GONE);
            }
        }
    }

    // 任务项
    private class TaskViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout titleBox, textBox;
        private TextView title, reward, taskNum, taskType, taskClass, btnTask;
        private ImageView userAvatar, vipFlag, arrow;

        private TaskViewHolder(View itemView) {
            super(itemView);
            titleBox = itemView.findViewById(R.id.titleBox);
            textBox = itemView.findViewById(R.id.textBox);
            title = itemView.findViewById(R.id.title);
            reward = itemView.findViewById(R.id.reward);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            vipFlag = itemView.findViewById(R.id.vipFlag);
            arrow = itemView.findViewById(R.id.arrow);
            taskNum = itemView.findViewById(R.id.taskNum);
            taskType = itemView.findViewById(R.id.taskType);
            taskClass = itemView.findViewById(R.id.taskClass);
            btnTask = itemView.findViewById(R.id.btnTask);
        }

        /**
         * position is an index into the task list, not the layout position.
         */
        private void setData(int position) {
            if (commonData != null) {
                // Icons that already start with "http" load as given; any other value is treated
                // as a path and appended to the site base address, with a placeholder shown while
                // loading.
                if (commonData.getTask().get(position).getClassIcon().startsWith("http")) {
                    Picasso.with(mContext).load(commonData.getTask().get(position).getClassIcon()).placeholder(R.drawable.empty_avatar).into(userAvatar);
                } else {
                    Picasso.with(mContext).load("http://www.app.example/" + commonData.getTask().get(position).getClassIcon()).placeholder(R.drawable.empty_avatar).into(userAvatar);
                }
                // "0" hides the badge, while "1" and "2" select the two badge images.
                if (commonData.getTask().get(position).getViper().equals("0")) {
                    vipFlag.setVisibility(View.GONE);
                } else {
                    vipFlag.setVisibility(View.VISIBLE);
                    if (commonData.getTask().get(position).getViper().equals("1")) {
                        vipFlag.setImageResource(R.drawable.vip_flag);
                    } else if (commonData.getTask().get(position).getViper().equals("2")) {
                        vipFlag.setImageResource(R.drawable.vips_flag);
                    }
                }
                title.setText(commonData.getTask().get(position).getTitle());
                reward.setText("+ " + commonData.getTask().get(position).getReward() + " 元");
                taskType.setText(commonData.getTask().get(position).getType());
                taskClass.setText(commonData.getTask().get(position).getClassName());

                // Two task types show the server text with their own button labels, daily red
                // packet and daily task; any other type shows how many people have earned it and
                // how many remain, with a view task label.
                switch (commonData.getTask().get(position).getType()) {
                    case "每日红包":
                        taskNum.setText(commonData.getTask().get(position).getText());
                        btnTask.setText("领取红包");
                        break;
                    case "每日任务":
                        taskNum.setText(commonData.getTask().get(position).getText());
                        btnTask.setText("领取奖励");
                        break;
                    default:
                        taskNum.setText(commonData.getTask().get(position).getPass() + "人已赚，剩余"
                                + commonData.getTask().get(position).getNum() + "个");
                        btnTask.setText("查看任务");
                }

                // Tapping the title row toggles the detail text and flips the arrow; tapping the
                // last task's title also sends "location" to the listener.
                titleBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (textBox.getVisibility() == View.VISIBLE) {
                            textBox.setVisibility(View.GONE);
                            arrow.setImageResource(R.drawable.arrow_down_gray);
                        } else {
                            textBox.setVisibility(View.VISIBLE);
                            arrow.setImageResource(R.drawable.arrow_up_gray);
                        }
                        if (position == commonData.getTask().size() - 1) {
                            // 点击最后一项时通知外部更新位置
                            Log.d("tag", "onClick: last");
                            if (onUpdateListener != null) {
                                onUpdateListener.onUpdate("location");
                            }
                        }
                    }
                });

                btnTask.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routes by the same type: red packet and daily task open their own
                        // screens, and any other task is sent as fastjson text under "taskJson" to
                        // TaskViewActivity.
                        switch (commonData.getTask().get(position).getType()) {
                            case "每日红包":
                                mContext.startActivity(new Intent(mContext, PacketActivity.class));
                                break;
                            case "每日任务":
                                mContext.startActivity(new Intent(mContext, EverydayActivity.class));
                                break;
                            default:
                                String taskJson = JSON.toJSONString(commonData.getTask().get(position));
                                Intent intent = new Intent(mContext, TaskViewActivity.class);
                                intent.putExtra("taskJson", taskJson);
                                mContext.startActivity(intent);
                        }
                    }
                });
            } else {
                // Without data both halves of the task row are hidden.
                titleBox.setVisibility(View.GONE);
                textBox.setVisibility(View.GONE);
            }
        }
    }

    // 标题项
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Payment currency sent with the pin request; starts as "coin" and follows the radio group
         * in the dialog.
         */
        private String coinType = "coin";

        private TextView title, action;
        /**
         * Built on the first tap and reused, so the radio choice and text stay as they were
         * between openings.
         */
        private AlertDialog topDialog;

        private TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            action = itemView.findViewById(R.id.action);
        }

        // kind=1 置顶
        public void setData(int kind) {
            // Only kind 1 sets texts and the click handler; any other kind leaves the layout's own
            // text.
            if (kind == 1) {
                title.setText("店铺置顶");
                action.setText("置 顶");
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTopDialog();
                    }
                });
            }
        }

        /**
         * The dialog is not cancelable, so it closes only through its negative button or after a
         * successful pin.
         */
        private void showTopDialog() {
            if (topDialog == null) {
                View dialog = View.inflate(mContext, R.layout.dialog_task_manage, null);
                Button negBtn = dialog.findViewById(R.id.negativeButton);
                Button posBtn = dialog.findViewById(R.id.positiveButton);
                negBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topDialog.dismiss();
                    }
                });
                posBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toTopAction();
                    }
                });
                TextView dTitle = dialog.findViewById(R.id.dialogTitle);
                TextView dTips = dialog.findViewById(R.id.dialogTips);
                dTitle.setText("首页置顶，关注置顶");
                if (commonData != null) {
                    dTips.setText("持续时间：无时间概念，后来居上。\n\n"
                            + "置顶价格：10元（" + commonData.getDiamondPer() * 10 / 100 + "万钻石）");
                } else {
                    dTips.setText("持续时间：无时间概念，后来居上。\n\n置顶价格：10元（5万钻石）");
                }
                LinearLayout payBox = dialog.findViewById(R.id.payBox);
                payBox.setVisibility(View.VISIBLE);
                RadioGroup payGroup = dialog.findViewById(R.id.payGroup);
                payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        switch (checkedId) {
                            case R.id.payCoin:
                                coinType = "coin";
                                break;
                            case R.id.payDiamond:
                                coinType = "diamond";
                        }
                    }
                });
                topDialog = new AlertDialog.Builder(mContext).setView(dialog).setCancelable(false).create();
            }
            topDialog.show();
        }

        private void toTopAction() {
            // Needs mContext to be an Activity to reach MyApplication for the logged-in profile.
            UserProfileData profile = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
            // A missing profile or a member uid of "0" sends the user to login verification
            // instead of making the request; otherwise the member uid is sent as the shop id.
            if (profile != null && !profile.getVariables().getMember_uid().equals("0")) {
                FormBody body = new FormBody.Builder()
                        .add("shopId", profile.getVariables().getMember_uid())
                        .add("coinType", coinType)
                        .build();
                ApiUtils.onRequest(new Request.Builder()
                        .url("http://m.app.example/plugin.php?id=yz_user:index&ac=top&mobile=2").post(body).build(), new ApiUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String json) throws IOException {
                        MessageBean message = JSON.parseObject(json, MessageBean.class);
                        // A "login" reply starts the login flow; any other reply shows the server
                        // message as a centred toast, and "success" also closes the dialog and
                        // asks the host for a full reload with "all".
                        if (message.getMessageval().equals("login")) {
                            Function.login(mContext);
                        } else {
                            if (message.getMessageval().equals("success")) {
                                topDialog.dismiss();
                                if (onUpdateListener != null) {
                                    onUpdateListener.onUpdate("all");
                                }
                            }
                            Toast toast = Toast.makeText(mContext, message.getMessagestr(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
            } else {
                Function.loginVerify(mContext);
            }
        }
    }

    private class ShopViewHolder extends RecyclerView.ViewHolder {
        private ImageView userAvatar, vipFlag;
        private TextView username, uid, btnShop;

        private ShopViewHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            vipFlag = itemView.findViewById(R.id.vipFlag);
            username = itemView.findViewById(R.id.username);
            uid = itemView.findViewById(R.id.uid);
            btnShop = itemView.findViewById(R.id.btnShop);
        }

        /**
         * Reached only when commonData holds at least one shop, because without data the fourth
         * row is the title; position indexes the shop list.
         */
        public void setData(int position) {
            // The avatar address is built from the shop's uid, with a placeholder shown until it
            // loads.
            Picasso.with(mContext).load("http://www.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                    + commonData.getShop().get(position).getUid())
                    .placeholder(R.drawable.empty_avatar).into(userAvatar);
            username.setText(commonData.getShop().get(position).getUsername());
            // Same badge rule as tasks: "0" hides it, "1" and "2" pick the image.
            if (commonData.getShop().get(position).getIsVip().equals("0")) {
                vipFlag.setVisibility(View.GONE);
            } else {
                vipFlag.setVisibility(View.VISIBLE);
                if (commonData.getShop().get(position).getIsVip().equals("1")) {
                    vipFlag.setImageResource(R.drawable.vip_flag);
                } else if (commonData.getShop().get(position).getIsVip().equals("2")) {
                    vipFlag.setImageResource(R.drawable.vips_flag);
                }
            }
            uid.setText("店铺ID：" + commonData.getShop().get(position).getUid());
            btnShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the shop screen with the shop uid as the "uid" extra.
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("uid", commonData.getShop().get(position).getUid());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Receives "location" when the last task's title is tapped and "all" after a successful pin,
     * so the host can refresh that scope.
     */
    public interface OnUpdateListener {
        void onUpdate(String type);
    }
}
