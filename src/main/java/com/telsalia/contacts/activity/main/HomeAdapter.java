/*
 * Builds the scrolling home screen from a CommonData snapshot: five fixed rows (an auto-rolling
 * image slider, a banner grid, a horizontal help list, a task grid and a title row with a pin
 * action) followed by one row per shop. getItemViewType and onBindViewHolder map positions to row
 * kinds through the same if-chain, so the two must change together, and shop rows read their data
 * at index position minus 5. updateRecycler swaps in new data and recomputes the slider's page
 * counts before rebinding every row. The slider holder drives its ViewPager from a scheduled
 * executor through a Handler. The title row's dialog posts a pin request and reports success
 * through OnUpdateListener.
 */
package com.telsalia.contacts.activity.main;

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
import android.widget.AdapterView;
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
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.activity.tasklist.TaskListAdapter;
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

public class HomeAdapter extends RecyclerView.Adapter {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; TYPE_SHOP
     * is also the default case there.
     */
    private static final int TYPE_SLIDER = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_HELP = 2;
    private static final int TYPE_TASK = 3;
    private static final int TYPE_TITLE = 4;
    private static final int TYPE_SHOP = 5;
    private Context mContext;
    private OnUpdateListener onUpdateListener;
    private CommonData commonData;
    /**
     * Number of real slides, taken from commonData.getSlider(); it sets the number of indicator
     * dots and the modulo used to choose the lit dot.
     */
    private int sliderSize;
    /**
     * Size of the virtual page range given to the slider pager, always 50 times sliderSize, so the
     * pager looks endless; for example, 4 slides give 200 pages.
     */
    private int viewPagerCount;
    /**
     * Executor that ticks the slider; each new SliderViewHolder shuts down the one stored here and
     * replaces it, so only the latest holder's timer runs.
     */
    public ScheduledExecutorService sliderAutoTask;
    /**
     * Cleared while the user drags the slider and set again when scrolling goes idle; the slider
     * Handler moves to the next page only while it is true.
     */
    public boolean sliderAutoRoll = true;


    /**
     * commonData may be null; the field then stays null, and each row either hides itself or shows
     * fixed fallback text until updateRecycler brings data.
     */
    HomeAdapter(Context mContext, CommonData commonData) {
        this.mContext = mContext;
        // 轮播图
        if (commonData != null) {
            this.commonData = commonData;
            this.sliderSize = commonData.getSlider().size();
        } else{
            // With no data, 3 slides are assumed until updateRecycler brings real data.
            this.sliderSize = 3;
        }

        // Example: 5 slides give 250 virtual pages, and the 3 assumed slides give 150.
        this.viewPagerCount = this.sliderSize * 50;
    }

    /**
     * A null argument is ignored and the old data is kept; otherwise every row is rebound, so the
     * slider rebuilds its dots and its pager adapter with the new counts.
     */
    public void updateRecycler(CommonData commonData) {
        if (commonData != null) {
            this.commonData = commonData;
            this.sliderSize = commonData.getSlider().size();
            this.viewPagerCount = this.sliderSize * 50;
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds one row only; positions follow the layout in getItemViewType, so 4 is the title row
     * and 5 onward are shops.
     */
    public void updateRecyclerItem(int position) {
        notifyItemChanged(position);
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    @Override
    public int getItemCount() {
        // Five fixed rows plus one per shop; with no data or no shop list the count is 5. For
        // example, 3 shops give 8 rows, with shops at positions 5 to 7.
        return (commonData != null && commonData.getShop() != null ? commonData.getShop().size() : 0) + 5;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Layouts are inflated with no parent, so each row is measured without the RecyclerView's
        // layout params.
        switch (viewType) {
            case TYPE_SLIDER:
                return new SliderViewHolder(View.inflate(mContext, R.layout.recycler_home_slider, null));
            case TYPE_BANNER:
                return new BannerViewHolder(View.inflate(mContext, R.layout.recycler_home_banner, null));
            case TYPE_HELP:
                return new HelpViewHolder(View.inflate(mContext, R.layout.recycler_home_help, null));
            case TYPE_TASK:
                return new TaskViewHolder(View.inflate(mContext, R.layout.recycler_home_task, null));
            case TYPE_TITLE:
                return new TitleViewHolder(View.inflate(mContext, R.layout.recycler_home_title, null));
            default:
                return new ShopViewHolder(View.inflate(mContext, R.layout.recycler_home_shop, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The casts below hold only because getItemViewType returns the matching type for each of
        // these positions.
        if (position == 0) {
            SliderViewHolder sliderViewHolder = (SliderViewHolder) viewHolder;
            sliderViewHolder.setData();

        } else if (position == 1) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
            bannerViewHolder.setData();

        } else if (position == 2) {
            HelpViewHolder helpViewHolder = (HelpViewHolder) viewHolder;
            helpViewHolder.setData();

        }else if (position == 3) {
            TaskViewHolder taskViewHolder = (TaskViewHolder) viewHolder;
            taskViewHolder.setData();

        } else if (position == 4) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
            titleViewHolder.setData(1);

        } else{
            ShopViewHolder shopViewHolder = (ShopViewHolder) viewHolder;
            // Shift past the five fixed rows: position 5 binds shop 0.
            shopViewHolder.setData(position - 5);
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

        }else if (position == 3) {
            return TYPE_TASK;

        } else if (position == 4) {
            return TYPE_TITLE;

        } else{
            return TYPE_SHOP;
        }
    }

    /**
     * 轮播图 ViewHolder
     */
    class SliderViewHolder extends RecyclerView.ViewHolder {
        private ViewPager sliderPager;
        private LinearLayout sliderDots;
        /**
         * Starting at sliderSize (the first page of the second round) leaves a full round of pages
         * behind, so the user can swipe backward at once.
         */
        private int currentPosition = sliderSize;

        public SliderViewHolder(View itemView) {
            super(itemView);

            this.sliderDots = itemView.findViewById(R.id.sliderDots);
            this.sliderPager = itemView.findViewById(R.id.sliderPager);

            // 自动轮播
            if (sliderAutoTask != null) {
                // Stops the timer of an earlier slider holder so two timers never advance the
                // pager.
                sliderAutoTask.shutdownNow();
            }
            sliderAutoTask = Executors.newSingleThreadScheduledExecutor();
            // The first roll comes after 5 seconds, then every 3 seconds, on a background thread.
            // The ViewPager is only changed through mHandler, on the thread that created it. Each
            // new holder shuts down the previous executor and creates its own, and sliderAutoTask
            // keeps only the most recent one.
            sliderAutoTask.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Drops any tick still waiting in the queue so a late main thread does not get
                    // a burst of page moves at once.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(0);
                }
            }, 5, 3, TimeUnit.SECONDS);

            // 初始化指示点
            initPointData();
        }

        public void setData() {
            // Stays an empty list when there is no data, so the slider adapter always gets a
            // non-null list.
            List sliderItemsList = new ArrayList<>();
            if (commonData != null) {
                sliderItemsList = commonData.getSlider();
            }

            // Must come before initPointData, which only appends dots; without it each bind would
            // add another sliderSize dots.
            sliderDots.removeAllViews();
            initPointData();

            // ViewPager
            sliderPager.setAdapter(new HomeAdapterSlider(mContext, sliderItemsList, viewPagerCount));

            //两边预加载数据,设置切换动画
            sliderPager.setPageMargin(-Function.dpToPx(mContext, 42));
            // The negative margin of 42dp lets the neighbouring pages overlap the current one, and
            // an offscreen limit of 2 keeps two pages on each side built for that overlap and the
            // rotation effect.
            sliderPager.setPageTransformer(true, new RotationPageTransformer(18, 0.9f));
            sliderPager.setOffscreenPageLimit(2);

            //跳转到正确位置
            currentPosition = sliderSize;
            sliderPager.setCurrentItem(currentPosition);

            // Removes the listener from an earlier bind so page events are not handled twice.
            sliderPager.clearOnPageChangeListeners();
            sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Maps the two edges of the virtual range onto pages with the same slide; with
                    // 4 slides and 200 pages, page 199 becomes 3 and page 0 becomes 196, since 199
                    // % 4 = 3 and 0 % 4 = 196 % 4 = 0.
                    if (position == viewPagerCount - 1) {
                        currentPosition = sliderSize - 1;

                    } else if (position == 0) {
                        currentPosition = viewPagerCount - sliderSize;

                    } else {
                        currentPosition = position;
                    }
                    setPointIndicator();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // While the user drags, auto-roll pauses; once idle, an edge page recorded by
                    // onPageSelected is swapped without animation for its equivalent page, so the
                    // pager never runs out of pages in either direction.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            sliderAutoRoll = false;
                            break;
                        case ViewPager.SCROLL_STATE_IDLE:
                            sliderAutoRoll = true;
                            if (currentPosition == sliderSize || currentPosition == sliderSize-1
                                    || currentPosition == viewPagerCount - sliderSize) {
                                sliderPager.setCurrentItem(currentPosition, false);
                            }
                            break;
                        default:
                    }
                }
            });
        }

        //初始化指示点(Dots)的布局
        private void initPointData() {
            // The first dot starts selected because each bind resets the pager to page sliderSize,
            // which is slide 0.
            for (int i = 0; i < sliderSize; i++) {
                ImageView imageView = new ImageView(mContext);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.slider_dot_select);

                } else {
                    imageView.setImageResource(R.drawable.slider_dot_normal);
                }
                int dotSize = Function.dpToPx(mContext, 10);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
                int space = Function.dpToPx(mContext, 1);
                params.setMargins(space, space, space, Function.dpToPx(mContext, 3));
                sliderDots.addView(imageView, params); //添加一个子View
            }
        }

        //轮播同步更新指示点(Dots)
        private void setPointIndicator() {
            // sliderSize must be above zero here, since the remainder by zero throws
            // ArithmeticException; for example, with 4 slides, page 13 lights dot 1.
            int i = currentPosition % sliderSize; //按轮播图数量取余，避免出界
            for (int j = 0; j < sliderDots.getChildCount(); j++) {
                ImageView childView = (ImageView) sliderDots.getChildAt(j); //得到每一个dot
                if (j == i) {
                    childView.setImageResource(R.drawable.slider_dot_select);
                } else {
                    childView.setImageResource(R.drawable.slider_dot_normal);
                }
            }
        }

        /**
         * Created with no Looper, so it handles messages on the thread that built the holder,
         * which is where the ViewPager may be changed.
         */
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Matches sendEmptyMessage(0) from the timer; the animated move then fires
                // onPageSelected, which updates currentPosition and the dots again.
                if(msg.what == 0x00 && sliderAutoRoll) {
                    //切换
                    currentPosition++;
                    sliderPager.setCurrentItem(currentPosition);
                }
            }
        };
    }

    /**
     * 广告图 ViewHolder
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {
        private MyGridView gridBanner;

        private BannerViewHolder(View itemView) {
            super(itemView);
            this.gridBanner = itemView.findViewById(R.id.gridBanner);
        }

        /**
         * The grid is filled only once data has arrived; before that the whole grid is hidden.
         */
        private void setData() {
            if (commonData != null) {
                gridBanner.setAdapter(new HomeAdapterBanner(mContext,null, "banner"));
                gridBanner.setVisibility(View.VISIBLE);
            } else {
                gridBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 手赚区 ViewHolder
     */
    private class HelpViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView helpRecycler;

        private HelpViewHolder(View itemView) {
            super(itemView);
            this.helpRecycler = itemView.findViewById(R.id.helpRecycler);
        }

        /**
         * A new horizontal layout manager and adapter are set on each bind, so the list always
         * shows the latest commonData.getHelp().
         */
        private void setData() {
            if (commonData != null) {
                helpRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false));
                HomeAdapterHelp adapterHelp = new HomeAdapterHelp(mContext, commonData.getHelp());
                helpRecycler.setAdapter(adapterHelp);
                helpRecycler.setVisibility(View.VISIBLE);
            } else {
                helpRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 赚钱任务区 ViewHolder
     */
    private class TaskViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout titleBox;
        private TextView title;
        private MyGridView gridTask;

        private TaskViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.titleBox = itemView.findViewById(R.id.titleBox);
            this.gridTask = itemView.findViewById(R.id.gridTask);
        }

        private void setData() {
            // The section and its title are shown only when there is at least one task; an empty
            // or missing list hides both.
            if (commonData != null && commonData.getTask() != null
                    && commonData.getTask().size() > 0) {
                gridTask.setAdapter(new TaskListAdapter(mContext, commonData.getTask(), "reward"));

                gridTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The grid adapter is built from the same task list, so the clicked
                        // position indexes it directly; the chosen task goes to TaskViewActivity
                        // as JSON under the "taskJson" extra.
                        String taskJson = JSON.toJSONString(commonData.getTask().get(position));
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("taskJson", taskJson);
                        mContext.startActivity(intent);
                    }
                });
                titleBox.setVisibility(View.VISIBLE);
                gridTask.setVisibility(View.VISIBLE);
            } else {
                titleBox.setVisibility(View.GONE);
                gridTask.setVisibility(View.GONE);
            }
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView action;
        /**
         * Payment kind sent with the pin request; it starts as "coin" and follows the dialog's
         * radio group.
         */
        private String coinType = "coin";
        private AlertDialog topDialog;

        private TitleViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.action = itemView.findViewById(R.id.action);
        }

        /**
         * Only type 1 sets text and a click action, and onBindViewHolder always passes 1.
         */
        public void setData(int type) {
            if (type == 1) {
                title.setText("店铺置顶");
                action.setText("置 顶");
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTopDialog();
                    }
                });
            }
        }

        /**
         * 置顶对话框
         */
        private void showTopDialog() {
            // The dialog is built once and reused, so its price text keeps the value from the
            // first time it is shown.
            if (topDialog == null) {
                View view = View.inflate(mContext, R.layout.dialog_task_manage, null);
                Button dialogNeg = view.findViewById(R.id.negativeButton);
                Button dialogPos = view.findViewById(R.id.positiveButton);
                dialogNeg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        topDialog.dismiss();
                    }
                });
                dialogPos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toTopAction();
                    }
                });
                TextView dialogTitle = view.findViewById(R.id.dialogTitle);
                TextView dialogTips = view.findViewById(R.id.dialogTips);
                dialogTitle.setText("首页置顶，关注置顶");
                // With data, the price in the tip comes from getDiamondPer(); without data, a
                // fixed price is shown.
                if (commonData != null) {
                    dialogTips.setText("持续时间：无时间概念，后来居上。\n\n置顶价格：10元（"+(commonData.getDiamondPer()*10/100)+"万钻石）");
                }else {
                    dialogTips.setText("持续时间：无时间概念，后来居上。\n\n置顶价格：10元（5万钻石）");
                }
                LinearLayout payBox = view.findViewById(R.id.payBox);
                payBox.setVisibility(View.VISIBLE);
                RadioGroup payGroup = view.findViewById(R.id.payGroup);
                payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        switch (checkedId) {
                            case R.id.payCoin:
                                coinType = "coin";
                                break;
                            case R.id.payDiamond:
                                coinType = "diamond";
                                break;
                        }
                    }
                });
                // Not cancelable, so only the negative button, or a successful pin request, closes
                // it.
                topDialog = new AlertDialog.Builder(mContext)
                        .setView(view)
                        .setCancelable(false)
                        .create();
            }
            topDialog.show();
        }

        /**
         * 置顶
         */
        private void toTopAction() {
            // Assumes mContext is an Activity whose Application is MyApplication; otherwise the
            // casts throw ClassCastException.
            UserProfileData userProfile = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
            // No profile, or a member uid of "0", counts as not logged in: the login check runs
            // and no request is sent.
            if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                Function.loginVerify(mContext);
                return;
            }
            // Sends the member uid as shopId and the selected payment kind.
            FormBody postFormBody = new FormBody.Builder()
                    .add("shopId", userProfile.getVariables().getMember_uid())
                    .add("coinType", coinType)
                    .build();
            Request request = new Request.Builder()
                    .url("https://m.shopapp.example/plugin.php?id=yz_user:index&ac=top&mobile=2")
                    .post(postFormBody)
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(mContext,"网络链接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String responseBody) throws IOException {
                    MessageBean messageBean=JSON.parseObject(responseBody, MessageBean.class);
                    // A "login" reply sends the user to log in with no toast; any other reply
                    // shows the server's messagestr, and only "success" also closes the dialog and
                    // asks the listener to reload everything.
                    if (messageBean.getMessageval().equals("login")) {
                        Function.login(mContext);
                    } else {
                        if (messageBean.getMessageval().equals("success")) {
                            topDialog.dismiss();
                            if (onUpdateListener != null) {
                                onUpdateListener.onUpdate("all");
                            }
                        }
                        Toast toast=Toast.makeText(mContext, messageBean.getMessagestr(),Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0,0);
                        toast.show();
                    }
                }
            });
        }
    }

    private class ShopViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemBox;
        private ImageView userAvatar;
        private ImageView vipFlag;
        private TextView username;
        private TextView uid;
        private TextView btnShop;

        private ShopViewHolder(View itemView) {
            super(itemView);
            this.itemBox = itemView.findViewById(R.id.itemBox);
            this.userAvatar = itemView.findViewById(R.id.userAvatar);
            this.vipFlag = itemView.findViewById(R.id.vipFlag);
            this.username = itemView.findViewById(R.id.username);
            this.uid = itemView.findViewById(R.id.uid);
            this.btnShop = itemView.findViewById(R.id.btnShop);
        }

        /**
         * Only reached when commonData and its shop list are non-null, since getItemCount adds
         * shop rows only then; position is already shifted past the fixed rows.
         */
        public void setData(final int position) {
            Log.d("tips", "ShopViewHolder: "
                    + "uid:" + commonData.getShop().get(position).getUid()
                    + "; avatar:" + "http://www.shopapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + commonData.getShop().get(position).getUid());
            // The avatar URL carries the shop uid; the placeholder shows until Picasso has loaded
            // the image into the view.
            Picasso.with(mContext).load("http://www.shopapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + commonData.getShop().get(position).getUid()).placeholder(R.drawable.empty_avatar).into(userAvatar);
            username.setText(commonData.getShop().get(position).getUsername());
            // "0" hides the VIP flag, "1" and "2" pick different flag images, and any other
            // non-zero value leaves the flag visible with whatever image the recycled view already
            // had.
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
            uid.setText("店铺ID："+commonData.getShop().get(position).getUid());
            itemBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    // position is captured as final, so the click opens the shop that was bound
                    // here, passing its uid under the "uid" extra.
                    intent.putExtra("uid", commonData.getShop().get(position).getUid());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    class BBSViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout bbsWrap;
        private ImageView picture;
        private TextView title;
        private TextView views;
        private TextView replies;
        private TextView lastPost;

        public BBSViewHolder(View itemView) {
            super(itemView);
            this.bbsWrap = itemView.findViewById(R.id.bbsWrap);
            this.picture = itemView.findViewById(R.id.picture);
            this.title = itemView.findViewById(R.id.title);
            this.views = itemView.findViewById(R.id.views);
            this.replies = itemView.findViewById(R.id.replies);
            this.lastPost = itemView.findViewById(R.id.lastPost);
        }

        /**
         * Hides the whole item when there is no data; with data this method changes nothing.
         */
        public void setData(final int position) {

            if (commonData == null) {
                bbsWrap.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called with "all" after a successful pin request, so the owner can reload the home data.
     */
    public interface OnUpdateListener {
        void onUpdate(String type);
    }
}
