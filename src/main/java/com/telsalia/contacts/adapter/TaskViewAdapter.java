/*
 * Renders one task's detail screen as a RecyclerView: a header row, one row per task step, and,
 * when comments exist, a title row followed by one row per user comment. The constructor and
 * updateRecycler copy the step and comment lists out of a TaskRewardData. getItemCount,
 * getItemViewType and onBindViewHolder all map an adapter position onto those lists with the same
 * index arithmetic. The nested holders read the shared taskData, stepList and commentList fields
 * of the outer adapter. Step rows gate their actions on taskData's allow-submit flag and status,
 * and hand picture choice and typed text back to the hosting TaskViewActivity.
 */
package com.telsalia.contacts.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.TaskCloseActivity;
import com.telsalia.contacts.activity.TaskViewActivity;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.TaskExtendData;
import com.telsalia.contacts.data.TaskRewardData;
import com.telsalia.contacts.data.UserProfileData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Positions are laid out as header at 0, steps at 1..stepList.size(), then the comment title and
 * the comments. Several holders cast mContext to Activity or TaskViewActivity, so the adapter must
 * be created with that activity as its context.
 */
public class TaskViewAdapter extends RecyclerView.Adapter {

    /**
     * Number of rows before the first step row. The step index is the position minus this value,
     * which is why notifyItemChanged and the bind code both shift by one.
     */
    private static final int HEADER_NUM = 1;

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder. STEP_HEADER also
     * serves as the fallback for unknown step types.
     */
    private static final int STEP_HEADER = 0;
    private static final int STEP_URL = 1;
    private static final int STEP_PIC_SHOW = 2;
    private static final int STEP_PIC_SUBMIT = 3;
    private static final int STEP_INFO = 4;
    private static final int STEP_TITLE = 5;
    private static final int STEP_COMMENT = 6;

    /**
     * Both lists start empty rather than null, so getItemCount works even when the constructor
     * gets a null task or null lists.
     */
    private List<TaskRewardData.StepBean> stepList = new ArrayList<>();
    private List<TaskExtendData.DataBean> commentList = new ArrayList<>();

    /**
     * Enlarged-image popup and its content view, created on the first enlargeImage call and reused
     * by every later one.
     */
    private PopupWindow bigImageWindow;
    private View popupView;

    /**
     * Shared by every holder. It may be null after construction, but only HeaderViewHolder checks
     * for that; the step holders dereference it directly.
     */
    private TaskRewardData taskData;
    private Context mContext;

    /**
     * A null list in taskData leaves the empty default in place, so a missing step or comment
     * array shows as zero rows instead of failing.
     */
    public TaskViewAdapter(Context mContext, TaskRewardData taskData) {
        this.mContext = mContext;
        this.taskData = taskData;
        if (taskData != null) {
            if (taskData.getStep() != null)
                this.stepList = taskData.getStep();
            if (taskData.getComment() != null)
                this.commentList = taskData.getComment();
        }
    }


    /* 更新 */
    public void updateRecycler(TaskRewardData taskData) {
        // Replaces the task, but a null step or comment list keeps the previous list rather than
        // clearing it. A later payload that omits comments therefore still shows the old ones.
        this.taskData = taskData;
        if (taskData != null) {
            if (taskData.getStep() != null)
                this.stepList = taskData.getStep();
            if (taskData.getComment() != null)
                this.commentList = taskData.getComment();
        }
        // Rebinds every row, because the number of step and comment rows can change along with the
        // task.
        notifyDataSetChanged();
    }

    /**
     * position is a step index, not an adapter position. With one header row, step 0 lives at
     * adapter position 1, so the call refreshes position + 1. A null step list keeps the current
     * list but still refreshes that row.
     */
    public void updateRecyclerItem(int position, List<TaskRewardData.StepBean> step) {
        if (step != null)
            this.stepList = step;
        notifyItemChanged(position + 1);
    }


    /* 列表总数 */
    @Override
    public int getItemCount() {
        // The extra 1 is the comment title row, added only when at least one comment exists. For
        // example, 3 steps and 2 comments give 1 + 3 + 1 + 2 = 7 rows, while 3 steps and no
        // comments give 4.
        if (commentList.size() > 0)
            return HEADER_NUM + stepList.size() + 1 + commentList.size();
        else
            return HEADER_NUM + stepList.size();
    }

    /* 明确position对应的类型 */
    @Override
    public int getItemViewType(int position) {
        // Positions map as 0 for the header, 1..steps for step rows, steps + 1 for the comment
        // title, and anything above that for a comment.
        if (position == 0)
            return STEP_HEADER;
        else if (position > 0 && position < stepList.size() + 1) {
            // The switch on a String needs getStepType to be non-null. Each pair of cases shares
            // one layout, and the holder later tells the pair apart by the same string.
            String stepType = stepList.get(position - 1).getStepType();
            switch (stepType) {
                case "setUrl":
                case "copyData":
                    return STEP_URL;
                case "setPic":
                case "setCode":
                    return STEP_PIC_SHOW;
                case "collectInfo":
                    return STEP_INFO;
                case "collectPic":
                    return STEP_PIC_SUBMIT;
                default:
                    // An unrecognised step type gets the header layout. onBindViewHolder has no
                    // matching case for it, so that row is created but never filled.
                    return STEP_HEADER;
            }
        } else if (position == stepList.size() + 1) { //title
            // This position is only reached when comments exist, because otherwise getItemCount
            // stops at the last step row.
            return STEP_TITLE;
        } else                                        //comment
            return STEP_COMMENT;
    }

    /* 创建边界视图 */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建一个视图对象view，最后返回一个ViewHolder，一般两个方法
        // ，1：inflate   2：new View
        if (viewType == STEP_HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_header, null, false);
            return new HeaderViewHolder(view);
        } else if (viewType == STEP_URL) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_url, null, false);
            return new UrlViewHolder(view);
        } else if (viewType == STEP_PIC_SHOW) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_pic_show, null, false);
            return new ShowViewHolder(view);
        } else if (viewType == STEP_PIC_SUBMIT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_pic_submit, null, false);
            return new SubmitViewHolder(view);
        } else if (viewType == STEP_INFO) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_info, null, false);
            return new InfoViewHolder(view);
        } else if (viewType == STEP_TITLE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_title, null, false);
            return new TitleViewHolder(view);
        } else if (viewType == STEP_COMMENT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_comment, null, false);
            return new CommentViewHolder(view);
        }
        // Not reached in practice, since getItemViewType only returns the seven constants handled
        // above.
        return null;
    }

    /* 为视图绑定数据 */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // 1.找holder里面的空间  2.设置各种数据。
        if (position == 0)
            ((HeaderViewHolder) viewHolder).setData();
        else if (position > 0 && position < stepList.size() + 1) {
            // Must list the same step types as getItemViewType. The cast for each case relies on
            // onCreateViewHolder having built the matching holder class for that type.
            String stepType = stepList.get(position - 1).getStepType();
            switch (stepType) {
                case "setUrl":
                case "copyData":
                    ((UrlViewHolder) viewHolder).setData(position - 1);
                    break;
                case "setPic":
                case "setCode":
                    ((ShowViewHolder) viewHolder).setData(position - 1);
                    break;
                case "collectInfo":
                    ((InfoViewHolder) viewHolder).setData(position - 1);
                    break;
                case "collectPic":
                    ((SubmitViewHolder) viewHolder).setData(position - 1);
                    break;
            }
        } else if (position == stepList.size() + 1) { //title
            // 1 is the only title type that TitleViewHolder fills with text.
            int titleType = 1;
            ((TitleViewHolder) viewHolder).setData(titleType);
        } else {  //comment
            // Removes the header, all step rows and the title row. For example, with 3 steps,
            // position 5 gives 5 - 1 - 1 - 3 = 0, the first comment.
            int commentPosition = position - HEADER_NUM - 1 - stepList.size();
            ((CommentViewHolder) viewHolder).setData(commentPosition);
        }
    }


    /*====================================================== 评论 ===========================================================*/
    private class CommentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of one comment row: the commenter's avatar, uid label, time, rating and comment
         * text.
         */
        private RoundedImageView avatar;
        private TextView username;
        private TextView date;
        private TextView value;
        private TextView text;

        private CommentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            username = itemView.findViewById(R.id.username);
            date = itemView.findViewById(R.id.date);
            value = itemView.findViewById(R.id.value);
            text = itemView.findViewById(R.id.text);
        }

        /**
         * position is an index into commentList, already offset by onBindViewHolder. The click
         * listener captures it, so a tap reads whatever comment sits at that index when it
         * happens.
         */
        public void setData(final int position) {

            // The avatar URL is built from the site prefix plus the commenter's uid. The
            // placeholder shows until Picasso finishes loading, and also when the load fails.
            Picasso.with(mContext)
                    .load("http://www.tasksite.example/" + "plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + commentList.get(position).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatar);
            username.setText("UID: " + commentList.get(position).getUid());
            // The dateline value is handed to Function.timeFormat with a full date-and-time
            // pattern.
            date.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", commentList.get(position).getDateline()));
            /*1	差评 2	中评 3	好评*/
            switch (commentList.get(position).getCommentValue()) {
                // Only "1" and "3" get their own colour and label. "2", and any other value, fall
                // to the default neutral rating. A null rating would throw, because this is a
                // switch on a String.
                case "1":
                    value.setTextColor(Color.parseColor("#ff5941"));
                    value.setText("差评（算力 -2）");
                    break;
                case "3":
                    value.setTextColor(Color.parseColor("#6eb75d"));
                    value.setText("好评（算力 +1）");
                    break;
                default:
                    value.setTextColor(Color.parseColor("#666666"));
                    value.setText("中评（算力 +0）");
                    break;
            }
            text.setText(commentList.get(position).getCommentContent());

            // Opens the commenter's shop screen, passing only the uid, unlike the header avatar,
            // which also sends the username and task fields.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("uid", commentList.get(position).getUid());
                    mContext.startActivity(intent);
                }
            });
        }
    }


    /*====================================================== 评论标题 ===========================================================*/
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Single label of the row that sits between the last step and the first comment.
         */
        private TextView title;

        private TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }

        public void setData(int type) {
            // Any type other than 1 leaves the label's existing text unchanged.
            if (type == 1) {
                title.setText("用户评价");
            }
        }
    }


    /*====================================================== 任务信息收集 ===========================================================*/
    private class InfoViewHolder extends RecyclerView.ViewHolder {

        private TextView stepNumber;
        private TextView stepTitle;
        private EditText collectInfo;
        /**
         * The listener attached on the last bind, kept so the next bind can detach it before
         * reusing the EditText for another step.
         */
        private TextWatcher watcher;

        private InfoViewHolder(View itemView) {
            super(itemView);
            stepNumber = itemView.findViewById(R.id.stepNumber);
            stepTitle = itemView.findViewById(R.id.stepTitle);
            collectInfo = itemView.findViewById(R.id.collectInfo);
        }

        /**
         * position is a step index. The field shows the step's collected info, and it is only
         * editable when the task allows submission and its status is not "4".
         */
        public void setData(final int position) {
            if (stepList != null) {
                stepNumber.setText(String.valueOf(position + 1));
                stepTitle.setText(stepList.get(position).getTitle());
                // Detaching first matters on recycled holders. Otherwise the setText below would
                // fire the previous step's watcher and save this step's text under the old index,
                // and watchers would pile up across binds. On the first bind watcher is still
                // null.
                collectInfo.removeTextChangedListener(watcher);
                String info = stepList.get(position).getCollectInfo();
                // A null collected value is shown as an empty field, so the old text from a
                // recycled view does not linger.
                collectInfo.setText(info == null ? "" : info);
            }
            // Null, false, or a status of "4" all leave the field disabled. No watcher is attached
            // in those cases, so nothing is saved back.
            if (taskData.getAllowSubmit() != null && taskData.getAllowSubmit()) {
                if (!taskData.getStatus().equals("4")) {
                    collectInfo.setEnabled(true);
                    // The new watcher is stored in the field in the same expression, so the next
                    // bind can remove exactly this instance.
                    collectInfo.addTextChangedListener(watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        // Sends the whole current text on every change, keyed by the step index.
                        // TaskViewActivity.saveEditText receives it, which requires mContext to be
                        // that activity.
                        @Override
                        public void afterTextChanged(Editable s) {
                            ((TaskViewActivity) mContext).saveEditText(position, s.toString());
                        }
                    });
                } else {
                    collectInfo.setEnabled(false);
                }
            } else {
                collectInfo.setEnabled(false);
            }
        }
    }


    /*========================================================= 图片上传 ===========================================================*/
    private class SubmitViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of a picture-collection step: the sample picture, the user's picture, a cancel
         * button and a button to pick a picture.
         */
        private TextView stepNumber;
        private TextView stepTitle;
        private ImageView showPic;
        private ImageView showCollectPic;
        private ImageView btnCancel;
        private TextView btnCollect;

        private SubmitViewHolder(View itemView) {
            super(itemView);
            stepNumber = itemView.findViewById(R.id.stepNumber);
            stepTitle = itemView.findViewById(R.id.stepTitle);
            showPic = itemView.findViewById(R.id.showPic);
            showCollectPic = itemView.findViewById(R.id.showCollectPic);
            btnCancel = itemView.findViewById(R.id.btnCancel);
            btnCollect = itemView.findViewById(R.id.btnCollect);
        }

        /**
         * Draws the sample picture, then one of three states for the user's picture: a locally
         * chosen image URI, a picture already stored on the server, or none yet.
         */
        public void setData(final int position) {
            if (stepList != null) {
                // Relative paths from the server get the site prefix, and full http(s) URLs are
                // used as given. For example, "a/b.jpg" becomes the prefix followed by "a/b.jpg".
                String url = stepList.get(position).getPic();
                if (url != null && !url.startsWith("http"))
                    url = "http://www.tasksite.example/" + stepList.get(position).getPic();

                stepNumber.setText(String.valueOf(position + 1));
                stepTitle.setText(stepList.get(position).getTitle());
                // A local image URI on the step, when present and non-empty, takes priority over
                // the remote sample picture.
                if (stepList.get(position).getImageUri() != null &&
                        !stepList.get(position).getImageUri().toString().isEmpty()) {
                    setDemoPicture(stepList.get(position).getImageUri(), showPic);
                } else {
                    Picasso.with(mContext).load(url).into(showPic);
                }

                // Tapping the sample opens the shared full-screen popup for this step.
                showPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enlargeImage(view, position);
                    }
                });

                // A locally picked picture (collectImageUri) wins over the server's collectPic,
                // and the empty state is used only when neither exists.
                if (stepList.get(position).getCollectImageUri() != null &&
                        !stepList.get(position).getCollectImageUri().toString().isEmpty()) {
                    setTaskPicture(stepList.get(position).getCollectImageUri());
                    // Cancel only changes visibility back to the pick button. The URI stored in
                    // stepList is left as is, so a rebind shows the picked picture again.
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            btnCancel.setVisibility(View.GONE);
                            showCollectPic.setVisibility(View.GONE);
                            btnCollect.setVisibility(View.VISIBLE);
                        }
                    });
                    // Under status "4" the picked picture is shown without a cancel button.
                    if (taskData.getStatus().equals("4"))
                        btnCancel.setVisibility(View.GONE);
                    else
                        btnCancel.setVisibility(View.VISIBLE);
                } else if (stepList.get(position).getCollectPic() != null) {
                    // A picture already on the server is shown read-only: both the cancel and pick
                    // buttons are hidden. Tapping the image still goes through the listener below.
                    btnCancel.setVisibility(View.GONE);
                    btnCollect.setVisibility(View.GONE);
                    showCollectPic.setVisibility(View.VISIBLE);
                    if (stepList.get(position).getCollectPic() != null && stepList.get(position).getCollectPic().startsWith("http")) {
                        Picasso.with(mContext).load(stepList.get(position).getCollectPic()).into(showCollectPic);
                    } else {
                        Picasso.with(mContext).load("http://www.tasksite.example/" + stepList.get(position).getCollectPic()).into(showCollectPic);
                    }
                } else {
                    // Nothing collected yet, so only the pick button is visible. Setting all three
                    // views each time resets a recycled holder.
                    btnCancel.setVisibility(View.GONE);
                    showCollectPic.setVisibility(View.GONE);
                    btnCollect.setVisibility(View.VISIBLE);
                }

                // Picking a picture requires allow-submit to be true and a status other than "4".
                // A status of "4" does nothing, and a missing or false flag shows a prompt.
                btnCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Boolean.TRUE.equals treats a null flag the same as false, without
                        // unboxing.
                        if (Boolean.TRUE.equals(taskData.getAllowSubmit())) {
                            if (!taskData.getStatus().equals("4")) {
                                // From Android 6.0 (API 23) storage access is a runtime
                                // permission. A result of 0 is PackageManager.PERMISSION_GRANTED.
                                // Otherwise the activity is asked to request it with code 101, and
                                // the dialog is not opened on that tap.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int permissionCheck = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (permissionCheck == 0) {
                                        // The activity shows the picture chooser for this step
                                        // index. Any exception it throws is only logged.
                                        try {
                                            ((TaskViewActivity) mContext).choosePicDialog(position);
                                        } catch (Exception e) {
                                            Log.d("tag", "taskViewAdapter bntCollect: " + e.toString());
                                        }
                                    } else {
                                        // 0: 有权限，-1: 没有权限
                                        ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                    }
                                } else {
                                    try {
                                        ((TaskViewActivity) mContext).choosePicDialog(position);
                                    } catch (Exception e) {
                                        Log.d("tag", "taskViewAdapter bntCollect: " + e.toString());
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "请先报名，再做任务！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Repeats the pick flow so that tapping the shown picture lets the user replace
                // it.
                showCollectPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Boolean.TRUE.equals(taskData.getAllowSubmit())) {
                            if (!taskData.getStatus().equals("4")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int permissionCheck = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (permissionCheck == 0) {
                                        try {
                                            ((TaskViewActivity) mContext).choosePicDialog(position);
                                        } catch (Exception e) {
                                            Log.d("tag", "taskViewAdapter bntCollect: " + e.toString());
                                        }
                                    } else {
                                        // 0: 有权限，-1: 没有权限
                                        ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                    }
                                } else {
                                    try {
                                        ((TaskViewActivity) mContext).choosePicDialog(position);
                                    } catch (Exception e) {
                                        Log.d("tag", "taskViewAdapter bntCollect: " + e.toString());
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "请先报名，再做任务！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        /**
         * Decodes the picked image URI straight into a Bitmap. On success it swaps the pick button
         * for the image; on failure it leaves the views as they were.
         */
        private void setTaskPicture(Uri imageUri) {
            Bitmap photo = null;
            InputStream in = null;
            try {
                in = mContext.getContentResolver().openInputStream(imageUri);
                photo = BitmapFactory.decodeStream(in);
                // decodeStream returns null when the data cannot be decoded. The user then gets a
                // toast and the visibility is left untouched.
                if (photo == null) {
                    Toast.makeText(mContext, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                } else {
                    //采集任务截图
                    btnCollect.setVisibility(View.GONE);
                    showCollectPic.setVisibility(View.VISIBLE);
                    showCollectPic.setImageBitmap(photo);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Runs on success, decode failure and FileNotFoundException alike. It is safe when
                // openInputStream never returned, because in stays null.
                closeQuietly(in);
            }
        }
    }


    /*========================================================= 图片展示 ===========================================================*/
    private class ShowViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of a picture step. For "setCode" steps the same layout also offers QR recognition
         * by long press and a save button.
         */
        private TextView stepNumber;
        private TextView stepTitle;
        private TextView picTips;
        private ImageView setPic;
        private TextView saveCode;

        private ShowViewHolder(View itemView) {
            super(itemView);
            stepNumber = itemView.findViewById(R.id.stepNumber);
            stepTitle = itemView.findViewById(R.id.stepTitle);
            picTips = itemView.findViewById(R.id.picTips);
            setPic = itemView.findViewById(R.id.setPic);
            saveCode = itemView.findViewById(R.id.saveCode);
        }

        // Picasso holds Targets weakly: kept here until the picture has loaded.
        private com.squareup.picasso.Target saveTarget;

        /**
         * position is a step index. The URL prefixing matches SubmitViewHolder, so relative paths
         * are resolved against the site prefix.
         */
        public void setData(final int position) {
            if (stepList != null) {
                String url = stepList.get(position).getPic();
                if (url != null && !url.startsWith("http"))      //判断是否加 域名
                    url = "http://www.tasksite.example/" + stepList.get(position).getPic();

                final String step_type = stepList.get(position).getStepType();
                // Only switches the tip and save button on. The non-"setCode" branch further down
                // switches them back off, which resets recycled holders.
                if (step_type.equals("setCode")) {
                    picTips.setText("长按识别");
                    saveCode.setVisibility(View.VISIBLE);
                }
                stepNumber.setText(String.valueOf(position + 1));
                stepTitle.setText(stepList.get(position).getTitle());

                // As in the submit row, a non-empty local image URI is shown instead of the remote
                // picture.
                if (stepList.get(position).getImageUri() != null &&
                        !stepList.get(position).getImageUri().toString().isEmpty()) {
                    setDemoPicture(stepList.get(position).getImageUri(), setPic);
                } else {
                    Picasso.with(mContext).load(url).into(setPic);
                }

                if (step_type.equals("setCode")) {
                    setPic.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // For this task type, recognition is refused with a message and the
                            // user is told to save the code instead.
                            if (taskData.getType().equals("充值提现")) {
                                Function.toast(mContext, "收款二维码不能长按识别，请保存后到软件中扫码支付！");
                                return false;
                            }
                            if (Boolean.TRUE.equals(taskData.getAllowSubmit())) {
                                if (!taskData.getStatus().equals("4")) {
                                    // The image must already have been loaded. If Picasso has not
                                    // finished, the drawable is null and a toast is shown.
                                    if (setPic.getDrawable() != null) {
                                        // Assumes the ImageView holds a BitmapDrawable, as it does
                                        // after setImageBitmap or a Picasso load.
                                        Bitmap originalBitmap = ((BitmapDrawable) setPic.getDrawable()).getBitmap();

                                        int width = originalBitmap.getWidth();
                                        int height = originalBitmap.getHeight();
                                        // Copies the bitmap into a width × height ARGB int array
                                        // with a row stride of width, the form RGBLuminanceSource
                                        // expects. For example, a 300 × 300 image needs 90,000
                                        // ints.
                                        int[] pixels = new int[width * height];
                                        originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                                        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                                        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

                                        // Each decode failure is caught and leaves re null, so a
                                        // missing, corrupt or unreadable code all end in the same
                                        // toast.
                                        QRCodeReader reader = new QRCodeReader();
                                        Result re = null;
                                        try {
                                            re = reader.decode(bitmap);
                                        } catch (NotFoundException e) {
                                            e.printStackTrace();
                                        } catch (ChecksumException e) {
                                            e.printStackTrace();
                                        } catch (FormatException e) {
                                            e.printStackTrace();
                                        }
                                        if (re == null) {
                                            Toast.makeText(mContext, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Log.d("tag", "onLongClick: re:" + re.toString());
                                            // Result.toString() gives the decoded text, which is
                                            // then opened as a URI with ACTION_VIEW. The catch
                                            // handles text that no installed app can view.
                                            Uri uri = Uri.parse(re.toString());
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            try {
                                                mContext.startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(mContext, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    } else {
                                        Toast.makeText(mContext, "二维码为空!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, "请先报名,再做任务!", Toast.LENGTH_SHORT).show();
                            }
                            // Returning false leaves the long press unconsumed in every branch, so
                            // other long-click handling still runs.
                            return false;
                        }
                    });

                    // Copied into a final local so the anonymous listener can capture the resolved
                    // URL.
                    final String finalUrl = url;
                    saveCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Boolean.TRUE.equals(taskData.getAllowSubmit())) {     //已报名
                                if (!taskData.getStatus().equals("4")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        int permissionCheck = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        // Saving follows the same permission rule as picking a
                                        // picture: save when granted, otherwise request code 101
                                        // and wait for the next tap.
                                        if (permissionCheck == 0) {
                                            SaveCode(finalUrl);
                                        } else {
                                            // 0: 有权限，-1: 没有权限
                                            ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                        }
                                    } else {
                                        SaveCode(finalUrl);
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, "请先报名,再做任务!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // A non-code step hides the save button, removes any long-press recognizer and
                    // clears the tip that a recycled "setCode" holder may have left behind.
                    saveCode.setVisibility(View.GONE);
                    setPic.setOnLongClickListener(null);
                    picTips.setText("");
                    setPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            enlargeImage(view, position);
                        }
                    });
                }
            }
        }

        /**
         * Downloads the picture through Picasso and, in onBitmapLoaded, writes it to a new file
         * and tells the media scanner about it. A failed download calls the empty onBitmapFailed,
         * so the user gets no message.
         */
        private void SaveCode(String url) {
            saveTarget = new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A file is created
                    String file_name = System.currentTimeMillis() + ".jpg"; // 唯一标识
                    final File imageFile = new File(Function.createMyPath(), file_name);
                    // file is saved from a stream to the path defined above
                    try {
                        FileOutputStream fos = new FileOutputStream(imageFile); //创建文件、用于写
                        // Written as PNG. The quality value 100 has no effect for this lossless
                        // format.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); //图片转换为字节流
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "保存失败!", Toast.LENGTH_SHORT).show();
                        // A failed write stops here, so neither the success toast nor the media
                        // scan run.
                        return;
                    }
                    Log.d("tag", "onBitmapLoaded: imageFile:" + imageFile);
                    // Toast
                    Toast toast = Toast
                            .makeText(mContext, "成功保存:\n打开微信扫一扫,从相册选取二维码!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    //找到sd卡上的媒体文件
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The scan broadcast and the scanFile call below both ask the media scanner to
                    // index the new file, so it shows up in the gallery.
                    intent.setData(Uri.fromFile(imageFile));
                    mContext.sendBroadcast(intent);
                    //刷新媒体库文件
                    mediaScan(imageFile);

                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

            };
            // Each call replaces saveTarget with a new Target, and the field holds it until
            // Picasso delivers the bitmap.
            Picasso.with(mContext).load(url).into(saveTarget);
        }

        private void mediaScan(File imageFile) {
            // Scans the single absolute path with no MIME type given, so the scanner infers it.
            // The callback only logs the resulting path and content URI.
            MediaScannerConnection.scanFile(mContext, new String[]{imageFile.getAbsolutePath()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("tag", "onScanCompleted: file:" + path + " ; uri" + uri);
                        }
                    });
        }
    }


    /*========================================================= 链接复制 ===========================================================*/
    private class UrlViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of a link or copy step: the text shown and the action button.
         */
        private TextView stepNumber;
        private TextView stepTitle;
        private TextView setUrl;
        private TextView openUrl;

        private UrlViewHolder(View itemView) {
            super(itemView);
            stepNumber = itemView.findViewById(R.id.stepNumber);
            stepTitle = itemView.findViewById(R.id.stepTitle);
            setUrl = itemView.findViewById(R.id.setUrl);
            openUrl = itemView.findViewById(R.id.openUrl);
        }

        public void setData(final int position) {
            if (stepList != null) {
                final String step_type = stepList.get(position).getStepType();

                stepNumber.setText(String.valueOf(position + 1));
                stepTitle.setText(stepList.get(position).getTitle());
                // "setUrl" shows the URL with an open action. The only other type bound here,
                // "copyData", shows the data text with a copy action.
                if (step_type.equals("setUrl")) {
                    setUrl.setText(stepList.get(position).getUrl());
                    openUrl.setText("打开链接");
                } else {
                    setUrl.setText(stepList.get(position).getData());
                    openUrl.setText("复制数据");
                }

                openUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same gating as the picture steps: a null or false flag shows a prompt,
                        // and a status of "4" makes the tap do nothing.
                        if (Boolean.TRUE.equals(taskData.getAllowSubmit())) {     //已报名
                            if (!taskData.getStatus().equals("4")) {
                                if (step_type.equals("setUrl")) {
                                    // The URL is read again from stepList at tap time. If no
                                    // activity can view it, a toast is shown instead of letting
                                    // the exception escape.
                                    Uri uri = Uri.parse(stepList.get(position).getUrl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(mContext, "无法打开链接!", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    //创建ClipboardManager对象
                                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    //创建ClipData对象
                                    ClipData clip = ClipData.newPlainText("tag", stepList.get(position).getData());
                                    //添加ClipData对象到剪切板中
                                    clipboard.setPrimaryClip(clip);
                                    //Toast {表示提示框}，"复制成功！"：提示框的内容，Toast.LENGTH_SHORT    ：提示框显示的时间
                                    Toast toast = Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT);
                                    // The toast is centred on screen, unlike the other short
                                    // toasts in this adapter.
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    // 显示信息
                                    toast.show();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "请先报名,再做任务!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }


    /*====================================================== 标题上方 ===========================================================*/
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of the task summary at position 0, including the owner avatar, badge, reward,
         * counts, notice text and deposit line.
         */
        private TextView taskId;
        private TextView auditTime;    //审核时间
        private ImageView avatar;
        private ImageView vipFlag;
        private TextView title;
        private TextView reward;
        private TextView num;       //剩余数量

        private TextView text;
        private TextView deposit;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            taskId = itemView.findViewById(R.id.taskId);
            auditTime = itemView.findViewById(R.id.auditTime);
            avatar = itemView.findViewById(R.id.avatar);
            vipFlag = itemView.findViewById(R.id.vipFlag);
            title = itemView.findViewById(R.id.title);
            reward = itemView.findViewById(R.id.reward);
            num = itemView.findViewById(R.id.num);
            text = itemView.findViewById(R.id.text);
            deposit = itemView.findViewById(R.id.deposit);
            // The deposit line starts hidden, and setData only ever makes it visible.
            deposit.setVisibility(View.GONE);
        }

        /* 规定与标题上方数据对应 */
        public void setData() {

            // A null task leaves the header showing only what the layout itself defines.
            if (taskData != null) {
                Picasso.with(mContext)
                        .load("http://www.tasksite.example/" + "plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.getUid())
                        .placeholder(R.drawable.empty_avatar)
                        .into(avatar);

                // A null or "0" value hides the badge. "1" and "2" each pick a drawable, and any
                // other value shows the badge with whatever image it already had.
                if (taskData.getViper() == null || taskData.getViper().equals("0")) {
                    vipFlag.setVisibility(View.GONE);
                } else {
                    vipFlag.setVisibility(View.VISIBLE);
                    if (taskData.getViper().equals("1")) {
                        vipFlag.setImageResource(R.drawable.vip_flag);
                    } else if (taskData.getViper().equals("2")) {
                        vipFlag.setImageResource(R.drawable.vips_flag);
                    }
                }

                // Needs mContext to be an Activity whose application is MyApplication. Only a
                // profile with group id "1" gets a click on the task id that opens
                // TaskCloseActivity.
                UserProfileData userProfile = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    taskId.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, TaskCloseActivity.class);
                            intent.putExtra("taskID", taskData.getTid());
                            mContext.startActivity(intent);
                        }
                    });
                }
                taskId.setText("ID: " + taskData.getTid());
                // The audit limit is shown as a number of hours. The submit limit in the notice
                // below is shown the same way.
                auditTime.setText(taskData.getAuditLimit() + "小时内审核");

                title.setText("[" + taskData.getType() + "] " + taskData.getClassName());
                reward.setText(taskData.getReward());
                num.setText("已完成" + taskData.getPass() + "个，剩余" + taskData.getNum() + "个。");

                String passHtml = "";
                // The pass rate is shown only when failures are non-zero, and only when it is
                // above 0 and below 30. For example, pass "2" and failed "8" give 2 / 10 × 100 =
                // 20, rendered as "20.0" in red. Non-numeric counts would make Float.valueOf
                // throw.
                if (taskData.getFailed() != null && !taskData.getFailed().equals("0")) {
                    float passNum = Float.valueOf(taskData.getPass());
                    float failedNum = Float.valueOf(taskData.getFailed());
                    float passRate = passNum / (passNum + failedNum) * 100;
                    if (passRate > 0 && passRate < 30) {
                        passHtml = "<font color='#ff5941'>通过率：" + String.format("%.1f", passRate) + "%</font>";
                    }
                }

                // Built as HTML with <br> line breaks and an optional font tag, and rendered below
                // through Html.fromHtml.
                String text = "1，未交保任务，请不要投资，否则亏损自负。<br>" +
                        "2，通过率低的任务请谨慎参与。" + passHtml + "<br>" +
                        "3，要求" + taskData.getSubmitLimit() + "小时内提交，请按时提交。";
                if (taskData.getText() != null) {
                    if (!taskData.getText().isEmpty()) {
                    }
                }
                // Shown only for a deposit that parses to a number above 0. An empty or null
                // deposit string is skipped before parsing.
                if (taskData.getDeposit() != null && !taskData.getDeposit().isEmpty()
                        && Float.valueOf(taskData.getDeposit()) > 0) {
                    deposit.setVisibility(View.VISIBLE);
                    deposit.setText(Html.fromHtml(
                            "已缴纳保证金，请放心投资 " + taskData.getDeposit() + "元，亏损包赔！"));
                }
                // Runs after the deposit check, so for this task type its text replaces any
                // deposit amount set above.
                if (taskData.getType().equals("充值提现")) {
                    deposit.setVisibility(View.VISIBLE);
                    deposit.setText(Html.fromHtml(
                            "已缴纳保证金，请放心打款，亏损包赔！"));
                }

                // this.text is needed because the local String named text shadows the TextView
                // field.
                this.text.setText(Html.fromHtml(text));

                // Passes the uid, username, task id and title to the shop screen, reading them
                // from taskData when the tap happens.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, UserShopActivity.class);
                        intent.putExtra("uid", taskData.getUid());
                        intent.putExtra("username", taskData.getUsername());
                        intent.putExtra("tid", taskData.getTid());
                        intent.putExtra("subject", taskData.getTitle());
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }


    /*================================================== 公共方法 ===================================================*/
    private void enlargeImage(View view, final int position) {
        // One popup is built lazily and shared by every row. Its content is refilled on each call,
        // and focusable=true lets it take focus and touches while open.
        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            bigImageWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        ImageView watermark = popupView.findViewById(R.id.watermark);
        ImageView bigImage = popupView.findViewById(R.id.bigImage);
        // A fresh listener is set on every call. Tapping the big image dismisses the popup.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });
        // Uses the same source priority as the rows: a non-empty local image URI, then an absolute
        // http(s) pic, then the pic prefixed with the site address.
        if (stepList.get(position).getImageUri() != null &&
                !stepList.get(position).getImageUri().toString().isEmpty()) {
            setDemoPicture(stepList.get(position).getImageUri(), bigImage);
        } else {
            if (stepList.get(position).getPic() != null &&
                    stepList.get(position).getPic().startsWith("http")) {
                Picasso.with(mContext).load(stepList.get(position).getPic()).into(bigImage);
            } else {
                Picasso.with(mContext).load("http://www.tasksite.example/" +
                        stepList.get(position).getPic()).into(bigImage);
            }
        }
        // The watermark shows only for picture-collection steps and is hidden again for others,
        // because the popup view is reused.
        if (stepList.get(position).getStepType().equals("collectPic")) {
            watermark.setVisibility(View.VISIBLE);
        } else {
            watermark.setVisibility(View.GONE);
        }

        // The anchor view only supplies the window token. The popup is centred on screen with no
        // offset.
        bigImageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Decodes the URI at full size and puts it into the given ImageView. A decode failure shows a
     * toast, a missing file is only logged, and in both cases the view keeps its previous image.
     */
    private void setDemoPicture(Uri imageUri, ImageView mImageView) {
        Bitmap photo = null;
        InputStream in = null;
        try {
            in = mContext.getContentResolver().openInputStream(imageUri);
            photo = BitmapFactory.decodeStream(in);
            if (photo == null) {
                Toast.makeText(mContext, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
            } else {
                //选择图片成功(本地图片)
                mImageView.setImageBitmap(photo);
            }
        } catch (FileNotFoundException e) {
            // File was not found
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Closing errors are logged and swallowed so they cannot replace the outcome of the caller's
     * try block. A null stream is ignored.
     */
    private void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
