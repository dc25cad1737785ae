/*
 * Feeds a ViewPager with zoomable photos, one page per entry in a list of image URL strings.
 * instantiateItem inflates a page, loads the image at that position into its PhotoView and adds
 * the page to the container. The page view itself is the key: isViewFromObject checks it by
 * identity and destroyItem removes it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.dranevia.omspiritualshop.R;
import com.github.chrisbanes.photoview.PhotoView;

import utils.ShopUtils;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private final List images;
    private final Activity activity;
    private LayoutInflater inflater;

    public PhotoPagerAdapter(Activity activity, List imageList) {
        this.activity = activity;
        this.images = imageList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the page layout's root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return this.images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.om_shop_item_photo, container, false);

        PhotoView imageView = view.findViewById(R.id.image);

        // Each entry is cast to String, so the list must hold only strings.
        ShopUtils.loadImage(activity, imageView, (String) images.get(position));

        container.addView(view);
        return view;
    }
}
