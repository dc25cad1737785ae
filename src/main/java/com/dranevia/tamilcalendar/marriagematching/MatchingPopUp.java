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
	 * Handles a tap on a row. It returns the row's visible text as "rasiName" and the tag on the
	 * same view as "rasiTag" with RESULT_OK, then closes the popup.
	 */
	private void onRasiSelected(AdapterView<?> parent, View view, int position, long id) {
		String selectedRasi = null;
		String selectedRasiTag = null;
		
		TextView selectedRasiView = view.findViewById(R.id.rasiName);
		selectedRasi = selectedRasiView.getText().toString();
		selectedRasiTag = selectedRasiView.getTag().toString();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("rasiName", selectedRasi);
		returnIntent.putExtra("rasiTag",selectedRasiTag);
		
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android refuses window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
		setContentView(R.layout.rasi_matching_rasi_popup);

		//this will check if English is enabled or Tamil is enabled
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean english = prefs.getBoolean("ENGLISH_VIEW",false);
		String gender = getIntent().getStringExtra("Gender");
		// Both positions arrive as strings and are parsed whatever the gender is. Each extra must
		// therefore be present and numeric, or parseInt throws.
		int position = Integer.parseInt(getIntent().getStringExtra("FemalePosition"));
		int maleposition = Integer.parseInt(getIntent().getStringExtra("MalePosition"));

		// There are 36 rows in fixed order, three per leading string. Row i gets tag i+1 and image
		// imgs.get(i), so both language branches must keep the same count and order.
		List<String> names = new ArrayList<>();
		
		// ENGLISH_VIEW defaults to false, so the first branch is used unless the preference is
		// set.
		if(!english){
			names.add(getString(2132019980) + " - " + getString(2132019887));
			names.add(getString(2132019980) + " - " + getString(2132019893));
			names.add(getString(2132019980) + " - " + getString(2132019970));
			names.add(getString(2132020073) + " - " + getString(2132019971));
			names.add(getString(2132020073) + " - " + getString(2132020074));
			names.add(getString(2132020073) + " - " + getString(2132019983));
			names.add(getString(2132019981) + " - " + getString(2132019984));
			names.add(getString(2132019981) + " - " + getString(2132020106));
			names.add(getString(2132019981) + " - " + getString(2132020046));
			names.add(getString(2132019966) + " - " + getString(2132020047));
			names.add(getString(2132019966) + " - " + getString(2132020052));
			names.add(getString(2132019966) + " - " + getString(2132019892));
			names.add(getString(2132020082) + " - " + getString(2132019975));
			names.add(getString(2132020082) + " - " + getString(2132020049));
			names.add(getString(2132020082) + " - " + getString(2132020121));
			names.add(getString(2132019967) + " - " + getString(2132020122));
			names.add(getString(2132019967) + " - " + getString(2132019888));
			names.add(getString(2132019967) + " - " + getString(2132019908));
			names.add(getString(2132020108) + " - " + getString(2132019909));
			names.add(getString(2132020108) + " - " + getString(2132020090));
			names.add(getString(2132020108) + " - " + getString(2132020149));
			names.add(getString(2132020148) + " - " + getString(2132020150));
			names.add(getString(2132020148) + " - " + getString(2132019883));
			names.add(getString(2132020148) + " - " + getString(2132019972));
			names.add(getString(2132019927) + " - " + getString(2132020001));
			names.add(getString(2132019927) + " - " + getString(2132020048));
			names.add(getString(2132019927) + " - " + getString(2132020119));
			names.add(getString(2132019976) + " - " + getString(2132020120));
			names.add(getString(2132019976) + " - " + getString(2132020107));
			names.add(getString(2132019976) + " - " + getString(2132019890));
			names.add(getString(2132019973) + " - " + getString(2132019891));
			names.add(getString(2132019973) + " - " + getString(2132020075));
			names.add(getString(2132019973) + " - " + getString(2132020050));
			names.add(getString(2132019979) + " - " + getString(2132020051));
			names.add(getString(2132019979) + " - " + getString(2132020118));
			names.add(getString(2132019979) + " - " + getString(2132020072));
		}else{

			names.add(getString(2132019198) + " - " + getString(2132017454));
			names.add(getString(2132019198) + " - " + getString(2132017482));
			names.add(getString(2132019198) + " - " + getString(2132018950));
			names.add(getString(2132020543) + " - " + getString(2132018952));
			names.add(getString(2132020543) + " - " + getString(2132020545));
			names.add(getString(2132020543) + " - " + getString(2132019206));
			names.add(getString(2132019200) + " - " + getString(2132019208));
			names.add(getString(2132019200) + " - " + getString(2132020768));
			names.add(getString(2132019200) + " - " + getString(2132020443));
			names.add(getString(2132018937) + " - " + getString(2132020445));
			names.add(getString(2132018937) + " - " + getString(2132020460));
			names.add(getString(2132018937) + " - " + getString(2132017471));
			names.add(getString(2132020637) + " - " + getString(2132019076));
			names.add(getString(2132020637) + " - " + getString(2132020449));
			names.add(getString(2132020637) + " - " + getString(2132020830));
			names.add(getString(2132018943) + " - " + getString(2132020832));
			names.add(getString(2132018943) + " - " + getString(2132017459));
			names.add(getString(2132018943) + " - " + getString(2132017641));
			names.add(getString(2132020776) + " - " + getString(2132017643));
			names.add(getString(2132020776) + " - " + getString(2132020707));
			names.add(getString(2132020776) + " - " + getString(2132020856));
			names.add(getString(2132020854) + " - " + getString(2132020858));
			names.add(getString(2132020854) + " - " + getString(2132017430));
			names.add(getString(2132020854) + " - " + getString(2132018954));
			names.add(getString(2132018507) + " - " + getString(2132019246));
			names.add(getString(2132018507) + " - " + getString(2132020447));
			names.add(getString(2132018507) + " - " + getString(2132020826));
			names.add(getString(2132019080) + " - " + getString(2132020828));
			names.add(getString(2132019080) + " - " + getString(2132020770));
			names.add(getString(2132019080) + " - " + getString(2132017467));
			names.add(getString(2132018979) + " - " + getString(2132017469));
			names.add(getString(2132018979) + " - " + getString(2132020559));
			names.add(getString(2132018979) + " - " + getString(2132020451));
			names.add(getString(2132019196) + " - " + getString(2132020453));
			names.add(getString(2132019196) + " - " + getString(2132020822));
			names.add(getString(2132019196) + " - " + getString(2132020534));

		}
		
		// There is one image per row, the same length as names. Each id repeats three times to
		// follow the three-row grouping of names.
		List<Integer> imgs = new ArrayList<>();
		
			imgs.add(2131231205);
			imgs.add(2131231205);
			imgs.add(2131231205);
			imgs.add(2131231207);
			imgs.add(2131231207);
			imgs.add(2131231207);
			imgs.add(2131231206);
			imgs.add(2131231206);
			imgs.add(2131231206);
			imgs.add(2131231200);
			imgs.add(2131231200);
			imgs.add(2131231200);
			imgs.add(2131231208);
			imgs.add(2131231208);
			imgs.add(2131231208);
			imgs.add(2131231201);
			imgs.add(2131231201);
			imgs.add(2131231201);
			imgs.add(2131231211);
			imgs.add(2131231211);
			imgs.add(2131231211);
			imgs.add(2131231212);
			imgs.add(2131231212);
			imgs.add(2131231212);
			imgs.add(2131231199);
			imgs.add(2131231199);
			imgs.add(2131231199);
			imgs.add(2131231203);
			imgs.add(2131231203);
			imgs.add(2131231203);
			imgs.add(2131231202);
			imgs.add(2131231202);
			imgs.add(2131231202);
			imgs.add(2131231204);
			imgs.add(2131231204);
			imgs.add(2131231204);
		
		// Each map holds the display text under "name" and the 1-based row number as text under
		// "tag". The first row gets "1" and the last gets "36".
		ArrayList<HashMap<String, String>> rasiNames = new ArrayList<>();
		for (int i=0;i<names.size();i++){
			HashMap<String, String> map = new HashMap<>();
			map.put("name", names.get(i));
			map.put("tag",String.valueOf(i+1));
			rasiNames.add(map);
		}
		
		StarListAdapter notes = new StarListAdapter(MatchingPopUp.this, rasiNames, imgs);
		ListView listView = findViewById(R.id.list);
		listView.setAdapter(notes);
		// Only "M", in any case, selects the male position; every other value uses the female one.
		// Positions are 1-based, so 1 scrolls to the first row.
		if(gender.equalsIgnoreCase("M")){
			listView.setSelection(maleposition-1);

		}else{
			listView.setSelection(position-1);
		}

		// The parameter is named position1 because a lambda parameter may not reuse the name of
		// the local variable position.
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
