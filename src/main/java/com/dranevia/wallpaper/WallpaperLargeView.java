/*
 * Shows one picture full size and lets the user apply it as the device wallpaper. Display goes
 * through ImageLoaderUtils with a placeholder, while the button fetches the same URL separately as
 * a Bitmap through Glide and hands it to WallpaperManager.
 */
package com.dranevia.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.ImageLoaderUtils;

/** One wallpaper at full size ("imageUrl" extra); the button makes it the phone's wallpaper. */
public class WallpaperLargeView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_large);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        findViewById(R.id.finish_button).setOnClickListener(v -> finish());
        ImageView image = findViewById(R.id.wallpaper);
        ImageLoaderUtils.loadImageWithPlaceholder(this, imageUrl, image, R.drawable.otc_content_image_placeholder, false);
        // The request is made only on click and is tied to this activity's lifecycle by
        // Glide.with(this).
        findViewById(R.id.set_wallpaper).setOnClickListener(v ->
                Glide.with(this).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // setBitmap may throw; in that case the error is only printed and no toast
                        // appears.
                        try {
                            WallpaperManager.getInstance(WallpaperLargeView.this).setBitmap(resource);
                            Toast.makeText(WallpaperLargeView.this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Nothing to release here, because the bitmap is handed to WallpaperManager as
                    // soon as it is ready and no view holds it.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                }));
    }
}
