/*
 * Lets the user pick between a classic and a modern theme, stored as OTC_CURRENT_THEME in the
 * default shared preferences, with CLASSIC assumed when the key is absent. onCreate applies the
 * font scale, sets up the shared image loader, sizes a square banner to the screen width, loads
 * the banner from assets, marks the stored theme and routes every tappable view to onClick.
 * onClick calls toggleTheme only when the tapped option differs from the stored one, and
 * toggleTheme writes the other value and redraws both markers. Leaving by back hands RESULT_OK to
 * the caller.
 */
package com.dranevia.themes;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.UserInfoProvider;

public class AppThemeSwitching extends AppCompatActivity implements View.OnClickListener{

    private SharedPreferences prefs;
    private ImageView classicThemeView, modernThemeView, bannerImage;
    private boolean englishView, canShowNote;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions = null;
    private String currentTheme;

    /**
     * Only the view for the stored theme gets the theme_select drawable; the other keeps whatever
     * its layout gives it. The comparison ignores case, so any stored value other than classic
     * marks the modern view.
     */
    private void updateThemeImages() {
        currentTheme = prefs.getString("OTC_CURRENT_THEME","CLASSIC");
        if(prefs.getString("OTC_CURRENT_THEME","CLASSIC").equalsIgnoreCase("CLASSIC")) {
            classicThemeView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.theme_select));
        }else{
            modernThemeView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.theme_select));
        }
    }

    /**
     * Flips OTC_CURRENT_THEME and redraws both markers. It also sets CAN_SHOW_THEME_POPUP to
     * false, which lives in the separate "com.dranevia.tamilcalendar.prefs" file, not in the
     * default preferences.
     */
    private void toggleTheme() {
        getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit().putBoolean("CAN_SHOW_THEME_POPUP", false).apply();
        // The flip is relative to CLASSIC only: CLASSIC becomes MODERN, and any other value,
        // including an unrecognised one, becomes CLASSIC.
        if(prefs.getString("OTC_CURRENT_THEME","CLASSIC").equalsIgnoreCase("CLASSIC"))
            prefs.edit().putString("OTC_CURRENT_THEME","MODERN").apply();
        else
            prefs.edit().putString("OTC_CURRENT_THEME","CLASSIC").apply();

        // apply() updates the in-memory preferences at once, so this re-read already sees the
        // value just written.
        if(prefs.getString("OTC_CURRENT_THEME","CLASSIC").equalsIgnoreCase("CLASSIC")) {
            classicThemeView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.theme_select));
            modernThemeView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.theme_unselect));
        }else{
            classicThemeView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.theme_unselect));
            modernThemeView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.theme_select));
        }
    }

    /**
     * build theme url
     * */
    public String buildThemeUrl(String theme){
        return "assets://themes/" + theme + ".png";
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish() so the caller receives RESULT_OK whether or not the
        // theme changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        try{
            if(v.getId() == R.id.themeBoxClassicView || v.getId() == R.id.classicImageView) {
                // The guard makes a tap on the already selected option do nothing, since
                // toggleTheme would otherwise switch away from it.
                if(!prefs.getString("OTC_CURRENT_THEME","CLASSIC").equalsIgnoreCase("CLASSIC"))
                    toggleTheme();

            }else if(v.getId() == R.id.themeBoxModernView || v.getId() == R.id.modernImageView ) {
                if(!prefs.getString("OTC_CURRENT_THEME","CLASSIC").equalsIgnoreCase("MODERN"))
                    toggleTheme();

            }
            else if(v.getId() == R.id.backImageView) {
                onBackPressed();

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());

        setContentView(R.layout.activity_app_theme_switching);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        canShowNote = getIntent().getBooleanExtra("can_show_note", true);

        // FIFO order and a 41 * 1024 * 1024 = 42,991,616 byte memory cache; this configuration
        // takes effect only if the loader has not been initialised yet.
        ImageLoaderConfiguration imageConf = new ImageLoaderConfiguration.Builder(this).tasksProcessingOrder(QueueProcessingType.FIFO).memoryCacheSize(41 * 1024 * 1024).build();
        imageLoader = ImageLoader.getInstance();
        // The k() check keeps j() from running again when this screen is created a second time.
        // ToolAdapter runs the same guard with ImageLoaderConfiguration.createDefault(context) instead of imageConf.
        if( !imageLoader.isInited() )
            imageLoader.init(imageConf);

        // RGB_565 stores two bytes per pixel and EXACTLY scales each image to the target view
        // size.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        int width = new UserInfoProvider(this).getScreenWidth();

        classicThemeView = findViewById(R.id.classicImageView);
        modernThemeView = findViewById(R.id.modernImageView);
        ImageView backImageView = findViewById(R.id.backImageView);
        bannerImage = findViewById(R.id.noteBannerImageView);
        // Using the screen width as the height makes the banner and its frame square, e.g. 1080 px
        // wide gives 1080 px tall.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width);
        bannerImage.setLayoutParams(lp);

        FrameLayout noteFrameView = findViewById(R.id.noteFrameView);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
        noteFrameView.setLayoutParams(llp);

        // The false flag tells the loader not to read the view's measured size, which is still
        // zero this early in onCreate.
        ImageViewAware imageviewAware = new ImageViewAware(bannerImage, false);
        imageLoader.displayImage(buildThemeUrl("otc_theme"), imageviewAware, displayOptions);

        // Must run after the two theme views are looked up above, because it draws into them.
        updateThemeImages();

        LinearLayout themeBoxClassicView = findViewById(R.id.themeBoxClassicView);
        LinearLayout themeBoxModernView = findViewById(R.id.themeBoxModernView);
        themeBoxClassicView.setOnClickListener(this);
        themeBoxModernView.setOnClickListener(this);
        classicThemeView.setOnClickListener(this);
        modernThemeView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        // The note section is shown unless the launching intent passes can_show_note as false.
        findViewById(R.id.noteWrapperView).setVisibility(canShowNote ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
