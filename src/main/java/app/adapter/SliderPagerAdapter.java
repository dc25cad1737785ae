/*
 * Drives an image slider of FeaturedNews items in a ViewPager. Each page loads the item's slider
 * image and forwards taps on its ripple layout to the SliderClickListener. Page views are their
 * own keys: isViewFromObject matches them by identity and destroyItem removes them.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dranevia.omspiritualshop.R;
import com.dranevia.omspiritualshop.model.FeaturedNews;

import config.ImageUrls;
import utils.ShopUtils;

import java.util.List;

public class SliderPagerAdapter extends PagerAdapter {

    private List slides ;
    private Activity activity;
    private SliderClickListener listener;

    public SliderPagerAdapter(Activity activity, List items) {
        this.activity = activity;
        this.slides = items;
    }

    public interface SliderClickListener {
        void onClick(View v, FeaturedNews slider);
    }

    private void notifySlideClick(FeaturedNews slider, View v){
        if (listener != null) listener.onClick(v, slider);
    }

    /**
     * Reads straight from the current list, so an index outside it throws
     * IndexOutOfBoundsException.
     */
    public FeaturedNews getSlide(int position) {
        return (FeaturedNews) this.slides.get(position);
    }

    /**
     * getItemPosition is not overridden, so PagerAdapter's default treats built pages as
     * unchanged. They keep the slide they were made with until the pager destroys and rebuilds
     * them.
     */
    public void setSlides(List slider) {
        this.slides = slider;
        this.notifyDataSetChanged();
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the slider layout's root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    public void setOnSlideClickListener(final SliderClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final FeaturedNews item = (FeaturedNews) slides.get(position);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.om_shop_item_slider, container, false);
        ImageView imageView = view.findViewById(R.id.iconView);
        MaterialRippleLayout ripple = view.findViewById(R.id.lyt_parent);

        ShopUtils.loadImage(activity, imageView, ImageUrls.sliderImageUrl(item.image));
        // The lambda holds the item that was bound when the page was built.
        ripple.setOnClickListener(v -> notifySlideClick(item, v));
        container.addView(view);
        return view;
    }
}
