/*
 * Turns forum HTML into styled text in which each image becomes an empty placeholder drawable at
 * first. Picasso loads the picture into a Target, which gives the placeholder the real drawable
 * and size, then sets the text again so the layout makes room for it. Links are made clickable
 * through LinkMovementMethod.
 */
package com.telsalia.contacts.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子内容：论坛帖子的 HTML（文字、换行、链接、图片），图片由 Picasso 异步加载后插入文字中。
 */
public class RichTextView extends TextView {

    // Picasso 只弱引用 Target，这里保留到图片加载结束
    private final List<Target> targets = new ArrayList<>();

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichText(String html) {
        // Targets of an earlier call are no longer held here once this runs.
        targets.clear();
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(Html.fromHtml(html == null ? "" : html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                final ImageHolder holder = new ImageHolder();
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Scales down to the content width keeping the aspect ratio, never up: a
                        // 1200x800 bitmap in a 600 px content area becomes 600x400; before layout,
                        // when the width is 0, the bitmap keeps its own size.
                        int width = getWidth() - getPaddingLeft() - getPaddingRight();
                        int height = bitmap.getHeight();
                        if (width <= 0 || bitmap.getWidth() <= width) {
                            width = bitmap.getWidth();
                        } else {
                            height = bitmap.getHeight() * width / bitmap.getWidth();
                        }
                        holder.image = new BitmapDrawable(getResources(), bitmap);
                        holder.image.setBounds(0, 0, width, height);
                        // The span measures the holder, not the inner image, so both get the
                        // bounds.
                        holder.setBounds(0, 0, width, height);
                        targets.remove(this);
                        // Setting the same text again makes the TextView measure the spans anew
                        // with the new bounds.
                        setText(getText());
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        targets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                targets.add(target);
                // Relative sources resolve against the same site root that Jump.browser uses.
                String url = source.startsWith("http") ? source : "http://www.appsite.example/" + source;
                Picasso.with(getContext()).load(url).into(target);
                // The empty holder is returned at once; it takes its place in the text and draws
                // nothing until its image arrives.
                return holder;
            }
        }, null));
    }

    /**
     * 图片加载前为空，加载后画出图片
     */
    private static class ImageHolder extends BitmapDrawable {
        private Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
