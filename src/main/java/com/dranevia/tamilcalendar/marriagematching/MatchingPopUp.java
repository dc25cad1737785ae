/*
 * Shows a title-less list of 36 rasi-star rows and hands the tapped row back to the calling
 * activity as a result. onCreate builds the row labels in Tamil or English according to the
 * ENGLISH_VIEW preference. It pairs each label with an image and a 1-based tag string and gives
 * them to StarListAdapter. It then scrolls to the male or female row the caller passed in. A tap
 * runs onRasiSelected, which puts the row's label and tag into a RESULT_OK intent and closes the
 * activity, so callers start it for a result.
 */
package com.dranevia.tamilcalendar.marriagematching;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.matching.StarListAdapter;

/**
 * Class to open list pops up for user to choose Rasi name
 *
 */
public class MatchingPopUp extends Activity {

	/**
	 * Click handler wired to the list in onCreate. It reads both values from the tapped row's
	 * rasiName TextView rather than from the backing list, so it returns whatever text and tag the
	 * adapter put on that view. A row view with no tag makes getTag().toString() throw.
	 */
	private void onRasiSelected(AdapterView<?> parent, View view, int position, long id) {
		String selectedRasi = null;
		String selectedRasiTag = null;
		
		TextView selectedRasiView = view.findViewById(R.id.rasiName);
		selectedRasi = selectedRasiView.getText().toString();
		selectedRasiTag = selectedRasiView.getTag().toString();
		// The caller receives the shown label under "rasiName" and the tag under "rasiTag", so
		// these keys must match what the caller reads.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("rasiName", selectedRasi);
		returnIntent.putExtra("rasiTag",selectedRasiTag);
		
		// The result has to be set before finish() to be delivered. The activity closes right
		// after one tap, so each launch returns at most one selection.
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android accepts window features only before the content view is set, so this must stay
		// above setContentView. It removes the title bar from this popup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
		setContentView(R.layout.rasi_matching_rasi_popup);

		//this will check if English is enabled or Tamil is enabled
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The default is false, so Tamil labels are used unless the ENGLISH_VIEW preference is set
		// to true.
		boolean english = prefs.getBoolean("ENGLISH_VIEW",false);
		// All three extras are required. Gender is dereferenced below without a null check. Both
		// positions are parsed even though only one is used, so a missing or non-numeric position
		// string throws NumberFormatException and the popup never appears.
		String gender = getIntent().getStringExtra("Gender");
		// Positions are 1-based row numbers into the 36-row list built below.
		int position = Integer.parseInt(getIntent().getStringExtra("FemalePosition"));
		int maleposition = Integer.parseInt(getIntent().getStringExtra("MalePosition"));

		// Either branch adds exactly 36 labels: twelve rasis with three rows each. A star split
		// across two rasis appears under both with its quarter suffix, for example karthigai p1
		// under mesham and p234 under rishabam. The order here must match imgs and the tags below,
		// row for row.
		List<String> names = new ArrayList<>();
		
		// The two branches differ only in the _ta or _en resource suffix, and each label has the
		// form "rasi - star".
		if(!english){
			names.add(getString(R.string.rasi_mesham_ta) + " - " + getString(R.string.star_aswini_ta));
			names.add(getString(R.string.rasi_mesham_ta) + " - " + getString(R.string.star_bharani_ta));
			names.add(getString(R.string.rasi_mesham_ta) + " - " + getString(R.string.star_karthigai_p1_ta));
			names.add(getString(R.string.rasi_rishabam_ta) + " - " + getString(R.string.star_karthigai_p234_ta));
			names.add(getString(R.string.rasi_rishabam_ta) + " - " + getString(R.string.star_rohini_ta));
			names.add(getString(R.string.rasi_rishabam_ta) + " - " + getString(R.string.star_mirugasirisham_p12_ta));
			names.add(getString(R.string.rasi_mithunam_ta) + " - " + getString(R.string.star_mirugasirisham_p34_ta));
			names.add(getString(R.string.rasi_mithunam_ta) + " - " + getString(R.string.star_thiruvathirai_ta));
			names.add(getString(R.string.rasi_mithunam_ta) + " - " + getString(R.string.star_punarpoosam_p123_ta));
			names.add(getString(R.string.rasi_kadagam_ta) + " - " + getString(R.string.star_punarpoosam_p4_ta));
			names.add(getString(R.string.rasi_kadagam_ta) + " - " + getString(R.string.star_poosam_ta));
			names.add(getString(R.string.rasi_kadagam_ta) + " - " + getString(R.string.star_ayilyam_ta));
			names.add(getString(R.string.rasi_simmam_ta) + " - " + getString(R.string.star_magam_ta));
			names.add(getString(R.string.rasi_simmam_ta) + " - " + getString(R.string.star_pooram_ta));
			names.add(getString(R.string.rasi_simmam_ta) + " - " + getString(R.string.star_uthiram_p1_ta));
			names.add(getString(R.string.rasi_kanni_ta) + " - " + getString(R.string.star_uthiram_p234_ta));
			names.add(getString(R.string.rasi_kanni_ta) + " - " + getString(R.string.star_hastham_ta));
			names.add(getString(R.string.rasi_kanni_ta) + " - " + getString(R.string.star_chithirai_p12_ta));
			names.add(getString(R.string.rasi_thulam_ta) + " - " + getString(R.string.star_chithirai_p34_ta));
			names.add(getString(R.string.rasi_thulam_ta) + " - " + getString(R.string.star_swathi_ta));
			names.add(getString(R.string.rasi_thulam_ta) + " - " + getString(R.string.star_visakam_p123_ta));
			names.add(getString(R.string.rasi_viruchigam_ta) + " - " + getString(R.string.star_visakam_p4_ta));
			names.add(getString(R.string.rasi_viruchigam_ta) + " - " + getString(R.string.star_anusham_ta));
			names.add(getString(R.string.rasi_viruchigam_ta) + " - " + getString(R.string.star_kettai_ta));
			names.add(getString(R.string.rasi_dhanusu_ta) + " - " + getString(R.string.star_moolam_ta));
			names.add(getString(R.string.rasi_dhanusu_ta) + " - " + getString(R.string.star_pooradam_ta));
			names.add(getString(R.string.rasi_dhanusu_ta) + " - " + getString(R.string.star_uthiradam_p1_ta));
			names.add(getString(R.string.rasi_magaram_ta) + " - " + getString(R.string.star_uthiradam_p234_ta));
			names.add(getString(R.string.rasi_magaram_ta) + " - " + getString(R.string.star_thiruvonam_ta));
			names.add(getString(R.string.rasi_magaram_ta) + " - " + getString(R.string.star_avittam_p12_ta));
			names.add(getString(R.string.rasi_kumbam_ta) + " - " + getString(R.string.star_avittam_p34_ta));
			names.add(getString(R.string.rasi_kumbam_ta) + " - " + getString(R.string.star_sathayam_ta));
			names.add(getString(R.string.rasi_kumbam_ta) + " - " + getString(R.string.star_poorattathi_p123_ta));
			names.add(getString(R.string.rasi_meenam_ta) + " - " + getString(R.string.star_poorattathi_p4_ta));
			names.add(getString(R.string.rasi_meenam_ta) + " - " + getString(R.string.star_uthirattathi_ta));
			names.add(getString(R.string.rasi_meenam_ta) + " - " + getString(R.string.star_revathi_ta));
		}else{

			names.add(getString(R.string.rasi_mesham_en) + " - " + getString(R.string.star_aswini_en));
			names.add(getString(R.string.rasi_mesham_en) + " - " + getString(R.string.star_bharani_en));
			names.add(getString(R.string.rasi_mesham_en) + " - " + getString(R.string.star_karthigai_p1_en));
			names.add(getString(R.string.rasi_rishabam_en) + " - " + getString(R.string.star_karthigai_p234_en));
			names.add(getString(R.string.rasi_rishabam_en) + " - " + getString(R.string.star_rohini_en));
			names.add(getString(R.string.rasi_rishabam_en) + " - " + getString(R.string.star_mirugasirisham_p12_en));
			names.add(getString(R.string.rasi_mithunam_en) + " - " + getString(R.string.star_mirugasirisham_p34_en));
			names.add(getString(R.string.rasi_mithunam_en) + " - " + getString(R.string.star_thiruvathirai_en));
			names.add(getString(R.string.rasi_mithunam_en) + " - " + getString(R.string.star_punarpoosam_p123_en));
			names.add(getString(R.string.rasi_kadagam_en) + " - " + getString(R.string.star_punarpoosam_p4_en));
			names.add(getString(R.string.rasi_kadagam_en) + " - " + getString(R.string.star_poosam_en));
			names.add(getString(R.string.rasi_kadagam_en) + " - " + getString(R.string.star_ayilyam_en));
			names.add(getString(R.string.rasi_simmam_en) + " - " + getString(R.string.star_magam_en));
			names.add(getString(R.string.rasi_simmam_en) + " - " + getString(R.string.star_pooram_en));
			names.add(getString(R.string.rasi_simmam_en) + " - " + getString(R.string.star_uthiram_p1_en));
			names.add(getString(R.string.rasi_kanni_en) + " - " + getString(R.string.star_uthiram_p234_en));
			names.add(getString(R.string.rasi_kanni_en) + " - " + getString(R.string.star_hastham_en));
			names.add(getString(R.string.rasi_kanni_en) + " - " + getString(R.string.star_chithirai_p12_en));
			names.add(getString(R.string.rasi_thulam_en) + " - " + getString(R.string.star_chithirai_p34_en));
			names.add(getString(R.string.rasi_thulam_en) + " - " + getString(R.string.star_swathi_en));
			names.add(getString(R.string.rasi_thulam_en) + " - " + getString(R.string.star_visakam_p123_en));
			names.add(getString(R.string.rasi_viruchigam_en) + " - " + getString(R.string.star_visakam_p4_en));
			names.add(getString(R.string.rasi_viruchigam_en) + " - " + getString(R.string.star_anusham_en));
			names.add(getString(R.string.rasi_viruchigam_en) + " - " + getString(R.string.star_kettai_en));
			names.add(getString(R.string.rasi_dhanusu_en) + " - " + getString(R.string.star_moolam_en));
			names.add(getString(R.string.rasi_dhanusu_en) + " - " + getString(R.string.star_pooradam_en));
			names.add(getString(R.string.rasi_dhanusu_en) + " - " + getString(R.string.star_uthiradam_p1_en));
			names.add(getString(R.string.rasi_magaram_en) + " - " + getString(R.string.star_uthiradam_p234_en));
			names.add(getString(R.string.rasi_magaram_en) + " - " + getString(R.string.star_thiruvonam_en));
			names.add(getString(R.string.rasi_magaram_en) + " - " + getString(R.string.star_avittam_p12_en));
			names.add(getString(R.string.rasi_kumbam_en) + " - " + getString(R.string.star_avittam_p34_en));
			names.add(getString(R.string.rasi_kumbam_en) + " - " + getString(R.string.star_sathayam_en));
			names.add(getString(R.string.rasi_kumbam_en) + " - " + getString(R.string.star_poorattathi_p123_en));
			names.add(getString(R.string.rasi_meenam_en) + " - " + getString(R.string.star_poorattathi_p4_en));
			names.add(getString(R.string.rasi_meenam_en) + " - " + getString(R.string.star_uthirattathi_en));
			names.add(getString(R.string.rasi_meenam_en) + " - " + getString(R.string.star_revathi_en));

		}
		
		// Holds one drawable per row, in the same order as names, so each rasi image is added
		// three times, once for each of its rows. Adding or removing a row in names without the
		// matching change here would pair labels with the wrong image.
		List<Integer> imgs = new ArrayList<>();
		
			imgs.add(R.drawable.rasi_img_mesham);
			imgs.add(R.drawable.rasi_img_mesham);
			imgs.add(R.drawable.rasi_img_mesham);
			imgs.add(R.drawable.rasi_img_rishabam);
			imgs.add(R.drawable.rasi_img_rishabam);
			imgs.add(R.drawable.rasi_img_rishabam);
			imgs.add(R.drawable.rasi_img_mithunam);
			imgs.add(R.drawable.rasi_img_mithunam);
			imgs.add(R.drawable.rasi_img_mithunam);
			imgs.add(R.drawable.rasi_img_kadagam);
			imgs.add(R.drawable.rasi_img_kadagam);
			imgs.add(R.drawable.rasi_img_kadagam);
			imgs.add(R.drawable.rasi_img_simmam);
			imgs.add(R.drawable.rasi_img_simmam);
			imgs.add(R.drawable.rasi_img_simmam);
			imgs.add(R.drawable.rasi_img_kanni);
			imgs.add(R.drawable.rasi_img_kanni);
			imgs.add(R.drawable.rasi_img_kanni);
			imgs.add(R.drawable.rasi_img_thulam);
			imgs.add(R.drawable.rasi_img_thulam);
			imgs.add(R.drawable.rasi_img_thulam);
			imgs.add(R.drawable.rasi_img_viruchigam);
			imgs.add(R.drawable.rasi_img_viruchigam);
			imgs.add(R.drawable.rasi_img_viruchigam);
			imgs.add(R.drawable.rasi_img_dhanusu);
			imgs.add(R.drawable.rasi_img_dhanusu);
			imgs.add(R.drawable.rasi_img_dhanusu);
			imgs.add(R.drawable.rasi_img_magaram);
			imgs.add(R.drawable.rasi_img_magaram);
			imgs.add(R.drawable.rasi_img_magaram);
			imgs.add(R.drawable.rasi_img_kumbam);
			imgs.add(R.drawable.rasi_img_kumbam);
			imgs.add(R.drawable.rasi_img_kumbam);
			imgs.add(R.drawable.rasi_img_meenam);
			imgs.add(R.drawable.rasi_img_meenam);
			imgs.add(R.drawable.rasi_img_meenam);
		
		// Each row map holds its label under "name" and its tag under "tag". StarListAdapter
		// receives these maps together with the image list.
		ArrayList<HashMap<String, String>> rasiNames = new ArrayList<>();
		for (int i=0;i<names.size();i++){
			HashMap<String, String> map = new HashMap<>();
			map.put("name", names.get(i));
			// The tag is the 1-based row number as a string: index 0 gets "1" and the last of the
			// 36 rows gets "36". This is the same numbering the position extras use.
			map.put("tag",String.valueOf(i+1));
			rasiNames.add(map);
		}
		
		StarListAdapter notes = new StarListAdapter(MatchingPopUp.this, rasiNames, imgs);
		ListView listView = findViewById(R.id.list);
		listView.setAdapter(notes);
		// A Gender of "M" in any letter case scrolls to the male position. Every other value,
		// including an empty string, uses FemalePosition.
		if(gender.equalsIgnoreCase("M")){
			// setSelection takes a 0-based index, so a MalePosition of "5" selects index 4, the
			// fifth row (rishabam - rohini).
			listView.setSelection(maleposition-1);

		}else{
			// The female row uses the same conversion, so "1" selects index 0, the first row.
			listView.setSelection(position-1);
		}

		// position1 is the 0-based row index. onRasiSelected reads the tapped view instead of
		// using it.
		listView.setOnItemClickListener((parent,view, position1, id)->onRasiSelected(parent,view,position1,id));

	}



	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
