/*
 * Holds one artist row's views and routes its taps to an ArtistActionListener. The row tap and the
 * menu tap first check, on Android 13 (TIRAMISU) and later, whether notifications are enabled; if
 * not, they show a permission dialog instead of calling the listener. The verified icon tap always
 * goes straight to the listener. bind must run before any tap, because every handler passes the
 * item that bind stored.
 */
package com.dranevia.tamilcalendar.otc_music;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.NotificationPermissionScreen;
import com.dranevia.tamilcalendar.R;

public class ArtistViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final ImageView menuButton;
    public final ImageView thumbnail;
    ArtistActionListener listener;
    /**
     * The item last passed to bind; it changes each time the holder is recycled, so taps always
     * report the row currently shown.
     */
    AudioArtist audio;
    public final TextView subtitleView;
    public final TextView countView;
    public final ImageView verifiedIcon;

    public ArtistViewHolder(View view, ArtistActionListener listener) {
        super(view);
        this.listener = listener;
        titleView = view.findViewById(R.id.id_title);
        menuButton = view.findViewById(R.id.id_menu);
        thumbnail = view.findViewById(R.id.id_thumbnail);
        subtitleView = view.findViewById(R.id.id_author);
        countView = view.findViewById(R.id.id_views_count_text);
        verifiedIcon = view.findViewById(R.id.id_verified_image);

        // The lambdas capture the constructor's listener, so each holder keeps the listener it was
        // created with.
        view.setOnClickListener(v-> onItemClicked(view,listener,v));

        menuButton.setOnClickListener(v -> onMenuClicked(view,listener,v));

        verifiedIcon.setOnClickListener(v -> onInfoClicked(listener,v));

    }

    private void onItemClicked(View itemView,ArtistActionListener listener, View view){
        // Below API 33 the row tap goes straight to the listener without checking notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(itemView.getContext()).areNotificationsEnabled()) {
                // show dialog to enable notification.
                showNotificationPermissionDialog(itemView.getContext());
            }else {
                // getAbsoluteAdapterPosition returns RecyclerView.NO_POSITION (-1) if the holder
                // is being removed, so the listener can receive -1.
                listener.onItemClick(audio,getAbsoluteAdapterPosition());
            }
        }else {
            listener.onItemClick(audio,getAbsoluteAdapterPosition());
        }
    }

    private void onMenuClicked(View itemView, ArtistActionListener listener, View v){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(!NotificationManagerCompat.from(itemView.getContext()).areNotificationsEnabled()) {
                // show dialog to enable notification.
                showNotificationPermissionDialog(itemView.getContext());
            }else {
                listener.onItemMenu(audio, getAbsoluteAdapterPosition());
            }
        }else {
            listener.onItemMenu(audio, getAbsoluteAdapterPosition());
        }
    }

    private void onInfoClicked(ArtistActionListener listener, View view){
        listener.onItemInfo(audio, getAbsoluteAdapterPosition());
    }

    /**
     * Opens the notification permission screen, then closes the dialog.
     */
    private void onPermissionDialogOk(DialogInterface dialog, int which) {
        Intent intent = new Intent(itemView.getContext(), NotificationPermissionScreen.class);
        itemView.getContext().startActivity(intent);
        dialog.dismiss();
    }


    /**
     * Text is English or Tamil depending on the ENGLISH_VIEW preference.
     */
    private void showNotificationPermissionDialog(Context context) {
        SharedPreferences prefs;
        boolean englishView;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the Tamil strings are used unless the preference was set.
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources()
                .getString(englishView ? R.string.are_you_sure : R.string.are_you_sure_tamil));
        builder.setMessage(
                context.getResources().getString(englishView ? R.string.notification_permission_disabled_message
                        : R.string.notification_permission_disabled_message_tamil));
        // Only a positive button exists; cancelling just closes the dialog, and the listener is
        // not called.
        builder.setCancelable(true);
        String ok_text = context.getResources().getString((englishView ? R.string.yes : R.string.yes_tamil));
        builder.setPositiveButton(ok_text, (dialogInterface, i) -> onPermissionDialogOk(dialogInterface,i));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills the row from the item: name as title, subtitle, count text as is, and the image URL
     * through the shared loader, which shows the default drawable for an empty URL.
     */
    public void bind(AudioArtist audio, ImageLoader imageLoader, DisplayImageOptions options, int position){
        this.audio = audio;
        titleView.setText(this.audio.getName());
        // Wraps the thumbnail with actual-size checking turned off for the loader.
        ImageViewAware imageViewAware = new ImageViewAware(thumbnail, false);
        imageLoader.displayImage(this.audio.getImage(), imageViewAware, options);
        subtitleView.setText(this.audio.getSubtitle());
        countView.setText(this.audio.getCount());
        verifiedIcon.setVisibility(View.VISIBLE);
     // A case-insensitive "Y" shows the icon; any other value, including "", hides it as
     // INVISIBLE, which keeps its space so rows stay aligned.
     if(this.audio.getShowTrackInfo().equalsIgnoreCase("Y")){
            verifiedIcon.setVisibility(View.VISIBLE);
        }else{
        verifiedIcon.setVisibility(View.INVISIBLE);
     }
    }

    /**
     * Each callback receives the bound item and its adapter position.
     */
    public interface ArtistActionListener {
        void onItemClick(AudioArtist audio, int position);
        void onItemMenu(AudioArtist audio, int position);
        void onItemInfo(AudioArtist audio, int position);
    }
}
