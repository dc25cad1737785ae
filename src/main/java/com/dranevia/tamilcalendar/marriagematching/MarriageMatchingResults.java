/*
 * Shows the result of matching a bride's star with a groom's star. It reads the two names, the two
 * 1-based star positions and a result type code from the launching Intent, and labels each star
 * from a 36-entry list. It then fills the result area according to the type code. For type M it
 * loads ten flags from AppDataStore.getMarriageMatch, sets one image per flag and draws a row of
 * green and red dots with an n/10 score. A banner is shown unless a stored subscription or
 * donation flag is set, and both exit paths hide that banner before finishing with RESULT_OK.
 */
package com.dranevia.tamilcalendar.marriagematching;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * All setup happens in onCreate; the fields keep what the exit handlers and the score row need
 * afterwards.
 */
public class MarriageMatchingResults extends Activity {

    /**
     * True when either YEARLY_SUBSCRIPTION or IS_DONATED is set in the app preferences; it decides
     * both whether the banner is shown and whether it is hidden on exit.
     */
    boolean isPremium;
    boolean isEnglish;
    /**
     * Number of the ten flags that are non-zero; only the type M branch increments it, so it stays
     * 0 for every other type.
     */
    int matchCount = 0;
    /**
     * The type M branch declares a local AppDataStore that is also named helper, so inside that
     * branch the name refers to the database helper, not this tracker.
     */
    AnalyticsTracker helper;
    AdsDisplay adsDisplay;
    View adContainer;
    /**
     * Slot names split from the MMA entry of the ads list; stays null when the user is premium or
     * no ads list is available.
     */
    String[] adSlots = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so it takes effect before the layout is inflated.
        new com.dranevia.utils.FontScaleHelper(this).applyFontScale(getResources().getConfiguration());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // ENGLISH_VIEW selects the English layout, labels and texts; the default of false selects
        // Tamil.
        isEnglish = preferences.getBoolean("ENGLISH_VIEW", false);

        if (!isEnglish)
            setContentView(R.layout.marriage_matching_result);
        else
            setContentView(R.layout.marriage_matching_resulten);
        // Tapping the image with id backbutton opens a promotion rather than closing the screen;
        // closing goes through finishActivity or onBackPressed.
        ImageView imageview = this.findViewById(R.id.backbutton);
        imageview.setOnClickListener(v -> {
            openPromotion(v);
        });

        helper = new AnalyticsTracker(this);

        SharedPreferences subPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
        isPremium = subPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        // Either flag alone makes the user premium; IS_DONATED is only read when the subscription
        // flag is false.
        if (!isPremium) isPremium = subPrefs.getBoolean("IS_DONATED", false);

        List<String> aList = new ArrayList<String>();

        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String,String>> list=(ArrayList<HashMap<String, String>>) CalendarApp.getExplicitFSAdsPages();
        adContainer = findViewById(R.id.adsControl);
        adsDisplay = new AdsDisplay(this);

        if(!isPremium) {
            if (list != null) {
                // Only the first map is read, and its MMA value is split on '-'. For example,
                // "a-b" yields the two slots a and b, which are passed to the banner.
                HashMap<String, String> adsVal = list.get(0);
                String key = "MMA";
                String activities = adsVal.get(key);
                adSlots = activities.split("-");
                adsDisplay.showBannerIfEnabled(adContainer, adSlots);
            } else {
                // A missing ads list hides the container, which is the same result premium users
                // get.
                adContainer.setVisibility(View.GONE);
            }
        }
        else {
            adContainer.setVisibility(View.GONE);
        }


        // Labels indexed by star position (1-based)
        if (!isEnglish)
        {



            // Entry order follows star position, so position 1 is index 0 and position 36 is index
            // 35. Each rasi label repeats for the stars or star parts it covers.
            aList.add(getString(R.string.rasi_mesham_ta) + " - "+ getString(R.string.star_aswini_ta));
            aList.add(getString(R.string.rasi_mesham_ta) + " - "+ getString(R.string.star_bharani_ta));
            aList.add(getString(R.string.rasi_mesham_ta) + " - "+ getString(R.string.star_karthigai_p1_ta));
            aList.add(getString(R.string.rasi_rishabam_ta) + " - "+ getString(R.string.star_karthigai_p234_ta));
            aList.add(getString(R.string.rasi_rishabam_ta) + " - "+ getString(R.string.star_rohini_ta));
            aList.add(getString(R.string.rasi_rishabam_ta) + " - "+ getString(R.string.star_mirugasirisham_p12_ta));
            aList.add(getString(R.string.rasi_mithunam_ta) + " - "+ getString(R.string.star_mirugasirisham_p34_ta));
            aList.add(getString(R.string.rasi_mithunam_ta) + " - "+ getString(R.string.star_thiruvathirai_ta));
            aList.add(getString(R.string.rasi_mithunam_ta) + " - "+ getString(R.string.star_punarpoosam_p123_ta));
            aList.add(getString(R.string.rasi_kadagam_ta) + " - "+ getString(R.string.star_punarpoosam_p4_ta));
            aList.add(getString(R.string.rasi_kadagam_ta) + " - "+ getString(R.string.star_poosam_ta));
            aList.add(getString(R.string.rasi_kadagam_ta) + " - "+ getString(R.string.star_ayilyam_ta));
            aList.add(getString(R.string.rasi_simmam_ta) + " - "+ getString(R.string.star_magam_ta));
            aList.add(getString(R.string.rasi_simmam_ta) + " - "+ getString(R.string.star_pooram_ta));
            aList.add(getString(R.string.rasi_simmam_ta) + " - "+ getString(R.string.star_uthiram_p1_ta));
            aList.add(getString(R.string.rasi_kanni_ta) + " - "+ getString(R.string.star_uthiram_p234_ta));
            aList.add(getString(R.string.rasi_kanni_ta) + " - "+ getString(R.string.star_hastham_ta));
            aList.add(getString(R.string.rasi_kanni_ta) + " - "+ getString(R.string.star_chithirai_p12_ta));
            aList.add(getString(R.string.rasi_thulam_ta) + " - "+ getString(R.string.star_chithirai_p34_ta));
            aList.add(getString(R.string.rasi_thulam_ta) + " - "+ getString(R.string.star_swathi_ta));
            aList.add(getString(R.string.rasi_thulam_ta) + " - "+ getString(R.string.star_visakam_p123_ta));
            aList.add(getString(R.string.rasi_viruchigam_ta) + " - "+ getString(R.string.star_visakam_p4_ta));
            aList.add(getString(R.string.rasi_viruchigam_ta) + " - "+ getString(R.string.star_anusham_ta));
            aList.add(getString(R.string.rasi_viruchigam_ta) + " - "+ getString(R.string.star_kettai_ta));
            aList.add(getString(R.string.rasi_dhanusu_ta) + " - "+ getString(R.string.star_moolam_ta));
            aList.add(getString(R.string.rasi_dhanusu_ta) + " - "+ getString(R.string.star_pooradam_ta));
            aList.add(getString(R.string.rasi_dhanusu_ta) + " - "+ getString(R.string.star_uthiradam_p1_ta));
            aList.add(getString(R.string.rasi_magaram_ta) + " - "+ getString(R.string.star_uthiradam_p234_ta));
            aList.add(getString(R.string.rasi_magaram_ta) + " - "+ getString(R.string.star_thiruvonam_ta));
            aList.add(getString(R.string.rasi_magaram_ta) + " - "+ getString(R.string.star_avittam_p12_ta));
            aList.add(getString(R.string.rasi_kumbam_ta) + " - "+ getString(R.string.star_avittam_p34_ta));
            aList.add(getString(R.string.rasi_kumbam_ta) + " - "+ getString(R.string.star_sathayam_ta));
            aList.add(getString(R.string.rasi_kumbam_ta) + " - "+ getString(R.string.star_poorattathi_p123_ta));
            aList.add(getString(R.string.rasi_meenam_ta) + " - "+ getString(R.string.star_poorattathi_p4_ta));
            aList.add(getString(R.string.rasi_meenam_ta) + " - "+ getString(R.string.star_uthirattathi_ta));
            aList.add(getString(R.string.rasi_meenam_ta) + " - "+ getString(R.string.star_revathi_ta));


        }
        else
        {

            // This list must keep the same order and the same 36 entries as the Tamil list,
            // because both are addressed by the same positions.
            aList.add(getString(R.string.rasi_mesham_en) + " - "+ getString(R.string.star_aswini_en));
            aList.add(getString(R.string.rasi_mesham_en) + " - "+ getString(R.string.star_bharani_en));
            aList.add(getString(R.string.rasi_mesham_en) + " - "+ getString(R.string.star_karthigai_p1_en));
            aList.add(getString(R.string.rasi_rishabam_en) + " - "+ getString(R.string.star_karthigai_p234_en));
            aList.add(getString(R.string.rasi_rishabam_en) + " - "+ getString(R.string.star_rohini_en));
            aList.add(getString(R.string.rasi_rishabam_en) + " - "+ getString(R.string.star_mirugasirisham_p12_en));
            aList.add(getString(R.string.rasi_mithunam_en) + " - "+ getString(R.string.star_mirugasirisham_p34_en));
            aList.add(getString(R.string.rasi_mithunam_en) + " - "+ getString(R.string.star_thiruvathirai_en));
            aList.add(getString(R.string.rasi_mithunam_en) + " - "+ getString(R.string.star_punarpoosam_p123_en));
            aList.add(getString(R.string.rasi_kadagam_en) + " - "+ getString(R.string.star_punarpoosam_p4_en));
            aList.add(getString(R.string.rasi_kadagam_en) + " - "+ getString(R.string.star_poosam_en));
            aList.add(getString(R.string.rasi_kadagam_en) + " - "+ getString(R.string.star_ayilyam_en));
            aList.add(getString(R.string.rasi_simmam_en) + " - "+ getString(R.string.star_magam_en));
            aList.add(getString(R.string.rasi_simmam_en) + " - "+ getString(R.string.star_pooram_en));
            aList.add(getString(R.string.rasi_simmam_en) + " - "+ getString(R.string.star_uthiram_p1_en));
            aList.add(getString(R.string.rasi_kanni_en) + " - "+ getString(R.string.star_uthiram_p234_en));
            aList.add(getString(R.string.rasi_kanni_en) + " - "+ getString(R.string.star_hastham_en));
            aList.add(getString(R.string.rasi_kanni_en) + " - "+ getString(R.string.star_chithirai_p12_en));
            aList.add(getString(R.string.rasi_thulam_en) + " - "+ getString(R.string.star_chithirai_p34_en));
            aList.add(getString(R.string.rasi_thulam_en) + " - "+ getString(R.string.star_swathi_en));
            aList.add(getString(R.string.rasi_thulam_en) + " - "+ getString(R.string.star_visakam_p123_en));
            aList.add(getString(R.string.rasi_viruchigam_en) + " - "+ getString(R.string.star_visakam_p4_en));
            aList.add(getString(R.string.rasi_viruchigam_en) + " - "+ getString(R.string.star_anusham_en));
            aList.add(getString(R.string.rasi_viruchigam_en) + " - "+ getString(R.string.star_kettai_en));
            aList.add(getString(R.string.rasi_dhanusu_en) + " - "+ getString(R.string.star_moolam_en));
            aList.add(getString(R.string.rasi_dhanusu_en) + " - "+ getString(R.string.star_pooradam_en));
            aList.add(getString(R.string.rasi_dhanusu_en) + " - "+ getString(R.string.star_uthiradam_p1_en));
            aList.add(getString(R.string.rasi_magaram_en) + " - "+ getString(R.string.star_uthiradam_p234_en));
            aList.add(getString(R.string.rasi_magaram_en) + " - "+ getString(R.string.star_thiruvonam_en));
            aList.add(getString(R.string.rasi_magaram_en) + " - "+ getString(R.string.star_avittam_p12_en));
            aList.add(getString(R.string.rasi_kumbam_en) + " - "+ getString(R.string.star_avittam_p34_en));
            aList.add(getString(R.string.rasi_kumbam_en) + " - "+ getString(R.string.star_sathayam_en));
            aList.add(getString(R.string.rasi_kumbam_en) + " - "+ getString(R.string.star_poorattathi_p123_en));
            aList.add(getString(R.string.rasi_meenam_en) + " - "+ getString(R.string.star_poorattathi_p4_en));
            aList.add(getString(R.string.rasi_meenam_en) + " - "+ getString(R.string.star_uthirattathi_en));
            aList.add(getString(R.string.rasi_meenam_en) + " - "+ getString(R.string.star_revathi_en));

        }

        Intent intent = getIntent();
        // Positions arrive as strings and are parsed below. They must be numeric and between 1 and
        // 36, or parseInt or get throws.
        String malPos = intent.getStringExtra("MalePosition");
        String femalPos = intent.getStringExtra("FemalePosition");
        String femalName = intent.getStringExtra("FemaleName");
        String malename = intent.getStringExtra("MaleName");
        // Expected to be one of P, S, R or M, compared ignoring case. Any other code leaves the
        // description and the result views as the layout defines them.
        String type = intent.getStringExtra("type");


        // These lookups run after setContentView, so each id must exist in both language layouts.
        TextView tvfemaleName = findViewById(R.id.femalename);
        TextView tvmalename = findViewById(R.id.malename);
        TextView malePos = findViewById(R.id.malePot);
        TextView femalPot = findViewById(R.id.femalePot);
        TextView nn = findViewById(R.id.n_n);
        TextView description = findViewById(R.id.description);



        tvfemaleName.setText(femalName);
        tvmalename.setText(malename);
        // Positions are 1-based, hence the -1: position 5 shows aList.get(4).
        femalPot.setText(aList.get(Integer.parseInt(femalPos)-1));
        malePos.setText(aList.get(Integer.parseInt(malPos)-1));



        LinearLayout llpPorutham = findViewById(R.id.poruthams);

        // The four checks are separate ifs rather than else-if, but the codes differ, so at most
        // one branch runs.
        if(type.equalsIgnoreCase("P")){
            if(!isEnglish) {
                description.setText("ஒரே நட்சத்திரம், இதை ஏக பொருத்தம் என்பர். நல்ல ஜோதிடரிடம் ஆலோசிப்பது நல்லது.");
            } else {
                description.setText("Both has the same stars. All the poruthams are found compatible, it is better to consult an astrologer");
            }
            // P, S and R explain the result in text only, so the poruthams layout is hidden.
            llpPorutham.setVisibility(View.GONE);
        }
        if(type.equalsIgnoreCase("S"))
        {
            if(!isEnglish) {
                description.setText("ஒரே நட்சத்திரம் பொருந்தாது நல்ல ஜோதிடரிடம் ஆலோசிப்பது நல்லது.");
            } else {
                description.setText("Both has the same stars. All the poruthams are found not compatible, it is better to consult an astrologer.");
            }
            llpPorutham.setVisibility(View.GONE);
        }
        if(type.equalsIgnoreCase("R"))
        {
            if(!isEnglish) {
                // Only the R case writes into n_n; the other codes leave it as the layout sets it.
                nn.setText("ரஜ்ஜுப் பொருத்தம் இல்லை");
                description.setText("ரஜ்ஜுப் பொருத்தம் என்பது மிகவும் முக்கியப் பொருத்தம் ஆகும். இது மாங்கல்யத்தைக் குறிக்கும். நல்ல ஜோதிடரிடம் ஆலோசிப்பது நல்லது");
            } else {
                nn.setText("No Rajju Porutham");
                description.setText("Rajju Porutham is an important match it denotes mangalyam, its better to consult an astrologer.");
            }
            llpPorutham.setVisibility(View.GONE);
        }
        if(type.equalsIgnoreCase("M"))
        {
            // The M case hides the stars layout instead and leaves the poruthams layout visible
            // for the per-item results.
            LinearLayout linearLayoutStars = findViewById(R.id.starsLayout);
            linearLayoutStars.setVisibility(View.GONE);

            // The database is opened for this single query and closed right after it; the returned
            // list is read only after the close.
            AppDataStore helper=new AppDataStore(this,this);
            helper.openDatabase();
            // The female position is passed first, then the male position. Only the first row is
            // read below, and it must hold numeric strings under the keys one to ten.
            ArrayList<HashMap<String,String>> results = helper.getMarriageMatch(Integer.parseInt(femalPos),Integer.parseInt(malPos));
            helper.closeDatabase();

            ImageView one = findViewById(R.id.one);
            ImageView two = findViewById(R.id.two);
            ImageView three = findViewById(R.id.three);
            ImageView four = findViewById(R.id.four);
            ImageView five = findViewById(R.id.five);
            ImageView six = findViewById(R.id.six);
            ImageView seven = findViewById(R.id.seven);
            ImageView eight = findViewById(R.id.eight);
            ImageView nine = findViewById(R.id.nine);
            ImageView ten = findViewById(R.id.ten);
            int iOne = Integer.parseInt(results.get(0).get("one"));
            int iTwo = Integer.parseInt(results.get(0).get("two"));
            int iThree = Integer.parseInt(results.get(0).get("three"));
            int iFour = Integer.parseInt(results.get(0).get("four"));
            int iFive = Integer.parseInt(results.get(0).get("five"));
            int iSix = Integer.parseInt(results.get(0).get("six"));
            int iSeven = Integer.parseInt(results.get(0).get("seven"));
            int iEight = Integer.parseInt(results.get(0).get("eight"));
            int iNine = Integer.parseInt(results.get(0).get("nine"));
            int iTen = Integer.parseInt(results.get(0).get("ten"));

            // Each of the ten checks follows the same rule: 0 gets the irupa background, and any
            // other value gets ethir and adds one to matchCount. For example, flags
            // 1,0,1,1,0,1,1,1,0,1 give matchCount 7.
            if(iOne==0)
                one.setBackgroundResource(R.drawable.irupa);
            else
            {
                one.setBackgroundResource(R.drawable.ethir);
                matchCount = matchCount + 1;
            }
            if(iTwo==0)
                two.setBackgroundResource(R.drawable.irupa);
            else
            {
                two.setBackgroundResource(R.drawable.ethir);
                matchCount = matchCount + 1;
            }
            if(iThree==0)
                three.setBackgroundResource(R.drawable.irupa);
            else
            {
                three.setBackgroundResource(R.drawable.ethir);
                matchCount = matchCount + 1;
            }
            if(iFour==0)
                four.setBackgroundResource(R.drawable.irupa);
            else
            {
                four.setBackgroundResource(R.drawable.ethir);
                matchCount = matchCount + 1;
            }
            if(iFive==0)
                five.setBackgroundResource(R.drawable.irupa);
            else
            {
                five.setBackgroundResource(R.drawable.ethir);
                matchCount = matchCount + 1;
            }
            if(iSix==0)
                six.setBackgroundResource(R.drawable.irupa);
            else
            {
                six.setBackgroundResource(R.drawable.ethir);
                matchCount = matchCount + 1;
            }
            if(iSeven==0)
                seven.setBackgroundResource(R.drawable.irupa);
            else
            {
                seven.setBackgroundResource(R.drawable.ethir);
                matchCount = matchCount + 1;
            }
            if(iEight==0)
                eight.setBackgroundResource(R.drawable.irupa);
            else
            {
                eight.setBackgroundResource(R.drawable.ethir);
                matchCount = matchCount + 1;
            }
            if(iNine==0)
                nine.setBackgroundResource(R.drawable.irupa);
            else
            {
                nine.setBackgroundResource(R.drawable.ethir);
                matchCount = matchCount + 1;
            }
            if(iTen==0)
                ten.setBackgroundResource(R.drawable.irupa);
            else
            {
                ten.setBackgroundResource(R.drawable.ethir);
                matchCount = matchCount + 1;
            }

            LinearLayout linMatching= findViewById(R.id.matchinglayout);


            // Adds matchCount green dots and then 10 - matchCount red ones, so the row always
            // holds ten dots; with matchCount 7 that is 7 green and 3 red. The 35 by 35 size is in
            // raw pixels, because LinearLayout.LayoutParams takes pixels.
            for(int i=0;i<matchCount;i++) {
                ImageView img = new ImageView(this);
                img.setImageResource(R.drawable.round_green);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(35,35);
                params.gravity= Gravity.CENTER_VERTICAL;
                img.setLayoutParams(params);
                linMatching.addView(img);
            }
            for(int i=0;i<(10-matchCount);i++) {
                ImageView img = new ImageView(this);
                img.setImageResource(R.drawable.round_red);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(35,35);
                params.gravity= Gravity.CENTER_VERTICAL;
                img.setLayoutParams(params);
                linMatching.addView(img);
            }
            // The score text follows the dots, for example "7/10". Its weight of 48 lets it take
            // the spare space that matchinglayout hands out by weight.
            TextView matchText = new TextView(this);
            matchText.setText(matchCount+"/10");
            matchText.setPadding(10, 0, 0, 0);
            TextViewCompat.setTextAppearance(matchText, R.style.TextAppearance_AppCompat_Body1);
            matchText.setTextColor(colorOf(R.color.label_color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,48.0f);
            matchText.setLayoutParams(params);
            linMatching.addView(matchText);

        }

    }

    /**
     * Resolves a colour resource through ContextCompat, which picks the right lookup for the
     * running API level.
     */
    public int colorOf(int colorID)
    {
        return ContextCompat.getColor(this,colorID);
    }
    /**
     * Same exit as onBackPressed. For non-premium users it hides the banner using the slots from
     * onCreate, then finishes with RESULT_OK and an empty Intent.
     */
    public void finishActivity(View v)
    {
        if(!isPremium) {
            adsDisplay.hideBannerIfFlagged(adSlots);
        }
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        if(!isPremium) {
            adsDisplay.hideBannerIfFlagged(adSlots);
        }
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    public void onResume()
    {
        // Both lifecycle overrides only delegate to the superclass; no per-resume or per-pause
        // work happens here.
        super.onResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Reads the promotion spec from the promotionJson string resource, takes its actionType and
     * data fields, and hands them together with this activity to PromoFunction.setPromotion.
     * Malformed JSON or a missing field throws JSONException, which is printed and swallowed, so
     * the tap then does nothing.
     */
    private void openPromotion(View v)
    {
        try
        {
            String promotionJson = getResources().getString(R.string.promotionJson);
            JSONObject jObject = new JSONObject(promotionJson);
            String actionType = jObject.getString("actionType");
            String data = jObject.getString("data");
            Activity currentActivity = this;
            PromoFunction promFunc = new PromoFunction();
            promFunc.setPromotion( actionType,data, currentActivity);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
