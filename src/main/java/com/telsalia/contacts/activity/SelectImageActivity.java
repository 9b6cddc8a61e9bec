/*
 * Turns a camera shot or a gallery pick into an image file in the cache directory. Except in mode
 * "chat", it uploads that file and hands the server's answer back through finishWith. The "mode"
 * extra, "task" when absent, picks the endpoint and what the result carries: "forum" sends the
 * "hash" extra and returns an attachment id, while other upload modes return the uploaded path and
 * keep a cache copy named by localCopy. In modes "task" and "logs", getAttachList fills attachList
 * so selectAttach can return an earlier upload without sending it again.
 */
package com.telsalia.contacts.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.contacts.R;
import com.telsalia.contacts.adapter.ForumAttachAdapter;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.data.ForumAttachData;
import com.telsalia.contacts.view.CommonToolbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Picks an image (camera or gallery; extra fast = "photo" / "image" skips the choice), uploads it where the mode
 * needs a server copy, and returns RESULT_OK with imageUrl (a local file: Uri) and imageOss (the uploaded path),
 * or aid for mode "forum" (with the upload hash). Mode "chat" only returns the local copy. In modes "task" and
 * "logs" the earlier uploads are listed and one may be picked again (selectAttach).
 */
public class SelectImageActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final String ATTACH_URL = "http://www.taskapp.example/plugin.php?id=yz_task:index&ac=attach&mobile=2";
    private static final String FORUM_UPLOAD_URL = "http://m.taskapp.example/api/mobile/index.php?version=3&module=forumupload&mobile=2";

    private String mode;
    /**
     * Null until getAttachList gets a non-empty list; selectAttach indexes into it, so it may only
     * be called once that list is shown.
     */
    private List<ForumAttachData.ListBean> attachList;
    /**
     * Shows the list heading, then upload progress; cleared when an upload fails.
     */
    private TextView tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("选择图片");
        tips = findViewById(R.id.selectTips);
        findViewById(R.id.selectCamera).setOnClickListener(this);
        findViewById(R.id.selectGallery).setOnClickListener(this);

        mode = getIntent().getStringExtra("mode");
        if (mode == null) {
            mode = "task";
        }
        // The list request runs while a fast picker may already be open, so the list can fill in
        // behind it.
        if (mode.equals("task") || mode.equals("logs")) {
            getAttachList();
        }

        String fast = getIntent().getStringExtra("fast");
        if ("photo".equals(fast)) {
            openCamera();
        } else if ("image".equals(fast)) {
            openGallery();
        }
    }

    private void openCamera() {
        // Without EXTRA_OUTPUT the camera returns only a small Bitmap in the "data" extra, which
        // onActivityResult compresses.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * My earlier uploads, shown for picking again.
     */
    private void getAttachList() {
        ApiUtils.get(ATTACH_URL, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String body) {
                ForumAttachData data = JSON.parseObject(body, ForumAttachData.class);
                // A null or empty list leaves the recycler unset and the tips text unchanged.
                if (data != null && data.getList() != null && data.getList().size() > 0) {
                    attachList = data.getList();
                    RecyclerView attachRecycler = findViewById(R.id.attachRecycler);
                    attachRecycler.setLayoutManager(new GridLayoutManager(SelectImageActivity.this, 4));
                    attachRecycler.setAdapter(new ForumAttachAdapter(SelectImageActivity.this, attachList, mode));
                    tips.setText("或选择以前上传的图片：");
                }
            }
        });
    }

    /**
     * Returns an earlier upload as if it were a new one.
     */
    public void selectAttach(int position) {
        String attachment = attachList.get(position).getAttachment();
        File local = localCopy(attachment);
        // When no cache copy exists, imageUrl is "" and only the uploaded path is returned, so the
        // caller shows no preview.
        finishWith(local.exists() ? Uri.fromFile(local).toString() : "", attachment, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectCamera:
                openCamera();
                break;
            case R.id.selectGallery:
                openGallery();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel or missing data the screen stays open with nothing changed.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        byte[] image = null;
        try {
            // Camera results are re-encoded as JPEG at quality 90; gallery results are copied byte
            // for byte from the content stream.
            if (requestCode == REQUEST_CAMERA && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                image = out.toByteArray();
            } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                image = read(getContentResolver().openInputStream(data.getData()));
            }
        } catch (IOException | RuntimeException e) {
            image = null;
        }
        if (image == null || image.length == 0) {
            Function.toast(this, "图片读取失败，请重新选择！");
            return;
        }
        // The millisecond time stamp keeps picks apart, so two picks a second apart get two files.
        File file = new File(getCacheDir(), "select_" + System.currentTimeMillis() + ".jpg");
        if (!write(file, image)) {
            Function.toast(this, "图片读取失败，请重新选择！");
            return;
        }
        // Chat images are not uploaded here; the caller gets only the local file.
        if (mode.equals("chat")) {
            finishWith(Uri.fromFile(file).toString(), null, null);
        } else {
            upload(file, image);
        }
    }

    private void upload(final File file, byte[] image) {
        boolean forum = mode.equals("forum");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mode", mode)
                .addFormDataPart("Filedata", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), image));
        if (forum) {
            String hash = getIntent().getStringExtra("hash");
            // An absent hash is sent as an empty field rather than left out.
            builder.addFormDataPart("hash", hash == null ? "" : hash);
        }
        Request request = new Request.Builder().url(forum ? FORUM_UPLOAD_URL : ATTACH_URL).post(builder.build()).build();
        tips.setText("图片上传中...");
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String body) throws IOException {
                String uploaded = uploaded(body);
                // An empty or unrecognised answer is read as a message. "login" sends the user to
                // log in; anything else shows the message text, or a generic failure text when
                // there is no message, and the screen stays open.
                if (uploaded == null || uploaded.isEmpty()) {
                    tips.setText("");
                    MessageBean message = parse(body);
                    if (message != null && "login".equals(message.getMessageval())) {
                        Function.login(SelectImageActivity.this);
                    } else {
                        Function.toast(SelectImageActivity.this, message == null ? "图片上传失败！" : message.getMessagestr());
                    }
                } else if (mode.equals("forum")) {
                    finishWith(Uri.fromFile(file).toString(), null, uploaded);
                } else {
                    // The new upload is copied to its cache name so a later selectAttach of the
                    // same path finds a preview. If reading the file fails, an empty copy is
                    // written instead.
                    write(localCopy(uploaded), readQuietly(file));
                    finishWith(Uri.fromFile(file).toString(), uploaded, null);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                tips.setText("");
                Function.toast(SelectImageActivity.this, "网络请求失败！");
            }
        });
    }

    /**
     * The uploaded path (task modes) or attachment id (forum): a success message carries it in messagestr; a
     * forum upload may also answer Discuz's "DISCUZUPLOAD|0|aid|..." or {Variables:{ret:{aId}}}.
     */
    private String uploaded(String body) {
        // Pipe-separated answer: a body whose second field is "0" and third is "123" returns
        // "123"; any other second field, or fewer than three fields, gives null.
        if (body.startsWith("DISCUZUPLOAD|")) {
            String[] parts = body.split("\\|");
            return parts.length > 2 && parts[1].equals("0") ? parts[2] : null;
        }
        try {
            // A body that is not JSON throws here and gives null without trying the message form.
            JSONObject json = JSON.parseObject(body);
            if (json != null && json.getJSONObject("Variables") != null && json.getJSONObject("Variables").getJSONObject("ret") != null) {
                // Only reached when Variables.ret exists; a missing aId then returns null rather
                // than falling through to the message form.
                return json.getJSONObject("Variables").getJSONObject("ret").getString("aId");
            }
        } catch (RuntimeException e) {
            return null;
        }
        MessageBean message = parse(body);
        return message != null && "success".equals(message.getMessageval()) ? message.getMessagestr() : null;
    }

    private MessageBean parse(String body) {
        try {
            return JSON.parseObject(body, MessageBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * imageUrl is always put, possibly as ""; imageOss and aid are put only when given, so callers
     * read them as null otherwise.
     */
    private void finishWith(String imageUrl, String imageOss, String aid) {
        Intent result = new Intent();
        result.putExtra("imageUrl", imageUrl);
        if (imageOss != null) {
            result.putExtra("imageOss", imageOss);
        }
        if (aid != null) {
            result.putExtra("aid", aid);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private File localCopy(String uploaded) {
        // Every character other than letters, digits and dots becomes "_", e.g. "task/ab12.jpg"
        // gives "upload_task_ab12.jpg". Paths that differ only in such characters share one file.
        return new File(getCacheDir(), "upload_" + uploaded.replaceAll("[^A-Za-z0-9.]", "_"));
    }

    /**
     * Returns null for a null stream; otherwise returns all bytes up to end of stream, and closes
     * the stream whether the read succeeds or throws.
     */
    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] readQuietly(File file) {
        try {
            return read(new java.io.FileInputStream(file));
        } catch (IOException e) {
            // A missing or unreadable file gives an empty array instead of an exception.
            return new byte[0];
        }
    }

    /**
     * Returns false instead of throwing; the stream is closed either way.
     */
    private static boolean write(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
