/*
 * Fills one list row from an AudioItem and turns three taps into AudioClickListener calls: the row
 * asks to play, favoriteButton reports a tap and downloadButton asks for info. On Android 13 and
 * later, the play and info taps first check whether the app's notifications are enabled. If they
 * are not, a dialog offers to open NotificationPermissionScreen and the listener is not called.
 * bind must run before any tap, because the click handlers read the item it stores.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.NotificationPermissionScreen;
import com.dranevia.tamilcalendar.R;

class AudioViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView thumbnailView;
    private final TextView durationView;
    private final ImageView favoriteButton;
    private final LinearLayout badgeLayout;
    private final TextView badgeText;
    private final ImageView downloadButton;

    AudioClickListener listener;
    /**
     * Set by bind and read by every click handler, so a recycled holder reports whichever item it
     * was last bound to.
     */
    AudioItem item;

    public AudioViewHolder(View itemView, AudioClickListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(R.id.subtitle);
        thumbnailView = itemView.findViewById(R.id.thumbnail);
        durationView = itemView.findViewById(R.id.duration);
        favoriteButton = itemView.findViewById(R.id.favoriteButton);
        badgeLayout = itemView.findViewById(R.id.badgeLayout);
        badgeText = itemView.findViewById(R.id.badgeText);
        downloadButton = itemView.findViewById(R.id.downloadButton);

        itemView.setOnClickListener(v -> onRowClick(itemView, listener, v));
        favoriteButton.setOnClickListener(v -> onThumbnailClick(listener, v));
        downloadButton.setOnClickListener(v -> onInfoClick(itemView, listener, v));
    }

    private void onRowClick(View itemView, AudioClickListener listener, View v) {
        // TIRAMISU is API level 33. The adapter position can be -1 when the row is not bound to a
        // position, and it is passed on unchecked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(itemView.getContext());
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                showNotificationPermissionDialog(itemView.getContext());
            } else {
                listener.onPlayRequested(item, getAbsoluteAdapterPosition());
            }
        } else {
            listener.onPlayRequested(item, getAbsoluteAdapterPosition());
        }
    }

    /**
     * No notification check here, unlike the play and info taps.
     */
    private void onThumbnailClick(AudioClickListener listener, View v) {
        int position = getAbsoluteAdapterPosition();
        listener.onItemTapped(item, position);
    }

    private void onInfoClick(View itemView, AudioClickListener listener, View v) {
        // The position is read before the notification check, but the listener is called only if
        // notifications are enabled.
        int position = getAbsoluteAdapterPosition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(itemView.getContext());
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                showNotificationPermissionDialog(itemView.getContext());
            } else {
                listener.onInfoRequested(item, position);
            }
        } else {
            listener.onInfoRequested(item, position);
        }
    }

    /**
     * Starts the permission screen from the row's context, then closes the dialog; the button
     * index is ignored.
     */
    private void onPermissionConfirmed(DialogInterface dialogInterface, int which) {
        //Open the notification permission screen
        Intent intent = new Intent(itemView.getContext(), NotificationPermissionScreen.class);
        itemView.getContext().startActivity(intent);
        dialogInterface.dismiss();
    }

    /**
     * The language comes from ENGLISH_VIEW in default preferences. The dialog is cancelable and
     * has only a positive button, so dismissing it does nothing further.
     */
    private void showNotificationPermissionDialog(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getResources().getString((englishView ? R.string.notification_permission_heading_en : R.string.notification_permission_heading_ta)));
        dialogBuilder.setMessage(context.getResources().getString((englishView ? R.string.notification_permission_info_l1_en : R.string.notification_permission_info_l1_ta)));
        dialogBuilder.setCancelable(true);
        String yes = context.getResources().getString((englishView ? R.string.yes_en : R.string.yes_ta));
        dialogBuilder.setPositiveButton(yes, (dialog, id) -> onPermissionConfirmed(dialog, id));
        AlertDialog alert = dialogBuilder.create();
        alert.show();


    }

    /**
     * tabCode carries the adapter's audio type, the same for every row of one adapter. For
     * "speeches" the fields shift: titleView shows the subtitle, durationView the title and
     * subtitleView the duration, and the last two are hidden when empty. Otherwise subtitleView
     * keeps whatever the layout or the last binding set.
     */
    public void bind(AudioItem audioItem, ImageLoader imageLoader, DisplayImageOptions imageOptions, String tabCode){
        this.item = audioItem;
        if(tabCode.equalsIgnoreCase("speeches")){
            titleView.setText(item.getSubtitle());
            durationView.setText(item.getTitle());
            subtitleView.setText(item.getDuration());
            durationView.setVisibility(item.getTitle().isEmpty()?View.GONE:View.VISIBLE);
            subtitleView.setVisibility(item.getDuration().isEmpty()?View.GONE:View.VISIBLE);
        }else{
            titleView.setText(item.getTitle());
            durationView.setText(item.getDuration());
        }

        // Only "Y", ignoring case, shows the button; otherwise it is INVISIBLE, so it still takes
        // its space in the row.
        if(item.getVisibleFlag().equalsIgnoreCase("Y")){
            favoriteButton.setVisibility(View.VISIBLE);
        }else{
            favoriteButton.setVisibility(View.INVISIBLE);
        }

       // "0" hides the badge but keeps its space; any other value, such as "3", is shown as the
       // badge text.
       if(item.getBadge().equalsIgnoreCase("0")){
           badgeLayout.setVisibility(View.INVISIBLE);
       }else{
           badgeText.setText(item.getBadge());
           badgeLayout.setVisibility(View.VISIBLE);
       }
        ImageViewAware imageViewAware = new ImageViewAware(thumbnailView, false);
        // The image loader fetches the thumbnail asynchronously with the adapter's options,
        // showing their placeholder while loading or on failure.
        imageLoader.displayImage(item.getThumbnailUrl(), imageViewAware, imageOptions);

    }

    /**
     * Each method receives the bound item and its adapter position, which may be -1.
     */
    public interface AudioClickListener {
        void onPlayRequested(AudioItem audio, int position);

        void onItemTapped(AudioItem audio, int position);

        void onInfoRequested(AudioItem audio, int position);

    }
}
