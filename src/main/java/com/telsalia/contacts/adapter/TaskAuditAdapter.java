/*
 * Shows one pager page per task reward record, with the submitter's avatar, task id and title,
 * join and submit times, and the submitted steps. instantiateItem builds a page view or reuses one
 * from mViewCaches, which destroyItem fills, and a ViewHolder tag on each view keeps its child
 * lookups. Steps of type collectPic become image rows whose tap opens a shared full-screen popup
 * through enlargeImage; all other steps become read-only text rows with a copy button.
 * getItemPosition returning POSITION_NONE makes the pager rebuild every page after updateAdapter
 * calls notifyDataSetChanged.
 */
package com.telsalia.contacts.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.data.TaskRewardData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TaskAuditAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Created on the first image tap, together with popupView, and reused for every later
     * enlargement.
     */
    private PopupWindow bigImageWindow;
    private View popupView;
    /**
     * Starts as an empty list so getCount and instantiateItem never see null; the constructor and
     * updateAdapter keep the caller's list itself and ignore a null argument.
     */
    private List<TaskRewardData> taskAuditData = new ArrayList<>();
    /**
     * Page views handed back by destroyItem and taken from the front by instantiateItem, so
     * inflating and findViewById run only when the cache is empty.
     */
    private LinkedList<View> mViewCaches = new LinkedList<>();

    public TaskAuditAdapter(Context context, List<TaskRewardData> taskAuditData) {
        this.mContext = context;
        if (taskAuditData != null) {
            this.taskAuditData = taskAuditData;
        }
    }

    /**
     * A null list leaves the current data and pages as they are, with no refresh.
     */
    public void updateAdapter(List<TaskRewardData> taskAuditData) {
        if (taskAuditData != null) {
            this.taskAuditData = taskAuditData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // With no data the pager still shows one page, whose text and image fields are left
        // empty.
        if (taskAuditData != null && taskAuditData.size() > 0) {
            return taskAuditData.size();
        } else {
            return 1;
        }
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        View itemView;
        ViewHolder holder;
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            itemView = View.inflate(mContext, R.layout.item_task_audit, null);
            holder.userAvatar = itemView.findViewById(R.id.userAvatar);
            holder.taskTitle = itemView.findViewById(R.id.taskTitle);
            holder.username = itemView.findViewById(R.id.username);
            holder.joinTime = itemView.findViewById(R.id.joinTime);
            holder.submitTime = itemView.findViewById(R.id.submitTime);
            holder.itemBox = itemView.findViewById(R.id.itemBox);
            holder.auditLayout = itemView.findViewById(R.id.auditLayout);
            itemView.setTag(holder);
        } else {
            itemView = mViewCaches.removeFirst();
            holder = (ViewHolder) itemView.getTag();
        }

        // Runs on every bind, for new and recycled views alike, with a radius of 6.
        Function.setViewCornerRadius(mContext, holder.itemBox, 6);

        if (taskAuditData !=null && taskAuditData.size() > 0) {
            // The avatar address is built from the record's uid, the same value shown in the
            // username line and passed to the shop screen.
            Picasso.with(mContext).load("http://www.app-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskAuditData.get(position).getUid()).into(holder.userAvatar);
            holder.taskTitle.setText("[" + taskAuditData.get(position).getTid() + "] " + taskAuditData.get(position).getTitle());
            holder.username.setText("提交用户: UID" + taskAuditData.get(position).getUid());
            holder.joinTime.setText("报名时间: " + Function.timeFormat("yyyy-MM-dd HH:mm:ss",taskAuditData.get(position).getDateline()));
            holder.submitTime.setText("提交时间: " + Function.timeFormat("yyyy-MM-dd HH:mm:ss", taskAuditData.get(position).getSubmitTime()));

            // Clears step rows left from whatever item a recycled view last showed; without this,
            // rows would pile up on each bind.
            holder.auditLayout.removeAllViews();
            // 没有步骤数据时，用一条提示步骤代替
            if (taskAuditData.get(position).getStep() == null) {
                List<TaskRewardData.StepBean> stepBeanList = new ArrayList<>();
                TaskRewardData.StepBean stepBean = new TaskRewardData.StepBean();
                stepBean.setStep("0");
                stepBean.setStepType("collectPic");
                stepBean.setTitle("提交异常，内容无法展示。\n审核失败后联系对方重新提交。\n多为提交内容包含特殊字符，图标导致。");
                stepBean.setCollectPic("source/plugin/yz_base/images/no_image.png");
                stepBeanList.add(stepBean);
                taskAuditData.get(position).setStep(stepBeanList);
            }
            int stepSize = taskAuditData.get(position).getStep().size();

            for (int i=0; i<stepSize; i++) {
                View stepPatternView;
                // The step type picks the row layout: "collectPic" gives an image row, and any
                // other value gives a text row.
                if (taskAuditData.get(position).getStep().get(i).getStepType().equals("collectPic")) {
                    stepPatternView = View.inflate(mContext, R.layout.item_task_step_pic_show, null);
                    ImageView setPic = stepPatternView.findViewById(R.id.setPic);
                    TextView picTips = stepPatternView.findViewById(R.id.picTips);
                    LinearLayout saveBox = stepPatternView.findViewById(R.id.saveBox);
                    // Audit rows only display the picture, so the tip text and save controls of
                    // the shared layout are hidden.
                    picTips.setVisibility(View.GONE);
                    saveBox.setVisibility(View.GONE);

                    // Paths beginning with "http" load as given; any other path, including the
                    // placeholder's relative path, is appended to the fixed site root.
                    // enlargeImage resolves paths by the same rule.
                    if (taskAuditData.get(position).getStep().get(i).getCollectPic() != null && taskAuditData.get(position).getStep().get(i).getCollectPic().startsWith("http")) {
                        Picasso.with(mContext).load(taskAuditData.get(position).getStep().get(i).getCollectPic()).into(setPic);
                    } else {
                        Picasso.with(mContext).load("http://www.app-host.example/" + taskAuditData.get(position).getStep().get(i).getCollectPic()).into(setPic);
                    }

                    // Copied into a final local so the listener captures this step's index rather
                    // than the loop variable.
                    final int index = i;
                    setPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enlargeImage(v, position, index);
                        }
                    });
                } else {
                    stepPatternView = View.inflate(mContext, R.layout.item_task_step_info, null);
                    EditText collectInfo = stepPatternView.findViewById(R.id.collectInfo);
                    collectInfo.setText(taskAuditData.get(position).getStep().get(i).getCollectInfo());
                    // Disabled so the text can be read but not edited; copying goes through the
                    // button instead.
                    collectInfo.setEnabled(false);
                    TextView copyButton = stepPatternView.findViewById(R.id.copyButton);
                    copyButton.setVisibility(View.VISIBLE);

                    final int index = i;
                    copyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboardManager =(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Reads the text from the record at click time by position and index,
                            // not from the EditText.
                            ClipData clipData = ClipData.newPlainText("tag", taskAuditData.get(position).getStep().get(index).getCollectInfo());
                            clipboardManager.setPrimaryClip(clipData);

                            Toast toast = Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }

                TextView stepNumber = stepPatternView.findViewById(R.id.stepNumber);
                TextView stepTitle = stepPatternView.findViewById(R.id.stepTitle);
                // Step numbers are stored as zero-based strings and shown one-based: a step of "2"
                // displays as "3".
                stepNumber.setText(String.valueOf(Integer.valueOf(taskAuditData.get(position).getStep().get(i).getStep()) + 1));
                stepTitle.setText(taskAuditData.get(position).getStep().get(i).getTitle());

                holder.auditLayout.addView(stepPatternView);
            }

            // 点击用户头像进入用户店铺
            holder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("uid", taskAuditData.get(position).getUid());
                    mContext.startActivity(intent);
                }
            });
        } else {
            // A recycled page may still hold another item's content and avatar listener.
            holder.userAvatar.setOnClickListener(null);
            // Cancelling the pending load keeps an earlier avatar request from landing on the now
            // empty page.
            Picasso.with(mContext).cancelRequest(holder.userAvatar);
            holder.userAvatar.setImageDrawable(null);
            holder.taskTitle.setText("");
            holder.username.setText("");
            holder.joinTime.setText("");
            holder.submitTime.setText("");
            holder.auditLayout.removeAllViews();
        }

        // The view itself is the page key returned to the pager, matched by identity in
        // isViewFromObject.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The detached view goes to the cache for the next instantiateItem and keeps its old
        // content until it is bound again.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    /**
     * Loads the tapped step's picture into the shared popup and shows it centred over the tapped
     * view's window; the popup fills the screen and is focusable.
     */
    private void enlargeImage(View view, int position, int index) {

        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            bigImageWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        ImageView bigImage = popupView.findViewById(R.id.bigImage);

        // Replaced on each call; tapping the enlarged image closes the window.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });

        if (taskAuditData.get(position).getStep().get(index).getCollectPic() != null && taskAuditData.get(position).getStep().get(index).getCollectPic().startsWith("http")) {
            Picasso.with(mContext).load(taskAuditData.get(position).getStep().get(index).getCollectPic()).into(bigImage);
        } else {
            Picasso.with(mContext).load("http://www.app-host.example/" + taskAuditData.get(position).getStep().get(index).getCollectPic()).into(bigImage);
        }

        bigImageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marking every page as stale makes notifyDataSetChanged destroy and re-create all live
        // pages, which sends their views through the cache and binds them again with fresh data.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Holds the child views found once per inflated page and stored as its tag, so recycled pages
     * skip the lookups.
     */
    private class ViewHolder {
        private ImageView userAvatar;
        private TextView taskTitle;
        private TextView username;
        private TextView joinTime;
        private TextView submitTime;
        private ScrollView itemBox;
        private LinearLayout auditLayout;
    }
}
