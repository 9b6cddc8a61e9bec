/*
 * Shows one advertisement passed in as JSON, counts down eight seconds while it is viewed, then
 * posts a signed check to the server so the viewer is credited. A background Timer ticks the
 * countdown and hands each value to a main-thread Handler, which updates the toolbar and, at zero,
 * stops the timer and calls AdsCheckTask. A paged list of browse logs sits under a header holding
 * the ad picture, with pull-to-refresh and load-more both going through getData and setAdapter,
 * which share the page counter. The ad picture can be decoded as a QR code on long press or saved
 * to storage after a write-permission check.
 */
package com.telsalia.contacts.activity.browse;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.bean.MsgBean;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BrowseViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Parsed from the "json" intent extra in onCreate; every later request, click and save reads
     * the ad's id, price, picture and link from it.
     */
    private BrowseData.DataBean browseData;
    private Button savePic;
    private CommonToolbar toolbar;
    /**
     * Created only when the ad has not been viewed yet, so it stays null otherwise; finish and
     * onDestroy check for that.
     */
    private Timer mTimer;
    private BrowseAdapterText browseAdapter;
    private ListView logList;
    private SwipeRefreshView swipeRefresh;
    private View headerView;
    /**
     * Log rows now shown: replaced when page 1 loads and appended to on later pages.
     */
    private List<BrowseData.DataBean> logData;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may touch views, although the timer ticks on its own thread.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * One-based page of logs to request next; decremented again when a load-more request fails or
     * returns nothing, so the next attempt asks for the same page.
     */
    private int page = 1;

    /**
     * Static and holding the activity through a WeakReference, so queued countdown messages do not
     * keep a finished activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BrowseViewActivity> mActivity;

        private MyHandler(BrowseViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, and then the tick is dropped.
            BrowseViewActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == 0) {
                    activity.toolbar.setTitle("商家广告: 浏览 " + msg.arg1 + " S");
                    // The zero tick is the last one: cancelling first stops further ticks, so the
                    // check is submitted only once.
                    if (msg.arg1 == 0) {
                        activity.mTimer.cancel();
                        activity.AdsCheckTask();
                    }

                }
            }
        }
    }

    /**
     * Sends the current countdown value as arg1 of a what-0 message each time it runs, then lowers
     * it by one.
     */
    public class AdsTimerTask extends TimerTask {
        private int countDown;

        private AdsTimerTask(int countDown) {
            this.countDown = countDown;
        }

        public void run() {
            Log.d("tag", "run: countDown" + countDown);
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = this.countDown;
            msg.obj = "";
            mHandler.sendMessage(msg);
            // Lowered after sending, so the first message carries the starting value: with 8 the
            // handler sees 8, 7, … 0, and 0 arrives about eight seconds after scheduling.
            this.countDown -= 1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_view);
        Function.setStatusBarColor(this, "#fd9527");
        //toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#fd9527");
        // Without this extra only a toast is shown and none of the views below are set up; a JSON
        // string that parses to null shows nothing at all.
        String json = getIntent().getStringExtra("json");
        if (json != null) {
            browseData = JSON.parseObject(json, BrowseData.DataBean.class);
            if (browseData != null) {
                // A null or "0" flag means the ad has not been viewed yet; the same test decides
                // below whether the countdown starts.
                if (browseData.getAlready() == null || browseData.getAlready().equals("0")) {
                    toolbar.setTitle("商家广告：浏览 8 S");
                } else {
                    toolbar.setTitle("该任务已浏览");
                }

                headerView = View.inflate(this, R.layout.list_header_browse_view, null);
                ImageView avatarImg = headerView.findViewById(R.id.avatar);
                avatarImg.setOnClickListener(this);
                final ImageView showPic = headerView.findViewById(R.id.showPic);
                TextView uid = headerView.findViewById(R.id.uid);
                TextView price = headerView.findViewById(R.id.price);
                TextView num = headerView.findViewById(R.id.num);
                TextView title = headerView.findViewById(R.id.title);
                TextView text = headerView.findViewById(R.id.text);
                savePic = headerView.findViewById(R.id.savePic);

                // Absolute URLs load as they are; any other value is treated as a path on the ad
                // server.
                if (browseData.getPic().startsWith("http")) {
                    Picasso.with(BrowseViewActivity.this).load(browseData.getPic()).into(showPic);
                } else {
                    Picasso.with(BrowseViewActivity.this).load("http://www.adboard.example/" + browseData.getPic()).into(showPic);
                }

                // The avatar host depends on appid: "1" uses one host and every other value the
                // other, with the same query built from the uid.
                if (browseData.getAppid().equals("1")) {
                    Picasso.with(this).load("http://www.adboard.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + browseData.getUid()).placeholder(R.drawable.empty_avatar).into(avatarImg);
                } else {
                    Picasso.with(this).load("http://task.adboard.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + browseData.getUid()).placeholder(R.drawable.empty_avatar).into(avatarImg);
                }

                uid.setText("商家ID：" + browseData.getUid());
                price.setText(browseData.getPrice());
                num.setText("剩余 " + browseData.getNum() + "条");

                if (browseData.getUrl() != null && !browseData.getUrl().isEmpty() && !browseData.getUrl().equals("http://")) {
                    title.setTextColor(Color.parseColor("#5586fe"));
                    title.setText("广告链接：" + browseData.getTitle());
                    title.setOnClickListener(this);
                } else {
                    title.setText(browseData.getTitle());
                }

                // The text view is made visible only for non-empty text.
                if (!browseData.getText().isEmpty()) {
                    text.setVisibility(View.VISIBLE);
                    text.setText(browseData.getText());
                }

                //长按识别图片中的二维码，识别成功则打开其中的链接
                showPic.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Result result = null;
                        // Only bitmap drawables can be decoded, so a long press before the picture
                        // has loaded, or while another drawable type is shown, does nothing.
                        Drawable drawable = ((ImageView) showPic).getDrawable();
                        if (!(drawable instanceof BitmapDrawable)) {
                            return false;
                        }
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // One int per pixel, so a 1000 × 800 picture needs an array of 800,000
                        // ints.
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));

                        // Each of the three checked ZXing exceptions is only logged, leaving
                        // result null, which the branch below reports to the user.
                        QRCodeReader reader = new QRCodeReader();
                        try {
                            result = reader.decode(bitmap1);
                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (ChecksumException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }

                        // A null result and a decoded text that no app can open both show the same
                        // hint to save the picture and scan it elsewhere.
                        if (result == null) {
                            Toast.makeText(BrowseViewActivity.this, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("tag", "onLongClick: re:" + result.toString());
                            Uri uri = Uri.parse(result.toString());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(BrowseViewActivity.this, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Returns false in every case, so the long press is not reported as
                        // consumed.
                        return false;
                    }
                });

                savePic.setOnClickListener(this);
                //log
                logList = findViewById(R.id.logList);
                // Before API 19 a ListView header must be added before setAdapter is called; the
                // false flag makes the header not selectable.
                logList.addHeaderView(headerView, null, false);
                // Starts with no rows so the header is visible before the first log response
                // arrives.
                browseAdapter = new BrowseAdapterText(BrowseViewActivity.this, null, "logs");
                logList.setAdapter(browseAdapter);
                //refresh
                swipeRefresh = findViewById(R.id.swipeRefresh);
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh restarts from the first page, and setAdapter then replaces the
                        // rows instead of appending.
                        page = 1;
                        getData();
                    }
                });
                //加载更多
                swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Incremented before the request; setAdapter or onFailure lowers it again
                        // if that page brings nothing.
                        page++;
                        getData();
                    }
                });

                if (browseData.getAlready() == null || browseData.getAlready().equals("0")) {
                    //8秒倒计时，结束后提交浏览结果
                    mTimer = new Timer();
                    // No delay and a 1000 ms period, so the first tick runs at once and the zero
                    // tick comes about eight seconds later.
                    mTimer.schedule(new AdsTimerTask(8), 0, 1000);
                }

                // First load uses page 1, so setAdapter replaces the empty rows with the response.
                getData();

                //插入snackBar
                Snackbar snackbar = Snackbar.make(toolbar, "请不要投资，转账打款，谨防诈骗！\n请不要相信，日赚几百，兼职刷单！", 5000).setAction("谨防诈骗", null);
                // The bar is recoloured and its text turned white before it is shown for 5000 ms.
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(Color.parseColor("#ff5941"));
                TextView tv = snackBarView.findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.WHITE);
                snackbar.show();
            }
        } else {
            Toast.makeText(this, "数据丢失，返回重试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches one page of logs for this ad id; all paging state changes happen in the callbacks
     * and in setAdapter.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("aid", browseData.getAid());
        ApiUtils.get("http://union.adboard.example/plugin.php?id=yz_browse:index&ac=logs&appid=1&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String string) {
                BrowseData bean = JSON.parseObject(string, BrowseData.class);
                if (bean.getCode().equals("success")) {
                    // The log box in the header is revealed once a page brings rows and is not
                    // hidden again by later responses.
                    if (bean.getData() != null && bean.getData().size() > 0) {
                        LinearLayout logBox = headerView.findViewById(R.id.logBox);
                        logBox.setVisibility(View.VISIBLE);
                    }
                    setAdapter(bean.getData());
                } else {
                    ApiError.showMsg(BrowseViewActivity.this, bean.getCode(), bean.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // With no rows yet the failure is passed to setAdapter as an empty page; otherwise
                // only the spinner for the running action is stopped, and a failed load-more also
                // steps page back.
                if (logData == null) {
                    setAdapter(null);
                } else if (page == 1) {
                    swipeRefresh.setRefreshing(false);//关闭刷新
                } else {
                    page = page - 1;
                    swipeRefresh.setLoading(false);//关闭加载更多
                }
                ApiError.showError(BrowseViewActivity.this, errorCode);
            }
        });
    }

    /**
     * Puts a page of log rows into the list and sets the load-more end flag: page 1 replaces all
     * rows, later pages append.
     */
    private void setAdapter(final List<BrowseData.DataBean> dataBeans) {
        // The save button stays hidden until the first log response or failure reaches here.
        savePic.setVisibility(View.VISIBLE);
        // Builds the adapter only if none exists; onCreate creates one before the first request.
        if (browseAdapter == null) {
            logData = dataBeans;
            browseAdapter = new BrowseAdapterText(BrowseViewActivity.this, logData, "logs");
            logList.setAdapter(browseAdapter);
            if (logData == null || logData.size() == 0) {
                swipeRefresh.setLoadEnd(true);//到最末尾
            }
        } else {
            // An empty first page marks the end so load-more is not offered.
            if (page == 1) {
                logData = dataBeans;
                browseAdapter.updateAdapter(logData);
                if (logData != null && logData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);//可以加载更多
                } else {
                    swipeRefresh.setLoadEnd(true);//到最末尾
                }
                swipeRefresh.setRefreshing(false);//关闭刷新
            } else {
                // Appending needs logData to be non-null; an empty page marks the end, keeps the
                // rows and lowers page so a later attempt asks for the same one.
                if (dataBeans != null && dataBeans.size() > 0) {
                    logData.addAll(dataBeans);
                    browseAdapter.updateAdapter(logData);
                    swipeRefresh.setLoadEnd(false);//可以加载更多
                } else {
                    page = page - 1;
                    swipeRefresh.setLoadEnd(true);//到最末尾
                }
                swipeRefresh.setLoading(false);//关闭加载更多
            }
        }
    }

    // Picasso holds Targets weakly: kept here until the picture has loaded.
    private Target saveTarget;

    /**
     * Downloads the ad picture through Picasso into saveTarget and writes it into the directory
     * from Function.createMyPath, then asks the media scanner to index it.
     */
    private void saveCode(String url) {
        saveTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Named by the current time in milliseconds, so each save makes a new file.
                String fileName = System.currentTimeMillis() + ".jpg";
                File imageFile = new File(Function.createMyPath(), fileName);

                try {
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BrowseViewActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.d("tag", "onBitmapLoaded: imageFile:" + imageFile);
                Toast toast = Toast.makeText(BrowseViewActivity.this, "成功保存:\n打开微信扫一扫,从相册选取二维码!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                //图片扫描
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Both the broadcast and the scanFile call below ask for the same file to be
                // indexed.
                scannerIntent.setData(Uri.fromFile(imageFile));
                sendBroadcast(scannerIntent);

                MediaScannerConnection.scanFile(BrowseViewActivity.this,
                        new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.d("tag", "onScanCompleted: file:" + path + " ; uri" + uri);
                            }
                        });
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        //使用picasso对象加载图片
        if (url.startsWith("http")) {
            // Uses the same absolute-or-relative rule as the header picture.
            Picasso.with(this).load(url).into(saveTarget);
        } else {
            Picasso.with(this).load("http://www.adboard.example/" + url).into(saveTarget);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 101 is the request code passed by the save button.
        switch (requestCode) {
            case 101:
                // An empty result, a different first permission or a refusal all count as denied;
                // on API 23 and above both the rationale and the do-not-ask-again cases show the
                // same toast.
                if (grantResults.length == 0 || !permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(BrowseViewActivity.this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                        } else {
                            // 用户选择了“不在提示”选项
                            Toast.makeText(BrowseViewActivity.this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Permission granted, so the save the button asked for runs now.
                    saveCode(browseData.getPic());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id.
        switch (view.getId()) {
            case R.id.avatar:
                Intent userIntent = new Intent(BrowseViewActivity.this, UserShopActivity.class);
                userIntent.putExtra("uid", browseData.getUid());
                startActivity(userIntent);
                break;
            case R.id.goBack:
                finish();
                break;
            case R.id.savePic:
                // Runtime permissions apply from API 23; older versions save at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int writePermission = BrowseViewActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (writePermission == PackageManager.PERMISSION_GRANTED) {
                        saveCode(browseData.getPic());
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                101);
                    }
                } else {
                    saveCode(browseData.getPic());
                }
                break;
            case R.id.title:
                // Reached only through the title, which gets this listener only when the URL
                // passed the check in onCreate.
                Uri uri = Uri.parse(browseData.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BrowseViewActivity.this, "无法打开链接！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called once the countdown reaches zero; it needs a logged-in user and sends the ad id, its
     * price as money and an MD5 token.
     */
    private void AdsCheckTask() {
        MyApplication myApp = (MyApplication) getApplication();
        UserProfileData userProfile = myApp.getUserProfile();
        // A missing profile or a member uid of "0" means no one is logged in, so nothing is sent.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // Token input joins the member uid, "1", a fixed string, ".1" and the ad id, in that
            // order.
            String str = userProfile.getVariables().getMember_uid() + "1" + "TOKEN_SALT_PLACEHOLDER" + ".1" + browseData.getAid();
            final String token = Function.getMd5(str);
            Map<String, String> params = new HashMap<>();
            params.put("aid", browseData.getAid());
            params.put("money", browseData.getPrice());
            params.put("token", token);
            ApiUtils.post("https://m.adboard.example/plugin.php?id=yz_api:browse&ac=check&mobile=2", params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String string) {
                    MsgBean bean = JSON.parseObject(string, MsgBean.class);
                    if (bean.getCode().equals("success")) {
                        Toast.makeText(BrowseViewActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        toolbar.setTitle(bean.getMsg());
                        // Marks the result for the caller with "result" set to "success"; the
                        // activity stays open until the user leaves.
                        Intent intent = new Intent(BrowseViewActivity.this, BrowseListActivity.class);
                        intent.putExtra("result", "success");
                        setResult(Activity.RESULT_OK, intent);//返回浏览成功的结果
                    } else {
                        ApiError.showMsg(BrowseViewActivity.this, bean.getCode(), bean.getMsg());
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    ApiError.showError(BrowseViewActivity.this, errorCode);
                }
            });
        } else {
            Log.d("tag", "AdsCheckTask: not login!");
        }
    }

    /**
     * The timer is also cancelled here because the countdown should stop as soon as the user
     * leaves, before onDestroy runs.
     */
    @Override
    public void finish() {
        super.finish();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Drops queued countdown messages so the handler cannot update the toolbar or submit the
        // check after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
