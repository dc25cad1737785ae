package utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dranevia.tamilcalendar.R;

import java.util.Locale;

/**
 * Small helpers of the Om Spiritual Shop screens: prices in rupees, product pictures, the shop
 * toolbar colour, copying an order id and the e-mail check of the address form.
 */
public final class ShopUtils {

    private ShopUtils() {
    }

    /** 250.0 → "₹ 250.00". */
    public static String formatPrice(double price, Context context) {
        return "\u20B9 " + String.format(Locale.ENGLISH, "%.2f", price);
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    /** Loads a reduced copy first (sizeMultiplier of the full picture), then the picture. */
    public static void loadImageThumb(Context context, ImageView imageView, String url, float sizeMultiplier) {
        Glide.with(context).load(url).thumbnail(sizeMultiplier).into(imageView);
    }

    /** Gives the activity's action bar the app's primary colour. */
    public static void styleToolbar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(
                    ContextCompat.getColor(activity, R.color.colorPrimary)));
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
