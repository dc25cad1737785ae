/*
 * Shows one gallery image as a page. newInstance stores the arguments bundle, and onCreateView
 * reads the serialized TempleItem under "galleryItem" from it and loads that item's image URL into
 * a full-size ImageView.
 */
package gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.otc_temples.TempleItem;
import com.dranevia.utils.ImageLoaderUtils;

/**
 * One page of GalleryViewPage: the "galleryItem" TempleItem's image, full screen.
 */
public class GalleryItemFragment extends Fragment {

    public static Fragment newInstance(Bundle arguments) {
        GalleryItemFragment fragment = new GalleryItemFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code, with no layout file; FIT_CENTER scales the whole picture to
        // fit the page while keeping its proportions.
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        TempleItem item = (TempleItem) requireArguments().getSerializable("galleryItem");
        // With no item the page stays an empty view.
        if (item != null) {
            imageView.setContentDescription(item.getTitle());
            ImageLoaderUtils.loadImage(inflater.getContext(), item.getImageUrl(), imageView, false);
        }
        return imageView;
    }
}
