/*
 * Shows the result of a marriage match between a bride star and a bridegroom star passed in
 * through the launching Intent. onCreate picks a Tamil or English layout from the default
 * preferences and shows or hides the banner based on the subscription flag and the remote ad
 * pages. It then builds a 36-entry list of rasi–nakshatra labels that both star positions index
 * into. The "type" extra chooses the view: P, S and R show a fixed message and hide the matching
 * container, while M reads ten porutham flags from the app database, marks each one, and draws a
 * ten-star rating. Both exit paths hide the banner when not subscribed and return RESULT_OK to the
 * caller.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarriageMatchingResults extends Activity{
  /**
   * Count of poruthams whose flag is non-zero in the M case; it starts at 0 and each of the ten
   * checks can add one, so it ends between 0 and 10 and splits the ten rating stars into red and
   * silver.
   */
  int matchCount = 0;
  /**
   * Read once in onCreate from the default preferences; it selects the layout, the label strings
   * and the message text for the whole screen.
   */
  boolean isEnglish;
  AnalyticsTracker prefs;
  /**
   * Read from the app's private preferences; when true the banner is removed and the exit paths
   * skip the ad helper entirely.
   */
  boolean isSubscribed;
  
  View bannerHolder;
  AdsDisplay bannerHelper;
  /**
   * Stays null when subscribed or when no ad pages are available; otherwise it holds the "MMA"
   * entry split on '-', and the same array is handed to the helper both when showing and when
   * hiding the banner.
   */
  String[] bannerParts = null;
 
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // A window feature must be requested before any content view is set, so this runs ahead of the
    // setContentView calls below.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);
      
      // Check if the English view is selected.
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
      isEnglish = sharedPreferences.getBoolean("ENGLISH_VIEW", false);
      
      // The Tamil and English layouts must both define every view id looked up later, because the
      // code after this point does not check which one was inflated.
      if(!isEnglish) {
          setContentView(R.layout.marriage_matching_results);    
      } else {
          setContentView(R.layout.marriage_matching_results_en);     
      }
      
	  prefs =  new AnalyticsTracker(this);
	  
	  SharedPreferences preferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
		isSubscribed = preferences.getBoolean("YEARLY_SUBSCRIPTION", false);
		List <String> maleContainer = new ArrayList<String>();
		
		ArrayList<HashMap<String, String>> webParams = CalendarApp.getExplicitFSAdsPages();
		
		 bannerHolder = findViewById(R.id.bannerholder);
		 bannerHelper = new AdsDisplay(this);
		
		// GONE removes the holder from layout rather than leaving an empty gap; a null page list
		// is treated like a subscription, so no banner is attempted.
		if(isSubscribed || webParams == null) {
			bannerHolder.setVisibility(View.GONE);
		} else {
			// Only the first page map is read, and its "MMA" value is split on '-' into the parts
			// the helper uses to decide whether and what to show.
			bannerParts  = webParams.get(0).get("MMA").split("-");
			bannerHelper.showBannerIfEnabled(bannerHolder, bannerParts);
		}
		
		// Rasi - nakshatra labels, indexed by star position (1-based).
		if(!isEnglish) {
		// Each rasi fills three consecutive entries, and a nakshatra listed last under one rasi
		// reappears, as its _patham string, first under the next; position p (1 to 36) maps to
		// index p - 1, so position 4 gives the rishbam label paired with
		// karthigai_nakshtaram_patham.
		maleContainer.add(getString(R.string.mesham) + " - " + getString(R.string.ashwini));
		maleContainer.add(getString(R.string.mesham) + " - " + getString(R.string.barani));
		maleContainer.add(getString(R.string.mesham) + " - " + getString(R.string.karthigai_nakshtaram));
		maleContainer.add(getString(R.string.rishbam) + " - " + getString(R.string.karthigai_nakshtaram_patham));
		maleContainer.add(getString(R.string.rishbam) + " - " + getString(R.string.rohini));
		maleContainer.add(getString(R.string.rishbam) + " - " + getString(R.string.mirugashrisam));
		maleContainer.add(getString(R.string.midhunam) + " - " + getString(R.string.mirugashrisam_patham));
		maleContainer.add(getString(R.string.midhunam) + " - " + getString(R.string.thiruvadurai));
		maleContainer.add(getString(R.string.midhunam) + " - " + getString(R.string.punarpusam));
		maleContainer.add(getString(R.string.kadagam) + " - " + getString(R.string.punarpusam_patham));
		maleContainer.add(getString(R.string.kadagam) + " - " + getString(R.string.pusam));
		maleContainer.add(getString(R.string.kadagam) + " - " + getString(R.string.ayilium));
		maleContainer.add(getString(R.string.simam) + " - " + getString(R.string.magam));
		maleContainer.add(getString(R.string.simam) + " - " + getString(R.string.puram));
		maleContainer.add(getString(R.string.simam) + " - " + getString(R.string.uttram));
		maleContainer.add(getString(R.string.kanni) + " - " + getString(R.string.uttram_patham));
		maleContainer.add(getString(R.string.kanni) + " - " + getString(R.string.astham));
		maleContainer.add(getString(R.string.kanni) + " - " + getString(R.string.chitarai));
		maleContainer.add(getString(R.string.thulam) + " - " + getString(R.string.chitarai_patham));
		maleContainer.add(getString(R.string.thulam) + " - " + getString(R.string.swathi));
		maleContainer.add(getString(R.string.thulam) + " - " + getString(R.string.visagam));
		maleContainer.add(getString(R.string.viruchukam) + " - " + getString(R.string.visagam_patham));
		maleContainer.add(getString(R.string.viruchukam) + " - " + getString(R.string.anusham));
		maleContainer.add(getString(R.string.viruchukam) + " - " + getString(R.string.katai));
		maleContainer.add(getString(R.string.dhansu) + " - " + getString(R.string.moolam));
		maleContainer.add(getString(R.string.dhansu) + " - " + getString(R.string.puradam));
		maleContainer.add(getString(R.string.dhansu) + " - " + getString(R.string.uthridam));
		maleContainer.add(getString(R.string.maharam) + " - " + getString(R.string.uthridam_patham));
		maleContainer.add(getString(R.string.maharam) + " - " + getString(R.string.thiruvonam));
		maleContainer.add(getString(R.string.maharam) + " - " + getString(R.string.avitam));
		maleContainer.add(getString(R.string.kumbam) + " - " + getString(R.string.avitam_patham));
		maleContainer.add(getString(R.string.kumbam) + " - " + getString(R.string.sadiyam));
		maleContainer.add(getString(R.string.kumbam) + " - " + getString(R.string.puratadhi));
		maleContainer.add(getString(R.string.meenam) + " - " + getString(R.string.puratadhi_patham));
		maleContainer.add(getString(R.string.meenam) + " - " + getString(R.string.utharatadhi));
		maleContainer.add(getString(R.string.meenam) + " - " + getString(R.string.revathi));
		} else {
			// Mirrors the Tamil list entry for entry, so a given position yields the matching
			// label in either language.
			maleContainer.add(getString(R.string.mesham_en) + " - " + getString(R.string.ashwini_en));
			maleContainer.add(getString(R.string.mesham_en) + " - " + getString(R.string.barani_en));
			maleContainer.add(getString(R.string.mesham_en) + " - " + getString(R.string.karthigai_nakshtaram_en));
			maleContainer.add(getString(R.string.rishbam_en) + " - " + getString(R.string.karthigai_nakshtaram_patham_en));
			maleContainer.add(getString(R.string.rishbam_en) + " - " + getString(R.string.rohini_en));
			maleContainer.add(getString(R.string.rishbam_en) + " - " + getString(R.string.mirugashrisam_en));
			maleContainer.add(getString(R.string.midhunam_en) + " - " + getString(R.string.mirugashrisam_patham_en));
			maleContainer.add(getString(R.string.midhunam_en) + " - " + getString(R.string.thiruvadurai_en));
			maleContainer.add(getString(R.string.midhunam_en) + " - " + getString(R.string.punarpusam_en));
			maleContainer.add(getString(R.string.kadagam_en) + " - " + getString(R.string.punarpusam_patham_en));
			maleContainer.add(getString(R.string.kadagam_en) + " - " + getString(R.string.pusam_en));
			maleContainer.add(getString(R.string.kadagam_en) + " - " + getString(R.string.ayilium_en));
			maleContainer.add(getString(R.string.simam_en) + " - " + getString(R.string.magam_en));
			maleContainer.add(getString(R.string.simam_en) + " - " + getString(R.string.puram_en));
			maleContainer.add(getString(R.string.simam_en) + " - " + getString(R.string.uttram_en));
			maleContainer.add(getString(R.string.kanni_en) + " - " + getString(R.string.uttram_patham_en));
			maleContainer.add(getString(R.string.kanni_en) + " - " + getString(R.string.astham_en));
			maleContainer.add(getString(R.string.kanni_en) + " - " + getString(R.string.chitarai_en));
			maleContainer.add(getString(R.string.thulam_en) + " - " + getString(R.string.chitarai_patham_en));
			maleContainer.add(getString(R.string.thulam_en) + " - " + getString(R.string.swathi_en));
			maleContainer.add(getString(R.string.thulam_en) + " - " + getString(R.string.visagam_en));
			maleContainer.add(getString(R.string.viruchukam_en) + " - " + getString(R.string.visagam_patham_en));
			maleContainer.add(getString(R.string.viruchukam_en) + " - " + getString(R.string.anusham_en));
			maleContainer.add(getString(R.string.viruchukam_en) + " - " + getString(R.string.katai_en));
			maleContainer.add(getString(R.string.dhansu_en) + " - " + getString(R.string.moolam_en));
			maleContainer.add(getString(R.string.dhansu_en) + " - " + getString(R.string.puradam_en));
			maleContainer.add(getString(R.string.dhansu_en) + " - " + getString(R.string.uthridam_en));
			maleContainer.add(getString(R.string.maharam_en) + " - " + getString(R.string.uthridam_patham_en));
			maleContainer.add(getString(R.string.maharam_en) + " - " + getString(R.string.thiruvonam_en));
			maleContainer.add(getString(R.string.maharam_en) + " - " + getString(R.string.avitam_en));
			maleContainer.add(getString(R.string.kumbam_en) + " - " + getString(R.string.avitam_patham_en));
			maleContainer.add(getString(R.string.kumbam_en) + " - " + getString(R.string.sadiyam_en));
			maleContainer.add(getString(R.string.kumbam_en) + " - " + getString(R.string.puratadhi_en));
			maleContainer.add(getString(R.string.meenam_en) + " - " + getString(R.string.puratadhi_patham_en));
			maleContainer.add(getString(R.string.meenam_en) + " - " + getString(R.string.utharatadhi_en));
			maleContainer.add(getString(R.string.meenam_en) + " - " + getString(R.string.revathi_en));
		}
		
		// Get the positions of the male and female stars.
		 String maleStarPosition = getIntent().getStringExtra("MalePosition");
		 String femaleStarPosition = getIntent().getStringExtra("FemalePosition");
		 
		 String femaleName = getIntent().getStringExtra("FemaleName");
		 String maleName = getIntent().getStringExtra("MaleName");
		 
		 // Compared case-insensitively against P, S, R and M below; any other value sets no
		 // message and leaves the inflated layout as it is.
		 String resultType = getIntent().getStringExtra("type");
		 
		 TextView brideName = findViewById(R.id.bridename);
		 TextView bridegroomName = findViewById(R.id.bridegroomname);
		 TextView femaleNakshatra = findViewById(R.id.fstarname);
		 TextView maleNakshatra = findViewById(R.id.mstarname);
		 TextView descriptionTitle = findViewById(R.id.dtitle);
		 TextView description = findViewById(R.id.description);
		 
		 brideName.setText(femaleName);
		 bridegroomName.setText(maleName);
		 // Both labels come from the same 36-entry list; position 1 reads index 0 and position 36
		 // reads index 35, the last entry.
		 femaleNakshatra.setText(maleContainer.get(Integer.parseInt(femaleStarPosition) - 1));
		 maleNakshatra.setText(maleContainer.get(Integer.parseInt(maleStarPosition) - 1));
		 
		 LinearLayout starContainer = findViewById(R.id.matchingContainer);
		 // P, S and R are separate if-blocks rather than else-if, but because the type is a single
		 // string, at most one of them can match.
		 if(resultType.equalsIgnoreCase("P")) {
			 if(!isEnglish) { // Tamil  
			 description.setText("xNu el;rj;jpuk;>,ij Vf nghUj;jk; vd;gu;. ey;y N[hjpluplk; MNyhrpg;gJ ey;yJ.");
			 } else {
			 description.setText("Both has the same stars. All the poruthams are found compatible, it is better to consult an astrologer");
			 }
			 // Hiding the matching container leaves only the description text for this result.
			 starContainer.setVisibility(View.GONE);
		 }
		 
		 if(resultType.equalsIgnoreCase("S")){
			 if(!isEnglish) { // Tamil
			 description.setText("xNu el;rj;jpuk; nghUe;jhJ ey;y N[hjpluplk; MNyhrpg;gJ ey;yJ.");
			 } else {
			 description.setText("Both has the same stars. All the poruthams are found not compatible, it is better to consult an astrologer.");	 	 
			 }
			 starContainer.setVisibility(View.GONE);
		 }
		 
		 // Unlike P and S, this case also replaces the description title.
		 if(resultType.equalsIgnoreCase("R")) {
			 if(!isEnglish) { // Tamil
			 descriptionTitle.setText("u[;[{g; nghUj;jk; ,y;iy");
			 description.setText("u[;[{g; nghUj;jk; vd;gJ kpfTk; Kf;fpag; nghUj;jk; MFk;. ,J khq;fy;aj;ijf; Fwpf;Fk;. ey;y N[hjpluplk; MNyhrpg;gJ ey;yJ");
			 } else {
			 descriptionTitle.setText("No Rajju Porutham");
			 description.setText("Rajju Porutham is an important match it denotes mangalyam, its better to consult an astrologer.");	 
			 }
			 starContainer.setVisibility(View.GONE);
		 }
		 
		// Full match: show each of the ten poruthams and a star rating of the matches.
		 if(resultType.equalsIgnoreCase("M")) {
	    // In the M case the info container is hidden so the per-porutham marks and the star rating
	    // take its place.
	    LinearLayout infoLayout = findViewById(R.id.infoContainer);
	    infoLayout.setVisibility(View.GONE);
	    	 
	    // The database is opened, queried once and closed straight away; only the returned list is
	    // used after that.
	    com.dranevia.utils.AppDataStore database = new com.dranevia.utils.AppDataStore(this, this);
	    database.openDatabase();
	    
	    // Arguments go female position first, then male, both as the 1-based values received in
	    // the Intent.
	    ArrayList<HashMap<String, String>> resultList = database.getMarriageMatch(Integer.parseInt(femaleStarPosition), Integer.parseInt(maleStarPosition));
	    database.closeDatabase();
	  
	    ImageView imgOne = findViewById(R.id.imgOne);
	    ImageView imgTwo = findViewById(R.id.imgTwo);
	    ImageView imgThree = findViewById(R.id.imgThree);
	    ImageView imgFour = findViewById(R.id.imgFour);
	    ImageView imgFive = findViewById(R.id.imgFive);
	    ImageView imgSix = findViewById(R.id.imgSix);
	    ImageView imgSeven = findViewById(R.id.imgSeven);
	    ImageView imgEight = findViewById(R.id.imgEight);
	    ImageView imgNine = findViewById(R.id.imgNine);
	    ImageView imgTen = findViewById(R.id.imgTen);
	    
	    // Only the first row is read; each column "one" to "ten" holds an integer where 0 means
	    // not matched and any other value counts as matched.
	    int poruth1 = Integer.parseInt(resultList.get(0).get("one"));
	    int poruth2 = Integer.parseInt(resultList.get(0).get("two"));
	    int poruth3 = Integer.parseInt(resultList.get(0).get("three"));
	    int poruth4 = Integer.parseInt(resultList.get(0).get("four"));
	    int poruth5 = Integer.parseInt(resultList.get(0).get("five"));
	    int poruth6 = Integer.parseInt(resultList.get(0).get("six"));
	    int poruth7 = Integer.parseInt(resultList.get(0).get("seven"));
	    int poruth8 = Integer.parseInt(resultList.get(0).get("eight"));
	    int poruth9 = Integer.parseInt(resultList.get(0).get("nine"));
	    int poruth10 = Integer.parseInt(resultList.get(0).get("ten"));
	    
	    // Each of the ten checks sets a cross or a tick as the background and adds one to
	    // matchCount on a match; for example, flags 1,0,1,1,1,0,1,1,1,1 leave matchCount at 8.
	    if(poruth1 == 0) 
	    	imgOne.setBackgroundResource(R.drawable.wrong);
	    else {
	    	imgOne.setBackgroundResource(R.drawable.right);
	    	matchCount++;
	    }
	    
	    if(poruth2 == 0)
	    	imgTwo.setBackgroundResource(R.drawable.wrong);
	    else {
	    	imgTwo.setBackgroundResource(R.drawable.right);
	    	matchCount++;
	    }
	    
	    if(poruth3 == 0)
	    	imgThree.setBackgroundResource(R.drawable.wrong);
	    else {
	    	imgThree.setBackgroundResource(R.drawable.right);
	    	matchCount++;
	    }
	    
	    if(poruth4 == 0)
	    	imgFour.setBackgroundResource(R.drawable.wrong);
	    else {
	    	imgFour.setBackgroundResource(R.drawable.right);
	    	matchCount++;
	    }
	    
	    if(poruth5 == 0)
	    	imgFive.setBackgroundResource(R.drawable.wrong);
	    else {
	    	imgFive.setBackgroundResource(R.drawable.right);
	    	matchCount++;
	    }
	    
	    if(poruth6 == 0)
	    	imgSix.setBackgroundResource(R.drawable.wrong);
	    else {
	    	imgSix.setBackgroundResource(R.drawable.right);
	    	matchCount++;
	    }
	    
	    if(poruth7 == 0)
	    	imgSeven.setBackgroundResource(R.drawable.wrong);
	    else {
	    	imgSeven.setBackgroundResource(R.drawable.right);
	    	matchCount++;
	    }
	    
	    if(poruth8 == 0)
	    	imgEight.setBackgroundResource(R.drawable.wrong);
	    else {
	    	imgEight.setBackgroundResource(R.drawable.right);
	    	matchCount++;
	    }
	    
	    if(poruth9 == 0)
	    	imgNine.setBackgroundResource(R.drawable.wrong);
	    else {
	    	imgNine.setBackgroundResource(R.drawable.right);
	    	matchCount++;
	    }
	    
	    if(poruth10 == 0)
	    	imgTen.setBackgroundResource(R.drawable.wrong);
	    else {
	    	imgTen.setBackgroundResource(R.drawable.right);
	    	matchCount++;
	    }
	    
	    LinearLayout starContaining = findViewById(R.id.starcontainer);
	   
	    // The first loop adds matchCount red stars and the second adds 10 - matchCount silver
	    // ones, so the row always holds ten 35 by 35 pixel images; with matchCount 8 that is 8 red
	    // followed by 2 silver.
	    for(int i = 0; i < matchCount; i++) {
	    	ImageView starImage = new ImageView(this);
	    	starImage.setImageResource(R.drawable.red_star);
	    	LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(35, 35);
	    	imageLayout.gravity = Gravity.CENTER_VERTICAL;
	    	starImage.setLayoutParams(imageLayout);
	    	starContaining.addView(starImage);
	    }
	    
	    for(int j = 0; j < (10 - matchCount); j++) {
	    	ImageView starImage = new ImageView(this);
	    	starImage.setImageResource(R.drawable.silver_star);
	    	LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(35, 35); 
	    	imageLayout.gravity = Gravity.CENTER_VERTICAL;
	    	starImage.setLayoutParams(imageLayout);
	    	starContaining.addView(starImage);
	    }
	    
	    // The score label is appended after the stars, for example "8/10", with 10 pixels of left
	    // padding.
	    TextView textView = new TextView(this);
	    textView.setText(matchCount + "/" + 10);
	    textView.setPadding(10, 0, 0, 0);
	    // The style is applied first, so the explicit colour set on the next line overrides any
	    // colour the style defines.
	    textView.setTextAppearance(getApplicationContext(), R.style.boldText);
	    textView.setTextColor(getResources().getColor(R.color.black_ash));
	    // A weight of 48 against the star images' zero weight gives this label all the spare space
	    // along the container's orientation.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 48f);
	    textView.setLayoutParams(params);
	    starContaining.addView(textView);      
 }
  }
  
 /**
  * Takes a View so it can serve as a click handler; it returns an empty Intent with RESULT_OK, the
  * same result the back key gives.
  */
 public void finishActivity(View view) {
 	
	 if(!isSubscribed) {
	    	bannerHelper.hideBannerIfFlagged(bannerParts);
	    }
	 Intent detailsIntent = new Intent();
	  setResult(RESULT_OK,detailsIntent);
	  finish();
 }
 
 /**
  * Does not call super, and instead repeats finishActivity's steps so that the back key and the
  * close button behave the same.
  */
 @Override
 public void onBackPressed() {
    
	 if(!isSubscribed) {
	    	bannerHelper.hideBannerIfFlagged(bannerParts);
	    }
	 Intent detailsIntent = new Intent();
         setResult(RESULT_OK,detailsIntent);
         finish();
 }
 
 /**
  * These lifecycle overrides only delegate to the superclass.
  */
 @Override
	public void onResume() {
		super.onResume();
	
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
