/*
 * Shows one intro question fragment in a transparent, full-screen activity, chosen by the "Type"
 * string extra, and finishes at once when that extra is missing. Each fragment reports a boolean
 * through its listener into the field changed. On Back or on pause, saveIfChanged calls
 * advanceShowCount(1) when a result set changed, and saved stops onPause from doing this a second
 * time. Leaving the activity in any way finishes it.
 */
package com.dranevia.tamilcalendar.details;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;

import app.intro.NotifyChandrasamamFragment;
import app.intro.IntroPopupManager;
import app.intro.SoundNotifyFragment;
import app.intro.RasipalanNotifyFragment;
import app.intro.AgeSelectionFragment;
import app.intro.GenderSelectionFragment;
import app.intro.ProfessionFragment;
import app.intro.RasiFragment;
import app.intro.StarFragment;

public class IntroPopupActivity extends AppCompatActivity {

    /**
     * changed holds the last result reported by the shown fragment; saved becomes true only once
     * saveIfChanged has recorded a change.
     */
    private boolean saved, changed;
    /**
     * Every result handler overwrites changed, so a later false result cancels an earlier true
     * one.
     */
    private void onStarResult(boolean flag) {changed=flag;}

    private void onRasiResult(boolean flag) {changed=flag;}

    private void onProfessionResult(boolean flag) {changed=flag;}

    private void onGenderResult(boolean flag)
    {changed=flag;}

    private void onAgeResult(boolean flag)
    {changed=flag;}

    private void onRasiNotifyResult(boolean flag)
    {changed=flag;}

    private void onNotifySoundResult(boolean flag)
    {changed=flag;}

    private void onChandraNotifyResult(boolean flag)
    {changed=flag;}

    /**
     * Each show method adds its fragment to popupFrame on the back stack and then attaches a
     * listener that passes the fragment's boolean result to its matching handler.
     */
    public void showChandraNotifyPopup()
    {
        final NotifyChandrasamamFragment notifyChandrasamamFragment = new NotifyChandrasamamFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.popupFrame, notifyChandrasamamFragment).addToBackStack(null).commit();
        notifyChandrasamamFragment.setListener((flag) -> {
            onChandraNotifyResult(flag);
        });
    }
    public void showNotifySoundPopup()
    {
        final SoundNotifyFragment soundNotifyFragment = new SoundNotifyFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.popupFrame, soundNotifyFragment).addToBackStack(null).commit();
        soundNotifyFragment.setListener((res) -> {
            onNotifySoundResult(res);
        });
    }
    public void showRasiNotifyPopup()
    {
        final RasipalanNotifyFragment livePopup = new RasipalanNotifyFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.popupFrame, livePopup).addToBackStack(null).commit();
        livePopup.setListener((res) -> {
            onRasiNotifyResult(res);
        });
    }
    public void showAgePopup()
    {
        final AgeSelectionFragment agePopup = new AgeSelectionFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.popupFrame, agePopup).addToBackStack(null).commit();
        agePopup.setListener((res) -> {
            onAgeResult(res);
        });
    }
    public void showGenderPopup()
    {
        final GenderSelectionFragment profilePopup = new GenderSelectionFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.popupFrame, profilePopup).addToBackStack(null).commit();
        profilePopup.setListener((res) -> {
            onGenderResult(res);
        });
    }
    public void showProfessionPopup()
    {
        final ProfessionFragment profilePopup = new ProfessionFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.popupFrame, profilePopup).addToBackStack(null).commit();
        profilePopup.setListener((res) -> {
            onProfessionResult(res);
        });
    }
    public void showRasiPopup()
    {
        final RasiFragment rasiPopup = new RasiFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.popupFrame, rasiPopup).addToBackStack(null).commit();
        rasiPopup.setListener((res) -> {
            onRasiResult(res);
        });
    }
    public void showStarPopup()
    {
        final StarFragment starPopup = new StarFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.popupFrame, starPopup).addToBackStack(null).commit();
        starPopup.setListener((res) -> {
            onStarResult(res);
        });
    }
    /**
     * Does nothing unless a fragment reported true; otherwise it advances the intro show count by
     * one and marks the activity as saved.
     */
    public void saveIfChanged()
    {
        if(changed) {
            IntroPopupManager introPopupManager = new IntroPopupManager(IntroPopupActivity.this);
            introPopupManager.advanceShowCount(1);
            saved = true;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_intro_popup);

        // Touches outside the window do not finish the activity, so it closes only through Back,
        // pause or finish().
        setFinishOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        String type = getIntent().getStringExtra("Type");
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
        });

        // On recreation the fragment manager restores the fragments already on the back stack, so
        // returning here avoids adding a duplicate popup.
        if (findViewById(R.id.popupFrame) != null) {
            if (savedInstanceState != null) {
                return;
            }
        }

        // A non-null Type that matches none of the names shows nothing and leaves the activity
        // open; the comparison ignores case.
        if(type!=null)
        {
            if (type.equalsIgnoreCase("NotifySound")) {

                //Notification Sound
                showNotifySoundPopup();

            } else if (type.equalsIgnoreCase("RasiNotify")) {

                //Daily Rasipalan -Notify popup
                showRasiNotifyPopup();

            } else if (type.equalsIgnoreCase("ChandraNotify")) {

                //Chandra notify popup
                showChandraNotifyPopup();

            } else if (type.equalsIgnoreCase("Rasi")) {

                //RASI
                showRasiPopup();

            } else if (type.equalsIgnoreCase("Star")) {
                showStarPopup();

            } else if (type.equalsIgnoreCase("Gender")) {

                showGenderPopup();

            } else if (type.equalsIgnoreCase("Age")) {

                showAgePopup();

            } else if (type.equalsIgnoreCase("Profession")) {

                showProfessionPopup();

            }
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back saves any change and finishes before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            saveIfChanged();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the activity, for example by pressing Home, also saves and finishes it. The
        // saved check stops a change from being counted again here after Back has already recorded
        // it.
        if(!saved) {
            saveIfChanged();
            finish();
        }
    }
}
