/*
 * Pages through a product's images in a ViewPager, building each page from the ProductImage at
 * that position and loading its picture from a URL derived from the image name. A tap on a page's
 * ripple layout passes the image and its position to the listener set with
 * setOnImageClickListener. Each page view is its own key: isViewFromObject compares by identity
 * and destroyItem removes it from the container.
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
import com.dranevia.omspiritualshop.model.ProductImage;

import config.ImageUrls;
import utils.ShopUtils;

import java.util.List;

public class ProductImagePagerAdapter extends PagerAdapter {

    private List images;
    private Activity activity;
    private ProductImageClickListener listener;

    public ProductImagePagerAdapter(Activity activity, List items) {
        this.activity = activity;
        this.images = items;
    }

    public interface ProductImageClickListener {
        void onImageClick(View v, ProductImage mdl, int pos);
    }

    private void notifyImageClick(ProductImage mdl, int pos, View v){
        // Taps are ignored while no listener is set.
        if (listener != null) listener.onImageClick(v, mdl, pos);
    }

    /**
     * Only the list reference changes. getItemPosition returns POSITION_NONE, so pages already built
     * are rebuilt with the new images.
     */
    public void setImages(List imgs){
        this.images = imgs;
        this.notifyDataSetChanged();
    }

    public void setOnImageClickListener(ProductImageClickListener mListener){
        this.listener = mListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the page layout's root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ProductImage img = (ProductImage) images.get(position);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.om_shop_item_product_image, container, false);
        ImageView imageView = view.findViewById(R.id.iconView);
        MaterialRippleLayout ripple = view.findViewById(R.id.lyt_parent);
        ShopUtils.loadImage(activity, imageView, ImageUrls.productImageUrl(img.name));
        // The captured position is the page's index when it was built, and it stays correct
        // because every page is rebuilt after setImages.
        ripple.setOnClickListener(v -> notifyImageClick(img, position, v));
        container.addView(view);
        return view;
    }
}
