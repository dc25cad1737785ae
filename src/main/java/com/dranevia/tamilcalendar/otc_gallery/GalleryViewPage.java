/*
 * Shows a swipeable pager over a list of gallery items passed in the launching intent, opening at
 * a given index, with a "current/total" counter above it. onCreate copies the intent extras into
 * the fields items, position and total. The inner adapter reads those fields for its page count
 * and page content, so they must be filled before setupPager runs. A page change listener rewrites
 * the counter on every swipe.
 */
package com.dranevia.tamilcalendar.otc_gallery;

import gallery.GalleryItemFragment;
import com.dranevia.tamilcalendar.otc_temples.DepthPageTransformer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_temples.TempleItem;
import com.dranevia.utils.FontScaleHelper;

import java.util.ArrayList;

public class GalleryViewPage extends AppCompatActivity {

    /**
     * Raw list read from the "galleryArray" extra; getItem casts each element to TempleItem.
     */
    private ArrayList items;
    private TextView counterView;
    /**
     * Zero-based start index from the intent, used once to pick the first page; swipes do not
     * change it.
     */
    private int position = 0;
    /**
     * Cached list size, shared by the counter text and the adapter's page count.
     */
    private int total;

    /**
     * The adapter reads items and total when the pager asks for pages, so this must run after
     * onCreate has set them.
     */
    private void setupPager(final ViewPager viewPager) {
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    /**
     * Toolbar navigation handler, which gives the up arrow the same effect as the back button.
     */
    private void onNavigateUp(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apply font scale before inflating
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_gallery_item_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        counterView = findViewById(R.id.counterView);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(this::onNavigateUp);

        // Getting the position from the intent
        Bundle extras = getIntent().getExtras();
        position = extras.getInt("position");
        items = (ArrayList) extras.getSerializable("galleryArray");
        total = items.size();
        // The counter is one-based: with position 2 and five items it shows "3/5".
        counterView.setText(String.valueOf((position +1) + "/" + total));

        ViewPager viewPager = findViewById(R.id.viewpager);
        setupPager(viewPager);
        // Page transition animation
        viewPager.setPageTransformer(true,new DepthPageTransformer());
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    // This parameter shadows the position field, so only the counter changes and
                    // the field keeps the start index.
                    @Override public void onPageSelected(final int position) {
                        counterView.setText(String.valueOf((position +1) + "/" + total));
                    }
                    @Override public void onPageScrolled(
                            int pos, float posOffset, int posOffsetPx) {
                    }
                    @Override public void onPageScrollStateChanged(int state) {
                    }});
    }

    private class GalleryPagerAdapter extends FragmentPagerAdapter{

        public GalleryPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        /**
         * One page per item in the passed list.
         */
        public int getCount(){
            return total;
        }

        // One page per item of the array passed from the previous screen
        @Override
        public Fragment getItem(int position) {

            //Gallery Item
                TempleItem templeItem = (TempleItem) items.get(position);
                Bundle arguments = new Bundle();
                // Pass the gallery item to display
                arguments.putSerializable("galleryItem", templeItem);

            // Create a new GalleryItemFragment with the desired arguments
            return GalleryItemFragment.newInstance(arguments);
        }
    };
}
