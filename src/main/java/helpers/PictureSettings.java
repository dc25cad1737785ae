package helpers;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * How pushed notifications show their picture: 1 = the big picture, any other value = none.
 */
public final class PictureSettings {
    private PictureSettings() {
    }

    public static int getPictureOption(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PICTURE_OPTION", 1);
    }
}
