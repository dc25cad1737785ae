/*
 * Asks whether to turn on rasipalan alerts and records the answer so the intro sequence can move
 * past this step. onCreateView fills the shared popup layout with English or Tamil text and binds
 * close, later, decline and allow to this fragment. Each button moves the stored show count
 * forward through IntroPopupManager, clears keepShowing and finishes the host activity. onPause
 * then reports keepShowing to the listener set through setListener.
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

public class RasipalanNotifyFragment extends Fragment implements View.OnClickListener {
    private SharedPreferences prefs;
    private PopupResultCallback listener;
    private Activity activity;
    private boolean englishView;
    private IntroPopupManager popupManager;
    /**
     * True until a button ends the popup; onPause sends it unchanged when the user leaves by other
     * means.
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
                // Close adds 1 and later adds 5 to the show count, and neither writes an answer,
                // so the manager still treats this step as pending.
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
                SharedPreferences.Editor editor = prefs.edit();
                // Declining clears RASIPALAN_NOTIFY_POPUP, which makes the manager's
                // RASIPALAN_NOTIFY_POPUP-and-not-NOTIFY_RASIPALAN test false, so it moves on to
                // the next step.
                editor.putBoolean("NOTIFY_RASIPALAN", false);
                editor.putBoolean("RASIPALAN_NOTIFY_POPUP", false);
                editor.apply();
                popupManager.advanceShowCount(2);
                keepShowing = false;
                activity.finish();
                break;
            case R.id.allowBtn:
                SharedPreferences.Editor e = prefs.edit();
                // Setting NOTIFY_RASIPALAN true also fails that test, so either answer settles
                // this step; both add 2 to the show count.
                e.putBoolean("NOTIFY_RASIPALAN", true);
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
        // Chooses English or Tamil strings for the title, description and buttons.
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        // The manager is built per view and reads INTRO_POPUP_SHOW_COUNT now, so the counts added
        // by the buttons start from this value.
        popupManager = new IntroPopupManager(activity);

        // Initialize views from the inflated layout
        TextView titleView = rootView.findViewById(R.id.roundTv);
        ImageView imageView = rootView.findViewById(R.id.fragmentClose);
        TextView subtitleView = rootView.findViewById(R.id.roundSubTv);
        titleView.setText(getResources().getString(englishView ? R.string.notify_rasi : R.string.notify_rasi_tamil));
        subtitleView.setText(getResources().getString(englishView ? R.string.notify_rasi_desc : R.string.notify_rasi_desc_yamil));
        AppCompatButton laterButton = rootView.findViewById(R.id.laterBtn);
        AppCompatButton notNowButton = rootView.findViewById(R.id.notNowBtn);
        AppCompatButton allowButton = rootView.findViewById(R.id.allowBtn);

        // Set text for each button
        notNowButton.setText(getResources().getString(englishView ? R.string.decline : R.string.decline_tamil));
        allowButton.setText(getResources().getString(englishView ? R.string.allow : R.string.allow_tamil));
        laterButton.setText(getResources().getString(englishView ? R.string.later : R.string.later_tamil));

        // Set click listeners
        laterButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
        notNowButton.setOnClickListener(this);
        allowButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach; every click path calls finish() on it.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when no listener was set; otherwise it reports false after a button press and
        // true if the user left another way.
        if (listener != null) {
            listener.onResult(keepShowing);
        }
    }

    public void setListener(PopupResultCallback listener) {
        this.listener = listener;
    }
}
