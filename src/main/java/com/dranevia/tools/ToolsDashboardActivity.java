/*
 * Hosts the tool list and every individual tool as fragments added into one container, each under
 * a tag and on the back stack. onCreate picks the first screen from the isTorch extra, reads the
 * subscription flags and, for non-subscribers with ad configuration, splits the TOOLS setting on
 * dashes into adPages and starts banner and interstitial ads. onToolSelected maps a tool code to
 * its fragment, using the code as tag, and asks for the camera first for the mirror. onBackPressed
 * pops tools until one entry remains and then finishes, while the pause, resume, back and destroy
 * callbacks pass camera control to any fragment tagged MIRROR.
 */
package com.dranevia.tools;

import app.dallalio.AgeCalculatorFragment;

import interest.ui.CalculatorFragment;
import interest.ui.SummaryFragment;

import app.torch.TorchFragment;

import app.converter.CategoryFragment;

import app.timezones.TimeZoneListFragment;
import app.timezones.ZoneClockFragment;

import app.gst.GstCalculatorFragment;

import app.growth.GrowthFragment;

import cashcount.DenominationCounterFragment;

import mirror.MirrorFragment;
import stopwatch.StopwatchFragment;
import compass.CompassFragment;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.bmi.BmiFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ToolsDashboardActivity extends AppCompatActivity implements ToolsNavigator {
    private AdsDisplay adsDisplay;
    /**
     * currentTool keeps the code of the last selected tool; it serves as the fragment tag and is
     * read again when the camera permission result arrives.
     */
    String defaultTool = "brightness", currentTool;
    private Fragment currentFragment;
    View adsContainer;
    private boolean isSubscribed;
    /**
     * adPages stays null for subscribers or when no ad pages are configured; index 2 is compared
     * with slotThree and the whole array goes to AdsDisplay.
     */
    String[] adPages = null;
    /**
     * cameraRequestCode ties the permission request in onToolSelected to the check in
     * onRequestPermissionsResult.
     */
    int cameraRequestCode = 2, slotThree = 3, slotFour = 4;
    AnalyticsTracker analytics;

    /**
     * hide keyboard event
     * */
    public void hideKeyboard(){
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if(this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Adds the fragment under the given tag unless one with that tag is still present.
     * */
    public void showFragment(Fragment fragment, String fTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        currentFragment = fragmentManager.findFragmentByTag(fTag);
        if(currentFragment != null){
            fragmentManager.beginTransaction().remove(currentFragment);
            currentFragment = fragmentManager.findFragmentByTag(fTag);
        }
        if(currentFragment == null) {
            // The fragment is added on top rather than replacing, so earlier screens stay
            // underneath, and the back stack name equals the tag, making each opened tool one
            // entry for onBackPressed to pop.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, fragment, fTag);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack(fTag);
            transaction.commit();
        }
    }
    public void finishSection(View view) {
        // Back runs first; the keyboard is then hidden from whichever view holds focus afterwards.
        onBackPressed();
        hideKeyboard();
    }

    @Override
    public void onToolSelected(ToolItem toolItem) {
        // Stored before any branching so the camera permission callback can reuse the same code as
        // the tag.
        currentTool = toolItem.getCode();
        if(!isSubscribed && adPages != null) {
            try {
                // For example the setting "1-0-3" splits into three parts and "3" matches
                // slotThree, so a module interstitial is loaded; fewer than three parts or a
                // non-numeric value throws and is only printed.
                if(!adPages[2].isEmpty() && Integer.parseInt(adPages[2]) == slotThree)
                    new BaseActivity(){}.LoadModuleInterstitialAd();
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if(toolItem.getCode()!= null && !toolItem.getCode().isEmpty()) {
            // Every non-empty code is logged, including codes the switch below does not handle,
            // which then open nothing.
            analytics.logCustomEvent("TOOLS", "tools_action", toolItem.getCode() , 0);
            switch(toolItem.getCode()) {
                case "MIRROR" :
                    // Without camera access the fragment is not shown here;
                    // onRequestPermissionsResult shows it once the user grants the request.
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                    }else
                        showFragment(new MirrorFragment(), this.currentTool);
                    break;
                case "STOPWATCH" :
                    showFragment(new StopwatchFragment(), this.currentTool);
                    break;
                case "TORCH" :
                    showFragment(new TorchFragment(), this.currentTool);
                    break;
                case "EMICALCULATOR" :
                    showFragment(new CalculatorFragment(), this.currentTool);
                    break;
                case "WORLDCLOCK" :
                    showFragment(new ZoneClockFragment(), this.currentTool);
                    break;
                case "UNITCONVERTER" :
                    showFragment(new CategoryFragment(), this.currentTool);
                    break;
                case "COMPASS" :
                    showFragment(new CompassFragment(), this.currentTool);
                    break;
                case "CURRENCYDENOMINATION" :
                    showFragment(new DenominationCounterFragment(), this.currentTool);
                    break;
                case "WORDCONVERTER" :
                    // Fully qualified because the simple name CalculatorFragment is already taken
                    // by the EMI calculator import.
                    showFragment(new app.calculator.CalculatorFragment(), this.currentTool);
                    break;
                case "AGECALCULATOR" :
                    showFragment(new AgeCalculatorFragment(), this.currentTool);
                    break;
                case "BMICALCULATOR" :
                    showFragment(new BmiFragment(), this.currentTool);
                    break;
                case "KIDSHEIGHTWEIGHT" :
                    showFragment(new GrowthFragment(), this.currentTool);
                    break;
                case "GSTCALCULATOR" :
                    showFragment(new GstCalculatorFragment(), this.currentTool);
                    break;
            }
        }
    }

    @Override
    public void openZoneSelector() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        currentFragment = fragmentManager.findFragmentByTag("select_zones");
        if(currentFragment != null){
            fragmentManager.beginTransaction().remove(currentFragment);
            currentFragment = fragmentManager.findFragmentByTag("select_zones");
        }
        if(currentFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            currentFragment = new TimeZoneListFragment();
            transaction.add(R.id.container, currentFragment, "select_zones");
            transaction.addToBackStack("select_zones");
            transaction.commit();
        }
    }

    @Override
    public void openEmiChart(ArrayList dataList) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        currentFragment = fragmentManager.findFragmentByTag("emi_chart");
        if(currentFragment != null){
            fragmentManager.beginTransaction().remove(currentFragment);
            currentFragment = fragmentManager.findFragmentByTag("emi_chart");
        }
        if(currentFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            currentFragment = new SummaryFragment();

            Bundle bundle = new Bundle();
            // The list travels as a Serializable under "key", so its elements must be serializable
            // too when the arguments are saved.
            bundle.putSerializable("key", dataList);
            currentFragment.setArguments(bundle);

            transaction.add(R.id.container, currentFragment, "emi_chart");
            transaction.addToBackStack("emi_chart");
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A WORLDCLOCK fragment is told to refresh its zones on every back press while it is in
        // the manager, whichever fragment is being popped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("WORLDCLOCK");
        if(fragment instanceof ZoneClockFragment)
            ((ZoneClockFragment)fragment).refreshZoneList();

        // The camera is stopped whenever a mirror fragment exists, not only when the mirror is the
        // top entry.
        Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("MIRROR");
        if(fragment1 instanceof MirrorFragment)
            ((MirrorFragment)fragment1).stopCamera();

        // The bottom entry is never popped: with the list and one tool there are 2 entries and the
        // tool is popped; with only the list left, or nothing added at all, the activity finishes
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }else{
            // Non-subscribers get the exit interstitial and banner handling before the activity
            // closes.
            if(!isSubscribed){
                adsDisplay.loadInterstitialAltIfEnabled(adPages);
                adsDisplay.hideBannerIfFlagged(adPages);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tools_dashboard);
        analytics = new AnalyticsTracker(this);

        String isTorch = getIntent().getStringExtra("isTorch");
        if(isTorch != null && !isTorch.isEmpty()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            currentFragment = fragmentManager.findFragmentByTag("tool_list");
            if (currentFragment != null) {
                fragmentManager.beginTransaction().remove(currentFragment);
                currentFragment = fragmentManager.findFragmentByTag("tool_list");
            }
            // "N", in any case, opens the tool list; any other non-empty value opens the torch,
            // and a null or empty extra adds nothing.
            if(isTorch.equalsIgnoreCase("N")) {
                if (currentFragment == null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    currentFragment = new ToolListFragment();
                    transaction.add(R.id.container, currentFragment, "tool_list");
                    transaction.addToBackStack("tool_list");
                    transaction.commit();
                }
            }else{
                if (currentFragment == null) {
                    // currentTool is still null here, so the torch is added with a null tag and a
                    // null back stack name, and no tag lookup finds it.
                    showFragment(new TorchFragment(), this.currentTool);
                }
            }
        }

        // Subscription flags live in this separate prefs file, not the default preferences; either
        // a yearly subscription or a donation counts as subscribed.
        SharedPreferences prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
        isSubscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION",false);
        if(!isSubscribed)
            isSubscribed = prefs.getBoolean("IS_DONATED",false);

        ArrayList<HashMap<String,String>> explicitPages = CalendarApp.getExplicitFSAdsPages();
        adsContainer = findViewById(R.id.adsWrapper);
        adsDisplay = new AdsDisplay(this);
        if(!isSubscribed && explicitPages != null) {
            // Uses only the first map's TOOLS entry, split on dashes into the slots that
            // AdsDisplay and onToolSelected read.
            adPages = explicitPages.get(0).get("TOOLS").split("-");
            adsDisplay.showBannerIfEnabled(adsContainer,adPages);
            adsDisplay.loadInterstitialIfEnabled(adPages);
        }else{
            // Subscribers, and users without ad configuration, get the ad area removed from the
            // layout.
            adsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The mirror is found by its MIRROR tag, the same code onToolSelected uses as its tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MIRROR");
        if(fragment instanceof MirrorFragment)
            ((MirrorFragment)fragment).stopCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MIRROR");
        // The mirror fragment is told to pause its camera here and to resume it in onResume,
        // following the activity's lifecycle.
        if(fragment instanceof MirrorFragment)
            ((MirrorFragment)fragment).pauseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode) {
            // An empty result array, as when the request is interrupted, does nothing; a denial
            // shows a short toast and leaves the current screen in place.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try{
                        // currentTool is "MIRROR" here, so the tag matches the lookups in the
                        // lifecycle callbacks.
                        showFragment(new MirrorFragment(), this.currentTool);
                    }catch(Exception ex){ ex.printStackTrace(); }
                } else
                    Toast.makeText(this, "Need Camera Permission to Open", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MIRROR");
        if(fragment instanceof MirrorFragment)
            ((MirrorFragment)fragment).resumeCamera();
    }
}
