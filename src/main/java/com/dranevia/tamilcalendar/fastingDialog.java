/*
 * Shows a title-less screen listing fasting dates for one entry and year, in the Tamil or English
 * layout chosen by the ENGLISH_VIEW preference. The layout is chosen first because that step also
 * sets the language code passed to the data store query. The record's "date" field holds JSON
 * text, and each of its twelve keys is trimmed and shown in a matching TextView.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class fastingDialog extends Activity {

    /**
     * Overwritten by setupLanguageLayout before the query uses it: "tm" goes with the default
     * layout and "en" with the English one.
     */
    String language = "tm";

    /**
     * Applies the font scale and then inflates one of two layouts; both must define the twelve
     * TextView ids read in onCreate.
     */
    public void setupLanguageLayout() {
        FontScaleHelper fontHelper = new FontScaleHelper(this);
        fontHelper.applyFontScale(getResources().getConfiguration());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean Check_box_value = prefs.getBoolean("ENGLISH_VIEW", false);
        if (!Check_box_value) {
            setContentView(R.layout.fasting_dialog);
            language = "tm";
        } else {
            setContentView(R.layout.eng_fasting_dialog);
            language = "en";
        }
    }

    /**
     * Closes the screen; its View parameter fits a click-handler signature.
     */
    public void finishfastDialog(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which setupLanguageLayout calls
        // next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupLanguageLayout();
        try {
            String fastingData = getIntent().getStringExtra("fastingData");
            String fastingYear = getIntent().getStringExtra("fastingYear");
            AppDataStore db = new AppDataStore(getBaseContext(), this);
            db.openDatabase();
            JSONObject fastingJson = db.getFastingJson(fastingData, fastingYear, language);
            // The database is closed as soon as the JSON is fetched; all later work uses only the
            // returned object.
            db.closeDatabase();
            String dateString = fastingJson.getString("date");
            // The date value is a string holding a nested JSON object, so it is parsed a second
            // time.
            JSONObject monthObject = new JSONObject(dateString);
            // Every key is read before any view is filled, so a single missing key throws
            // JSONException here and leaves all twelve views with their layout text.
            String po = monthObject.getString("PO").trim();
            String a = monthObject.getString("A").trim();
            String ka = monthObject.getString("KA").trim();
            String shv = monthObject.getString("SHV").trim();
            String prv = monthObject.getString("PRV").trim();
            String ch = monthObject.getString("CH").trim();
            String sch = monthObject.getString("SCH").trim();
            String ek = monthObject.getString("EK").trim();
            String sr = monthObject.getString("SR").trim();
            String sht = monthObject.getString("SHT").trim();
            String prt = monthObject.getString("PRT").trim();
            String tv = monthObject.getString("TV").trim();


            TextView asa = findViewById(R.id.asa);
            asa.setText(a);

            TextView Pournami = findViewById(R.id.Pournami);
            Pournami.setText(po);

            TextView karthigai = findViewById(R.id.karthigai);
            karthigai.setText(ka);

            TextView srthi = findViewById(R.id.srthi);
            srthi.setText(shv);

            TextView prathosam = findViewById(R.id.prathosam);
            prathosam.setText(prv);

            TextView Chathurthi = findViewById(R.id.Chathurthi);
            Chathurthi.setText(ch);

            TextView skandashashti = findViewById(R.id.skandashashti);
            skandashashti.setText(sch);

            TextView ekadasi = findViewById(R.id.ekadasi);
            ekadasi.setText(ek);

            TextView shnaiyai = findViewById(R.id.shnaiyai);
            shnaiyai.setText(sr);

            TextView shasti = findViewById(R.id.shasti);
            shasti.setText(sht);

            TextView prathihai = findViewById(R.id.prathihai);
            prathihai.setText(prt);

            TextView thiruvonam = findViewById(R.id.thiruvonam);
            thiruvonam.setText(tv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
