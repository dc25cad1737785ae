/*
 * Asks whether to turn on the NOTIFY_CHANDRASAMAM alert and saves the answer in default
 * preferences. onCreateView fills the shared four-action popup layout with English or Tamil text
 * and binds every button to this fragment. Close, later, decline and allow each move the stored
 * show count forward through IntroPopupManager, clear keepShowing and finish the host activity.
 * onPause then passes keepShowing to the registered listener.
 */
package app.intro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;

import popup.PopupResultCallback;

public class NotifyChandrasamamFragment extends Fragment implements View.OnClickListener {
    private SharedPreferences prefs;
    private PopupResultCallback listener;
    private Activity activity;
    private IntroPopupManager popupManager;
    /**
     * Stays true until a button closes the popup, so a pause for any other reason reports that it
     * should still show.
     */
    private boolean keepShowing = true;

    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        activity = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragmentClose:
                // Dismissing without an answer adds 1 to the show count, later adds 5, and either
                // answer adds 2.
                popupManager.advanceShowCount(1);
                keepShowing = false;
                activity.finish();
                break;
            case R.id.laterBtn:
                popupManager.advanceShowCount(5);
                keepShowing = false;
                activity.finish();
                break;
            case R.id.notNowBtn:
                // Declining turns the alert off and also clears CHANDRASH_NOTIFY_POPUP, so both
                // flags read false afterwards.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("NOTIFY_CHANDRASAMAM", false);
                editor.putBoolean("CHANDRASH_NOTIFY_POPUP", false);
                editor.apply();
                popupManager.advanceShowCount(2);
                keepShowing = false;
                activity.finish();
                break;
            case R.id.allowBtn:
                SharedPreferences.Editor e = prefs.edit();
                // Allow sets only the alert flag; CHANDRASH_NOTIFY_POPUP keeps whatever value it
                // had.
                e.putBoolean("NOTIFY_CHANDRASAMAM", true);
                e.apply();
                popupManager.advanceShowCount(2);
                keepShowing = false;
                activity.finish();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.doantion_popup_xml, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Read once here; it picks English or Tamil for the title, description and all three
        // button labels.
        boolean englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        // Constructing the manager writes NOTIFY_CHANDRASAMAM false each time this view is
        // created, before the user answers.
        popupManager = new IntroPopupManager(activity);

        // Initialize views from the inflated layout
        TextView titleView = rootView.findViewById(R.id.roundTv);
        TextView subtitleView = rootView.findViewById(R.id.roundSubTv);
        ImageView imageView = rootView.findViewById(R.id.fragmentClose);
        AppCompatButton laterButton = rootView.findViewById(R.id.laterBtn);
        AppCompatButton notNowButton = rootView.findViewById(R.id.notNowBtn);
        AppCompatButton allowButton = rootView.findViewById(R.id.allowBtn);

        // Set text for each view
        titleView.setText(getResources().getString(englishView ? R.string.notify_chandrasamam_day : R.string.notify_chandra_tamil_day));
        subtitleView.setText(getResources().getString(englishView ? R.string.notify_chandrasamam_day_desc : R.string.notify_chandra_tamil_day_desc));
        notNowButton.setText(getResources().getString(englishView ? R.string.decline : R.string.decline_tamil));
        allowButton.setText(getResources().getString(englishView ? R.string.allow : R.string.allow_tamil));
        laterButton.setText(getResources().getString(englishView ? R.string.later : R.string.later_tamil));

        // Set click listeners
        imageView.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        notNowButton.setOnClickListener(this);
        allowButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, so the click handlers depend on the fragment still being attached.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            // Runs only if setListener was called before the pause; it passes false after any
            // button and true otherwise.
            listener.onResult(keepShowing);
        }
    }

    public void setListener(PopupResultCallback listener) {
        this.listener = listener;
    }
}
