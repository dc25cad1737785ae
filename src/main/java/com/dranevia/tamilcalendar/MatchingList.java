/*
 * Lets the user choose bride or bridegroom through two custom radio rows, pick a star in
 * MatchingPopUp, and then open MatchingListResults for that star. Radio clicks set maleSelected
 * and femaleSelected, which become "M" or "F" each time another screen is launched. The popup
 * replies through onActivityResult with request code 1, which fills the text field and
 * starPosition for getMatchingResults. Returning from the results screen (request code 2) reloads
 * the banner. Language and subscription flags are read in onCreate and shape the hints, fonts,
 * toasts and ads.
 */
package com.dranevia.tamilcalendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchingList extends BaseActivity {
	LinearLayout femaleRadio;
	LinearLayout maleRadio;
	TextView maleLabel;
	TextView femaleLabel;
	
	ImageView maleRadioImage;
	ImageView femaleRadioImage;
	
	/**
	 * Shows the chosen star name; a non-empty text is the only check made before opening the
	 * results.
	 */
	EditText starInput; 
	
	boolean isEnglish;
	String[] bannerParts;
	AnalyticsTracker prefs;
	
	boolean isSubscribed;
	
	View bannerHolder;
	AdsDisplay bannerHelper;
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);
      
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
      isEnglish = pref.getBoolean("ENGLISH_VIEW", false);
      
      prefs =  new AnalyticsTracker(this);
      prefs.logUnused("MATCHED_STARS");
      
      if(!isEnglish) {
          setContentView(R.layout.marriage_matching_list);    
      } else {
          setContentView(R.layout.marriage_matching_list_en);     
      }
      
      femaleRadio = findViewById(R.id.f_radiobtn);
		 maleRadio = findViewById(R.id.m_radiobtn);
		 
		 maleLabel = findViewById(R.id.maletextview);
		 femaleLabel = findViewById(R.id.femaletextview);
		 
		 starInput = findViewById(R.id.starEditText);
		 
		 // The Bamini font is applied only in Tamil mode, to the input, both labels and the
		 // compare button.
		 Typeface tf = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
		 Button button = findViewById(R.id.comparebtn);
		 
		 if(!isEnglish){
			 starInput.setHint("kzkfd; el;rj;jpuk;");
			 
			 starInput.setTypeface(tf);
			 femaleLabel.setTypeface(tf);
			 maleLabel.setTypeface(tf);
			 
			 maleLabel.setText("kzkfd;");
			 femaleLabel.setText("kzkfs;");
			 
			 button.setTypeface(tf);
		 } else {
			 starInput.setHint("Bridegroom star");
		 }
		 
		 // We handle the click on the radio button.
		 LinearLayout maleRadio = findViewById(R.id.m_radiobtn);
		 LinearLayout femaleRadio = findViewById(R.id.f_radiobtn);
		 
		 maleRadioImage = findViewById(R.id.m_Img);
		 femaleRadioImage = findViewById(R.id.f_Img);
		 
		 // Male starts selected, matching the default values of maleSelected and femaleSelected.
		 femaleRadioImage.setImageResource(R.drawable.radio_btn_off);
		 maleRadioImage.setImageResource(R.drawable.radio_btn_on);
	
		 // Handle the click of the male radio button.
		 maleRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!isEnglish) {
		    starInput.setHint("kzkfd; el;rj;jpuk;");
				} else {
					 starInput.setHint("Bridegroom star");
				}
				// The two flags are always set as opposites, so exactly one gender is selected
				// after any click.
				maleSelected = true;
				femaleSelected = false;
				maleRadioImage.setImageResource(R.drawable.radio_btn_on);
				femaleRadioImage.setImageResource(R.drawable.radio_btn_off);
			}
		});
		 
		// Handle the click of the female radio button.
		 femaleRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		if(!isEnglish) {
	     starInput.setHint("kzkfs; el;rj;jpuk;");
		} else {
			 starInput.setHint("Bride star");
		}
				maleSelected = false;
				femaleSelected = true;
				maleRadioImage.setImageResource(R.drawable.radio_btn_off);
				femaleRadioImage.setImageResource(R.drawable.radio_btn_on);
			}
		});
		
		SharedPreferences preferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
		 isSubscribed = preferences.getBoolean("YEARLY_SUBSCRIPTION", false);
		
		  ArrayList<HashMap<String, String>> webParams = CalendarApp.getExplicitFSAdsPages();
			
			 bannerHolder = findViewById(R.id.bannerholder);
			 bannerHelper = new AdsDisplay(this);
			
			if(isSubscribed || webParams == null) {
				bannerHolder.setVisibility(View.GONE);
			} else {
				bannerParts  = webParams.get(0).get("MMA").split("-");
				bannerHelper.showBannerIfEnabled(bannerHolder, bannerParts);
				// This screen also passes the same parts to the helper to prepare an interstitial.
				bannerHelper.loadInterstitialIfEnabled(bannerParts);
			}
	}
	
	 /**
	  * Defaults to "M" and is recomputed from the two flags before each launch.
	  */
	 String gender = "M";
	 Toast toast = null;
	 boolean maleSelected = true;
	 boolean femaleSelected = false;
	 /**
	  * Stays 0 until the popup returns a choice; it is then set from the trimmed "rasiTag" string.
	  */
	 int starPosition;
	 
	 /**
	  * Both positions are sent as "0"; request code 1 routes the popup's reply to the first branch
	  * of onActivityResult.
	  */
	 public void OpenPopUp(View view) {
		 
		 if(maleSelected) {
			 gender = "M";
		 }
		 
		 if(femaleSelected) {
			 gender = "F";
		 }
		 Intent popUpIntent = new Intent(this, MatchingPopUp.class);
  	popUpIntent.putExtra("Gender", gender);
  	
  	popUpIntent.putExtra("MalePosition",String.valueOf(0));
  	popUpIntent.putExtra("FemalePosition",String.valueOf(0));
  	startActivityForResult(popUpIntent, 1);
	 }
	 
	 public void OpenMatchingActivity(View view) {
		 if(!isSubscribed) {
			 bannerHelper.hideBannerIfFlagged(bannerParts);
		 }
	  	// finish() only marks this activity to close, so the new activity still starts afterwards.
	  	finish();
	  	Intent intent = new Intent(this, MarriageMatching.class);
	  	startActivity(intent);
	 }
	 
	 public void finishActivity(View view) {
		 
		 if(!isSubscribed) {
			 bannerHelper.hideBannerIfFlagged(bannerParts);
		 }
		 finish();
	 }
 
 @Override
 public void onBackPressed() {
 	if(!isSubscribed) {
		 // On back, the alternate interstitial is requested before the banner is hidden.
		 bannerHelper.loadInterstitialAltIfEnabled(bannerParts);
		 bannerHelper.hideBannerIfFlagged(bannerParts);
	 }
  	      finish();
 }

 
	
	@Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
  // A cancelled reply or missing data leaves the previous star name and position as they were.
  if (requestCode == 1 && data != null && resultCode == RESULT_OK) {
   Bundle bundle = data.getExtras();
   String starName = bundle.getString("rasiName");
   String starPos = bundle.getString("rasiTag").trim();
   starInput.setText(starName);
   starPosition = Integer.parseInt(starPos);
  }
  
  // Runs whatever the result code is; a new helper replaces the old one before the banner is shown
  // again with the saved parts.
  if(requestCode == 2) {
	  // Reload the banner when returning from the results screen.
	  if(!isSubscribed) {
			 bannerHelper = new AdsDisplay(this);
			 bannerHelper.showBannerIfEnabled(bannerHolder, bannerParts);
		 }
  }
 }
	
	public void getMatchingResults(View view) {
		String starName = starInput.getText().toString();
		// An empty field shows a toast in the current language naming the selected gender; because
		// the flags are exclusive, testing maleSelected or femaleSelected picks the same message.
		if(!starName.isEmpty()) {
			if(maleSelected) {
				gender = "M";
			 }
			 
			 if(femaleSelected) {
				 gender = "F";
			 }
			 
			 
			  	Intent resultIntent = new Intent(this, MatchingListResults.class);
			  	resultIntent.putExtra("starName", starName);
			  	// The position travels as a string, so 12 is sent as "12".
			  	resultIntent.putExtra("starPosition", String.valueOf(starPosition));
			  	resultIntent.putExtra("gender", gender);
			  	startActivityForResult(resultIntent, 2);
		} else {
			 if(!isEnglish){ // Tamil
			 if(maleSelected) {
				 showToast("kzkfd; el;rj;jpuj;ij Nju;T nra;aTk;");
			 } else {
				 showToast("kzkfs; el;rj;jpuj;ij Nju;T nra;aTk;"); 
			 }
			 } else {
				// English
				 if(femaleSelected) {
					 showToast("Please select bride star");
				 } else {
					 showToast("Please select bridegroom star"); 
				 }
			 }
		}
	}
	
	public void showToast(String toastData) {
		  LayoutInflater li = getLayoutInflater();
		  View customToastroot;
		  if(!isEnglish) { // Tamil
		  customToastroot = li.inflate(R.layout.customtoast,
		   (ViewGroup) findViewById(R.id.toast_layout_root));
		  } else { // English
		  customToastroot = li.inflate(R.layout.customtoast_en,
					   (ViewGroup) findViewById(R.id.toast_layout_root));
		  }

		  // Set the View for the Data to be inserted
		  TextView toastTextData = customToastroot.findViewById(R.id.toasttext);
		  toastTextData.setText(toastData);

		  
			 // Cancelling the previous toast stops repeated taps from queuing messages one after
			 // another.
			 if (toast != null) {toast.cancel();}
			 
		  // The custom inflated view is shown centred for the short duration.
		  toast = new Toast(getApplicationContext());
		  toast.setGravity(Gravity.CENTER, 0, 0);
		  toast.setDuration(Toast.LENGTH_SHORT);
		  toast.setView(customToastroot);
		  toast.show();
		 }
	
	@Override
	public void onResume() {
		super.onResume();
	
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
