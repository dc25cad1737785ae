/*
 * Builds ImageViews for remote images and starts loading their bitmaps. Each view is either sized
 * to the screen width or wrapped and centred. The constructor runs initialize when it gets a
 * context; initialize converts the top margin to pixels, sets up the shared Universal Image Loader
 * unless it is already initialized, and builds the display options. createImageView loads through
 * that loader, while createBannerImageView passes loading to ImageLoaderUtils. Both creators
 * return null when the factory holds no context.
 */
package com.dranevia.tamilcalendar.otc_renderviews;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.ImageLoaderUtils;

public class ImageViewFactory {
    private Context context;
    private SharedPreferences preferences;
    /**
     * Holds 8 dp until initialize replaces it with pixels; each later call to initialize scales
     * the current value again.
     */
    private int topMarginPx = 8;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions = null;
    /**
     * Total horizontal margin in dp, subtracted once from the screen width when an image is sized
     * to fill it.
     */
    private int sideMarginDp = 20;
    /**
     * Uses the system resources rather than the context's, so it reports the full display width in
     * pixels.
     */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public ImageViewFactory(Context context) {
        this.context = context;
        if (this.context != null) {
            this.initialize();
        }

    }

    /**
     * Truncates toward zero: 8 dp at density 2.75 gives 22.0 and so 22, while 5 dp at density 1.5
     * gives 7.5 and so 7.
     */
    public static int dpToPx(int dp) {
        return (int) ((float) dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Needs a non-null context, unlike dpToPx and getScreenWidth, which read system metrics.
     */
    public float getDensity(){
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * fillScreen must be non-null. An explicit size is set only when it is "Y" in any case, the
     * display is at most 1200 px wide and both source dimensions are non-zero; every other case
     * wraps content and centres the view.
     */
    public ImageView createImageView(String fillScreen, int width, int height, String url, String text, String textCol, String source) {
        if (this.context != null) {
            ImageView imageView = new ImageView(this.context);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.otc_theme_bg));
            if (fillScreen.equalsIgnoreCase("Y")) {
                if(getScreenWidth() <= 1200) {
                    // Requiring both dimensions also keeps width from being a zero divisor in the
                    // ratio below, where multiplying before dividing keeps integer precision.
                    if (width != 0 && height != 0) {
                        // Fit the screen width minus the side margins, keeping the aspect ratio
                        int widthMargin = (int) (sideMarginDp * getDensity());
                        // Example: screen 1080, density 2.75 gives a margin of 20 * 2.75 = 55, so
                        // actualWidth is 1025; a 600x300 source then gives 300 * 1025 / 600 = 512.
                        int actualWidth = getScreenWidth() - widthMargin;
                        int ratioHeight = height * actualWidth / width;
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(actualWidth, ratioHeight));

                    } else {
                            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            ll.gravity = Gravity.CENTER;
                            imageView.setLayoutParams(ll);
                    }
                }else{
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll.gravity = Gravity.CENTER;
                    imageView.setLayoutParams(ll);
                }
            } else {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.gravity = Gravity.CENTER;
                imageView.setLayoutParams(ll);
            }

            // The cast holds because every branch above installs LinearLayout.LayoutParams, a
            // MarginLayoutParams subclass; the margin is set on the same object the view already
            // holds.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            params.setMargins(0, this.topMarginPx, 0, 0);
            // Passing false makes the loader size the decoded bitmap from the layout params rather
            // than from the view's measured size, which is zero before layout.
            ImageViewAware imageViewAware = new ImageViewAware(imageView, false);
            imageLoader.displayImage(url, imageViewAware, displayOptions);
            return imageView;
        } else {
            return null;
        }
    }

    /**
     * Follows the same sizing rules as createImageView. url must be non-null because it is
     * trimmed, and cached is passed unchanged to ImageLoaderUtils together with the dummy
     * placeholder.
     */
    public ImageView createBannerImageView(String fillScreen, int width, int height, String url, String text, String textCol, String source, boolean cached) {
        if (this.context != null) {
            ImageView imageView = new ImageView(this.context);
            // Dark grey stays only on the wrap-content paths; the sized path below switches to the
            // theme background.
            imageView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.dark_grey));
            if (fillScreen.equalsIgnoreCase("Y")) {
                if(getScreenWidth() <= 1200) {
                    if (width != 0 && height != 0) {
                        imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.otc_theme_bg));
                        int widthMargin = (int) (sideMarginDp * getDensity());
                        int actualWidth = getScreenWidth() - widthMargin;
                        int ratioHeight = height * actualWidth / width;
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(actualWidth, ratioHeight));

                    } else {
                        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        ll.gravity = Gravity.CENTER;
                        imageView.setLayoutParams(ll);
                    }
                }else{
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll.gravity = Gravity.CENTER;
                    imageView.setLayoutParams(ll);
                }
            } else {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.gravity = Gravity.CENTER;
                imageView.setLayoutParams(ll);
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            params.setMargins(0, this.topMarginPx, 0, 0);
            if(cached){
                ImageLoaderUtils.loadImageWithPlaceholder(context,url.trim(),imageView,R.drawable.dummy,true);
            }else{
                ImageLoaderUtils.loadImageWithPlaceholder(context,url.trim(),imageView,R.drawable.dummy,false);
            }
            return imageView;
        } else {
            return null;
        }
    }

    /**
     * The constructor already calls this when a context is present.
     */
    public void initialize() {
        if (this.context != null) {
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            this.topMarginPx = dpToPx(this.topMarginPx);
            // The loader is a process-wide singleton, so this configuration applies only if no
            // other caller initialized it first; the isInited check prevents a second init.
            ImageLoaderConfiguration config = (new ImageLoaderConfiguration.Builder(this.context)).tasksProcessingOrder(QueueProcessingType.FIFO).memoryCacheSize(41943040).build();
            this.imageLoader = ImageLoader.getInstance();
            if (!this.imageLoader.isInited()) {
                this.imageLoader.init(config);
            }

            // Loading, empty-URI and failed loads all show the dummy drawable; RGB_565 drops alpha
            // and uses half the bitmap memory of ARGB_8888.
            this.displayOptions = (new DisplayImageOptions.Builder()).cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.dummy).showImageForEmptyUri(R.drawable.dummy).showImageOnFail(R.drawable.dummy).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        }

    }
}
