/*
 * Shows one profile photo full screen in a zoomable PhotoView, loading it from the imgPath extra
 * through the shared Universal Image Loader. A gender-based placeholder read from default
 * preferences is shown first and replaced by the loaded bitmap, while a progress bar tracks the
 * load. The top-right button, shown only when canEdit is Y, logs an analytics event and finishes
 * with RESULT_OK. The back button finishes without setting a result.
 */
package com.dranevia.matrimony;

import com.dranevia.tamilcalendar.ActivityHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.LocaleHelper;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class DisplayFullPhoto extends AppCompatActivity {
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions = null;
    ProgressBar progressBar;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView, so the layout is inflated afterwards.
        new LocaleHelper(this).applyLocale(getResources().getConfiguration());
        ActivityHelper.applyWindowInsets(this);
        setContentView(R.layout.omm_view_photos_layout);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DisplayFullPhoto.this);
        progressBar = findViewById(R.id.progress_async_img);

        ImageView preButton = findViewById(R.id.close);
        preButton.setImageResource(R.drawable.back);
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Despite its id, this button shows an edit icon. RESULT_OK is the only result this
        // activity sets, so a caller started for a result can tell an edit request from a plain
        // back, which leaves the default RESULT_CANCELED.
        ImageView deleteButton = findViewById(R.id.omm_delete_btn);
        deleteButton.setClickable(true);
        deleteButton.setImageResource(R.drawable.omm_edit_white_icon);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnalyticsTracker(DisplayFullPhoto.this).logCustomEvent("Matrimony", "omm_action", "Crop_Image", 0L);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        final PhotoView img = findViewById(R.id.omm_view_photos);
        String gender = sharedPreferences.getString("omm_profile_gender_type", "");

        Intent i = getIntent();
        String path = i.getStringExtra("imgPath");
        String canEdit = i.getStringExtra("canEdit");

        // Only Y, in any case, shows the edit button; every other value hides it.
        if(canEdit.equalsIgnoreCase("Y")){
            deleteButton.setVisibility(View.VISIBLE);
        } else{
            deleteButton.setVisibility(View.GONE);
        }

        TextView title = findViewById(R.id.section_title);
        title.setText("Profile Photo");


        // The loader is a process-wide singleton, so it is initialised with the default
        // configuration only the first time and reused afterwards.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(DisplayFullPhoto.this));
        }

        // An empty gender leaves the view blank until the load completes; M picks the male
        // placeholder and any other value picks the female one.
        if(!gender.isEmpty()){
            if(gender.equalsIgnoreCase("M")){
                img.setImageResource(R.drawable.profile_placeholder_male);
            }else{
                img.setImageResource(R.drawable.profile_placeholder_female);
            }
        }

        // loadImage is given no target view, so the listener copies the bitmap into the PhotoView
        // itself. The progress bar appears on start and is hidden on failure, completion and
        // cancellation alike. A failed load keeps the placeholder.
        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                img.setImageBitmap(loadedImage);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
