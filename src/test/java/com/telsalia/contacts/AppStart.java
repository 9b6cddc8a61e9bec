package com.telsalia.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telsalia.contacts.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the launcher against the stand-in server (AppTestBase grants the permissions a
 * user would), follows each activity the app starts, prints each screen and saves a PNG of it under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + System.getProperty("api.base"));
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = start(WelcomeActivity.class, null);
        for (int i = 1; activity != null; i++) {
            settle();
            View decor = activity.getWindow().getDecorView();
            System.out.println("== screen " + i + ": " + activity.getClass().getName() + "\n" + screenText(activity));
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                File png = new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("(saved " + png.getAbsolutePath() + ")");
            }
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : start(classOf(next), next);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
