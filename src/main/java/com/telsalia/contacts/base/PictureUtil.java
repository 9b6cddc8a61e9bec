package com.telsalia.contacts.base;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Poster pictures: save to the gallery, draw an invitation text on them.
 */
public class PictureUtil {

    /**
     * Saves the bitmap as a JPEG into the gallery (MediaStore), then toasts toastText.
     */
    public static void savePicture(Context context, Bitmap bitmap, String toastText) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "poster_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = uri == null ? null : context.getContentResolver().openOutputStream(uri);
            if (out == null) throw new java.io.IOException("no gallery");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            Function.toast(context, toastText);
        } catch (Exception e) {
            Function.toast(context, "保存失败！");
        }
    }

    /**
     * A copy of src with text drawn at (x, y). Style "1" writes dark text, "2" white text.
     */
    public static Bitmap createWatermark(String style, Bitmap src, String text, int textSize, int x, int y) {
        Bitmap copy = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor("2".equals(style) ? Color.WHITE : Color.parseColor("#333333"));
        new Canvas(copy).drawText(text, x, y, paint);
        return copy;
    }
}
