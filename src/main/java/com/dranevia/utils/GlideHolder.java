package com.dranevia.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Holds static methods for accessing Glide and its request managers.
 */
public abstract class GlideHolder {

    /**
     * Returns the {@link CustomRequestManager} for the Activity.
     */
    @NonNull
    public static CustomRequestManager getRequestManagerForActivity(Activity activity) {
        // Each cast assumes Glide is set up to return CustomRequestManager. Any other request
        // manager type throws ClassCastException.
        return (CustomRequestManager) Glide.with(activity);
    }

    /**
     * Returns the {@link CustomRequestManager} for the given context.
     */
    @NonNull
    public static CustomRequestManager getRequestManagerForContext(Context context) {
        return (CustomRequestManager) Glide.with(context);
    }

    @NonNull
    public static CustomRequestManager getRequestManagerForFragmentActivity(FragmentActivity activity) {
        return (CustomRequestManager) Glide.with(activity);
    }

    /**
     * Returns the Glide instance for the given context.
     */
    @NonNull
    public static Glide getRequestManager(Context context) {
        // Returns the Glide singleton itself, not a request manager.
        return Glide.get(context);
    }

}
