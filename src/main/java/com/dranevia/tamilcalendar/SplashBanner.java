/*
 * Full-screen splash that shows splashbanner.png from the app's files directory and finishes after
 * three seconds. It finishes at once when the file is missing. The back key is ignored, and a view
 * click handler can close it early.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;

public class SplashBanner extends Activity {

    Runnable hideRunnable;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Configuration conf = getResources().getConfiguration();
        new com.dranevia.utils.LocaleHelper(this).applyLocale(conf);
        setContentView(R.layout.splashbannerads);

        handler = new Handler();
        hideRunnable = this::onDelayElapsed;
        // The 3000 ms finish is posted before the file check, and the runnable is not removed on
        // an early close, so it still fires later on the already finishing activity.
        handler.postDelayed(hideRunnable, 3000);

        File file = new File(getFilesDir().getAbsolutePath() + "/splashbanner.png");
        if (file.exists()) {
            // decodeFile returns null for an unreadable image, which leaves the ImageView empty
            // until the delay ends.
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            ImageView myImage = findViewById(R.id.imageView1);
            myImage.setImageBitmap(myBitmap);
            // FIT_XY stretches the bitmap to fill the view and ignores its aspect ratio.
            myImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            closeSplash();
        }
    }

    private void onDelayElapsed() {
        closeSplash();
    }

    @Override
    public void onBackPressed() {
        // Override empty - disable back button
    }

    public void closeSplashScreen(View v) {
        finish();
    }

    public void closeSplash() {
        finish();
    }
}
