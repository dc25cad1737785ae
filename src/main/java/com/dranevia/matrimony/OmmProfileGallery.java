/*
 * Full-screen gallery that lets the user swipe through a profile's photos, read from a JSON array
 * in the gallery intent extra. onCreate applies the locale, sets up the toolbar and the shared
 * image loader, parses the array and binds it to a ViewPager. The pager's adapter inflates one
 * zoomable PhotoView page per element and loads its pImg URL through the image loader. A page
 * listener keeps a position counter in the form n/total.
 */
package com.dranevia.matrimony;

import com.dranevia.tamilcalendar.ActivityHelper;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_temples.DepthPageTransformer;
import com.dranevia.utils.LocaleHelper;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONArray;
import org.json.JSONException;

public class OmmProfileGallery extends AppCompatActivity {

    /**
     * Starting page index; stays 0, so the gallery always opens on the first image.
     */
    int currentPosition = 0;
    TextView pageIndicator;
    JSONArray galleryImages;
    private ImageLoader imageLoader;

    /**
     * galleryImages must already be parsed, since the adapter reads its length and elements.
     */
    private void setupPager(ViewPager pager) {
        GalleryPagerAdapter adapter;
        adapter = new GalleryPagerAdapter(this, galleryImages);        
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentPosition);
    }

    /**
     * Stays null when no gender is stored in preferences; it is then passed as null to
     * displayImage.
     */
    private DisplayImageOptions displayOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleHelper localeHelper = new LocaleHelper(this);
        localeHelper.applyLocale(getResources().getConfiguration());

        ActivityHelper.applyWindowInsets(this);
        setContentView(R.layout.omm_profile_galleryview_layout);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String gender = sharedPref.getString("omm_profile_gender_type", "");

        // Sets up the shared ImageLoader with a default configuration only if no other screen has
        // already done so.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        // One placeholder is used while loading, for empty URLs and on failure. Gender M selects
        // the female placeholder, any other stored value the male one. Images are cached in memory
        // and on disk and decoded as RGB_565.
        if (!gender.isEmpty()) {
            int religionImageIds = R.drawable.omm_placeholder_male;
            if (gender.equalsIgnoreCase("M")) {
                religionImageIds = R.drawable.omm_placeholder_female;
            }
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(religionImageIds)
                    .showImageForEmptyUri(religionImageIds)
                    .showImageOnFail(religionImageIds)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        // The gallery extra is a JSON array string whose elements each carry a pImg field.
        Intent i = getIntent();
        String galleryImagesString = i.getStringExtra("gallery");

        pageIndicator = findViewById(R.id.pagePosition);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If parsing fails, galleryImages stays null and the counter text is not set.
        try {
            galleryImages = new JSONArray(galleryImagesString);
            // The counter counts from 1: the first of four images shows 1/4.
            pageIndicator.setText((currentPosition + 1) + "/" + galleryImages.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ViewPager galleryViewPager = findViewById(R.id.gallery_view_pager);
        setupPager(galleryViewPager);
        // Pages animate with DepthPageTransformer, with reverse drawing order turned on.
        galleryViewPager.setPageTransformer(true, new DepthPageTransformer());

        galleryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicator.setText((position + 1) + "/" + galleryImages.length());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Pager adapter that creates its page views itself rather than through fragments.
     */
    private class GalleryPagerAdapter extends PagerAdapter {
        Context context;
        JSONArray images;
        LayoutInflater inflater;

        public GalleryPagerAdapter(Context context, JSONArray images) {
            this.context = context;
            this.images = images;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return images.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity; the cast requires the inflated item root to be a
            // LinearLayout.
            return view == ((LinearLayout) object);
        }

        /**
         * If the image entry cannot be read, the page is returned without being added to the
         * container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.omm_profile_gallery_item, container,
                    false);
            try {
                PhotoView profile_images = (PhotoView) itemView
                        .findViewById(R.id.profile_images);

                imageLoader.displayImage(images.getJSONObject(position).getString("pImg"), profile_images, displayOptions);
                container.addView(itemView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view built by instantiateItem for this position.
            container.removeView((LinearLayout) object);
        }
    }
}
