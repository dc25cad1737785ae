/*
 * Shows a splash screen with one randomly picked Tamil quote and creates an analytics tracker for
 * this activity. It also ignores the back button for the first ten seconds. onCreate fills the
 * layout and posts a delayed task that turns on the backPressEnabled flag through the static
 * setter, and onBackPressed checks that flag. onDestroy releases the interstitial ad field when it
 * holds one.
 */
package com.dranevia.tamilcalendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoaderActivity extends AppCompatActivity {

    AnalyticsTracker helper;
    /**
     * Starts false, so back presses are swallowed until the delayed task posted in onCreate sets
     * it to true.
     */
    private boolean backPressEnabled = false;
    InterstitialAd interstitialAd = null;

    /**
     * Builds a new list of 29 quotes on every call, shuffles it and returns the first element, so
     * each quote is equally likely. The list is never empty, so get(0) cannot fail.
     */
    public String getRandomQuote() {
        List<String> quotes = new ArrayList<>();
        quotes.add("உள்ளார்ந்த பயணமே அனைத்து பயணங்களிலும் சிறந்தது.");
        quotes.add("இதயத்தின் அமைதியில், ஒருவர் தெய்வீகத்தை காண்கிறார்.");
        quotes.add("வாழ்க்கை என்பது பிறப்பு, வளர்ச்சி, மரணம், மறுபிறப்பு போன்றவற்றின் சுழற்சியாகும்.");
        quotes.add("உண்மையான ஞானம் என்பது தன்னை அறிதலிலிருந்து வருகிறது.");
        quotes.add("எல்லா உயிர்களிடத்தும் அன்பு செய்தலே உண்மையான ஆன்மிகத் தன்மையாகும்.");
        quotes.add("பிரபஞ்சம் மெல்லிய குரலில் பேசுகிறது; அது உங்கள் ஆன்ம பக்குவத்தால் கேளுங்கள்.");
        quotes.add("அமைதியை அடைய ஆசைகளிலிருந்து விலகிச் செல்லுங்கள்.");
        quotes.add("கொடுக்கும்போது, நாம் வாழ்க்கையின் அர்த்தத்தை உணர்கிறோம்.");
        quotes.add("ஆன்மாவுக்கு எல்லைகள் இல்லை; அது நித்தியமானது மற்றும் எல்லையில்லாதது.");
        quotes.add("உள்ளே அமைதி இருந்தால் உலகிலும் அமைதி ஏற்படும்.");
        quotes.add("ஞானம் என்பது மனதிற்கும் அறிவுக்கும் இடையேயான பயணம்.");
        quotes.add("நீங்கள் யாராக இருக்க வேண்டும் என்று நினைக்கிறீர்களோ, அதை விடுத்து, நீங்கள் நீங்களாகவே இருங்கள்.");
        quotes.add("கண்ணுக்கு தெரியாத மிகப்பெரிய பொக்கிஷங்களையும், இதயத்தின் மூலம் கண்டுபிடிக்கப்படுவன.");
        quotes.add("அமைதி காலியானது அல்ல; அது பதில்களால் நிரம்பியுள்ளது.");
        quotes.add("உங்கள் ஆன்மாவின் குரலே உங்கள் உண்மையான வழிகாட்டி.");
        quotes.add("அனைத்து விஷயங்களையும் உங்களோடு இணைக்கும் பாலமே அன்பு.");
        quotes.add("முழுமையாக புரிந்து கொண்டால் மட்டுமே அனைத்தையும் மன்னிக்க முடியும்.");
        quotes.add("மற்றொரு நபர் அல்லது நிகழ்வு உங்கள் உணர்வுகளை கட்டுப்படுத்த அனுமதிக்காத தருணத்தில், உங்களுக்குள் அமைதி ஆரம்பமாகிறது.");
        quotes.add("நீங்கள் எதுவும் அறியாததை அறிவதே ஒரே உண்மையான ஞானமாகும்.");
        quotes.add("நாம் தான் என்று அல்லாமல் அனைத்திலிருந்து விடுவித்தலில் தான் உண்மையான விடுதலை கிடைக்கிறது.");
        quotes.add("ஞானத்தின் பாதை என்பது கருணை மற்றும் புரிதல் வழியாகத்தான் துவங்குகிறது.");
        quotes.add("சுயமாக சிந்திப்பதே, உங்களை யதார்த்தமன ஒருவராக மாற்றும்.");
        quotes.add("மாற்றத்தோடு ஒன்றி வாழுங்கள், அது மட்டுமே வாழ்க்கையில் நிரந்தரமானது.");
        quotes.add("உங்கள் மனம் ஒரு திசைகாட்டி; ஆன்மா அதன் வரைபடம்.");
        quotes.add("உங்கள் நம்பிக்கைகள் மற்றும் ஆசைகளின் ஆழத்திற்கு அப்பால் தான் அமைதியான அறிவு அடங்கியுள்ளது.");
        quotes.add("ஞானிகளின் காலடிகளில் நடக்க முயலாதீர்கள்; அவர்கள் தேடியதை தேடுங்கள்.");
        quotes.add("ஒவ்வொரு ஆன்மாவும் ஒரு இசையை கொண்டுள்ளது, கேட்க காத்திருக்கிறது.");
        quotes.add("உண்மையில் உங்களுக்கு தேவைப்படுவதை அளிக்காமல் பிரபஞ்சம் சதி செய்கிறது.");
        quotes.add("உங்கள் உள்ளுணர்வே உங்கள் வழிகாட்டி ஆகட்டும்; உங்கள் ஞானமே உங்கள் ஒளி ஆகட்டும்.");
        Collections.shuffle(quotes);
        return quotes.get(0);
    }

    /**
     * Takes the target activity as an argument, so the anonymous Runnable in onCreate can pass
     * LoaderActivity.this and flip the flag from outside an instance method.
     */
    static void setBackPressEnabled(LoaderActivity activity , boolean enabled){
        activity.backPressEnabled = enabled;
    }
    @Override
    public void onBackPressed() {
        // While the flag is false, super is not called, so the activity stays open and the press
        // is dropped.
        if (backPressEnabled){
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
         // The tracker gets this activity as its context and is kept in the helper field.
         helper = new AnalyticsTracker(LoaderActivity.this);

        TextView text_view = findViewById(R.id.quote_text);
        String wisdom_text = getRandomQuote();
        text_view.setText(wisdom_text);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns "AB" when the key has never been stored.
        String current_ad_network = settings.getString("CURRENT_AD_NETWORK" , "AB");
        // The result of this check is not used
        current_ad_network.equalsIgnoreCase("AB");
        
        // The no-argument Handler posts to the looper of the calling thread, here the main thread.
        // The task runs 10000 ms, or ten seconds, after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setBackPressEnabled(LoaderActivity.this , true);
            }
        } , 10000);
    }

    @Override
    protected void onDestroy() {
        // The null check skips the destroy call when no ad was ever assigned.
        if (interstitialAd != null)
            interstitialAd.destroy();
        // The ad is released before the superclass tears down the activity.
        super.onDestroy();
    }


}
