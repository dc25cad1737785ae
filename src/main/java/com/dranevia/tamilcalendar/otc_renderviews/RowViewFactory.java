/*
 * Creates list rows and filler views: dividers, spacers, temple rows, feature rows and bundled
 * asset banners. When a context is present, the constructor calls initialize. initialize fixes the
 * white background used for plain dividers and prepares the shared Universal Image Loader. It also
 * builds display options whose placeholder is the temple image. Each row creator inflates a layout
 * without a parent, fills its text views from the item and starts an asynchronous image load into
 * its icon; without a context the creators return null.
 */
package com.dranevia.tamilcalendar.otc_renderviews;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_temples.FeatureItem;
import com.dranevia.tamilcalendar.otc_temples.TempleItem;

public class RowViewFactory {
    private Context context;
    private int backgroundColor;
    /**
     * Starts as 8 dp; initialize overwrites it with the pixel value at the current density.
     */
    private int spacingDp = 8;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions = null;


    public RowViewFactory(Context context) {
        this.context = context;
        if (this.context != null) {
            this.initialize();
        }

    }

    /**
     * Truncates toward zero: 3 dp at density 2.75 is 8.25, so 8 px.
     */
    public static int dpToPx(int dp) {
        return (int) ((float) dp * Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * color selects a mode, not a colour value. "line" in any case draws a separator heightDp
     * tall; any other value must still be non-null and gives a white gap.
     */
    public View createDivider(int heightDp, String color) {
        if (this.context != null) {
            int heightPx = dpToPx(heightDp);
            View view = new View(this.context);
            if(color.equalsIgnoreCase("line")){
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx));
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // The 10 here is raw pixels, not converted from dp, unlike the height.
                params.setMargins(0, 10, 0, 0);
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.otc_row_separator_color));
            }else {
                // A wrap-content empty view has no visible height, so the gap comes from the
                // bottom margin of heightPx; for example, 4 dp at density 3 adds 12 px below.
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.setMargins(0, 0, 0, heightPx);
                view.setBackgroundColor(backgroundColor);
            }
            return view;
        } else {
            return null;
        }
    }

    public View createSpacerView(){
        if (this.context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root drops the layout file's own layout_ attributes, so the
            // container the caller adds the view to supplies its layout params.
            return inflater.inflate(R.layout.otc_spacer_item, null, false);
        }else{
            return null;
        }
    }

    public void initialize() {
        if (this.context != null) {
            this.spacingDp = dpToPx(this.spacingDp);
            this.backgroundColor = ContextCompat.getColor(context,R.color.white);
            // The shared loader keeps whichever configuration was applied first; isInited prevents
            // a second init.
            ImageLoaderConfiguration config = (new ImageLoaderConfiguration.Builder(this.context)).tasksProcessingOrder(QueueProcessingType.FIFO).memoryCacheSize(41943040).build();
            this.imageLoader = ImageLoader.getInstance();
            if (!this.imageLoader.isInited()) {
                this.imageLoader.init(config);
            }
            // Loading, empty and failed images all fall back to the temple placeholder.
            this.displayOptions = (new DisplayImageOptions.Builder()).cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.otc_temple_activity_image).showImageOnFail(R.drawable.otc_temple_activity_image).showImageForEmptyUri(R.drawable.otc_temple_activity_image).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        }

    }

    /**
     * Positions 0 and 1 use the first row layout and higher positions use the second, so both
     * layouts must define the four ids read below.
     */
    public View createTempleView(TempleItem item, int position) {
        if (this.context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;
            if(position<=1){
                rowView = inflater.inflate(R.layout.otc_temple_list_item1, null, false);
            }else{
                rowView = inflater.inflate(R.layout.otc_temple_list_item2, null, false);
            }
            TextView title = rowView.findViewById(R.id.temple_title);
            TextView subtitle = rowView.findViewById(R.id.temple_subtitle);
            TextView description = rowView.findViewById(R.id.temple_notes);
            ImageView icon = rowView.findViewById(R.id.temple_image);
            title.setText(item.getTitle());
            subtitle.setText(item.getSubtitle());
            description.setText(item.getDescription());
            // A null or empty URL hides the icon instead of showing the placeholder; TempleItem
            // defaults imageUrl to "", so an item whose URL was never set shows no icon.
            if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
                String imageUri = item.getImageUrl();
                imageLoader.displayImage(imageUri, icon, displayOptions);
            } else {
                icon.setVisibility(View.GONE);
            }
            return rowView;
        }else{
            return null;
        }
    }

    /**
     * Only position 1 hides the divider line; every other position, including 0, shows it.
     */
    public View createFeatureView(FeatureItem item, int position) {
        if (this.context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;
            rowView = inflater.inflate(R.layout.otc_feature_list_item, null, false);
            TextView title = rowView.findViewById(R.id.feature_title);
            TextView subtitle = rowView.findViewById(R.id.feature_subtitle);
            ImageView icon = rowView.findViewById(R.id.temple_image);
            if(position ==1){
                rowView.findViewById(R.id.divider_line).setVisibility(View.GONE);
            }else{
                rowView.findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
            }
           title.setText(item.getTitle());
            subtitle.setText(item.getSubtitle());
            // The image URI comes from location, not imageUrl, and is passed without an empty
            // check, so an empty location shows the placeholder through showImageForEmptyUri.
            String imageUri = item.getLocation();
            imageLoader.displayImage(imageUri, icon, displayOptions);
        return rowView;
        }else{
        return null;
        }
    }

    /**
     * Both the factory context and currentContext must be non-null, otherwise null is returned;
     * the layout is inflated through currentContext.
     */
    public View createAssetImageView(String imageName, Context currentContext) {
        View rowView = null;
        if (this.context != null && currentContext != null) {

            LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.otc_banner_image_item, null, false);
            ImageView icon = rowView.findViewById(R.id.image_item);
            String imageUri = "assets://"+imageName+".png";
            imageLoader.displayImage(imageUri, icon, displayOptions);
        }
        return rowView;
    }
}
