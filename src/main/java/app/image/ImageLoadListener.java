/*
 * Callbacks for one image load into a view: started, completed with a bitmap, failed with a
 * reason, or cancelled.
 */
package app.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadListener {

  void onLoadFailed(String imageUri, View view, FailReason failReason);

  void onLoadStarted(String imageUri, View view);

  void onLoadComplete(String imageUri, View view, Bitmap loadedImage);

  void onLoadCancelled(String imageUri, View view);
}
