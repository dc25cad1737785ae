/*
 * Presents a pick list of 36 star entries paired with rasi icons and returns the tapped one to the
 * caller. Labels come from Tamil or English string resources, chosen by the shared ENGLISH_VIEW
 * preference. The row texts, the icon list and a 1-based tag per row are built so that index i of
 * each refers to the same entry. The adapter receives them together, and the list is scrolled to
 * the row for the caller's gender. A tap sends the row's text and tag back with RESULT_OK and
 * closes the activity.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.matching.StarListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatchingPopUp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature is still legal here because it runs before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.marriage_matching_popup);
		SharedPreferences tcPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isEnglish = tcPrefs.getBoolean("ENGLISH_VIEW", false);

		// Gender, FemalePosition and MalePosition must all be present, because the intent carries
		// the positions as strings. parseInt throws on null or non-numeric text, so both positions
		// must parse even though only one is used.
		String gender = getIntent().getStringExtra("Gender");
		String strFemalePosition = getIntent().getStringExtra("FemalePosition");
		String strMalePosition = getIntent().getStringExtra("MalePosition");
		int femalePosition = Integer.parseInt(strFemalePosition);
		int malePosition = Integer.parseInt(strMalePosition);

		// Labels are "rasi - star" strings added three per rasi, twelve rasis in order, giving 36
		// rows. Entries using the *_patham resources repeat a star that also ends the previous
		// rasi's group.
		List<String> starRasiList = new ArrayList<String>();
		if (!isEnglish) {
			starRasiList
					.add(getString(R.string.mesham) + " - " + getString(R.string.ashwini));
			starRasiList.add(getString(R.string.mesham) + " - " + getString(R.string.barani));
			starRasiList.add(getString(R.string.mesham) + " - "
					+ getString(R.string.karthigai_nakshtaram));
			starRasiList.add(getString(R.string.rishbam) + " - "
					+ getString(R.string.karthigai_nakshtaram_patham));
			starRasiList.add(getString(R.string.rishbam) + " - " + getString(R.string.rohini));
			starRasiList.add(getString(R.string.rishbam) + " - "
					+ getString(R.string.mirugashrisam));
			starRasiList.add(getString(R.string.midhunam) + " - "
					+ getString(R.string.mirugashrisam_patham));
			starRasiList.add(getString(R.string.midhunam) + " - "
					+ getString(R.string.thiruvadurai));
			starRasiList.add(getString(R.string.midhunam) + " - "
					+ getString(R.string.punarpusam));
			starRasiList.add(getString(R.string.kadagam) + " - "
					+ getString(R.string.punarpusam_patham));
			starRasiList.add(getString(R.string.kadagam) + " - " + getString(R.string.pusam));
			starRasiList.add(getString(R.string.kadagam) + " - " + getString(R.string.ayilium));
			starRasiList.add(getString(R.string.simam) + " - " + getString(R.string.magam));
			starRasiList.add(getString(R.string.simam) + " - " + getString(R.string.puram));
			starRasiList.add(getString(R.string.simam) + " - " + getString(R.string.uttram));
			starRasiList.add(getString(R.string.kanni) + " - "
					+ getString(R.string.uttram_patham));
			starRasiList.add(getString(R.string.kanni) + " - " + getString(R.string.astham));
			starRasiList.add(getString(R.string.kanni) + " - " + getString(R.string.chitarai));
			starRasiList.add(getString(R.string.thulam) + " - "
					+ getString(R.string.chitarai_patham));
			starRasiList.add(getString(R.string.thulam) + " - " + getString(R.string.swathi));
			starRasiList.add(getString(R.string.thulam) + " - " + getString(R.string.visagam));
			starRasiList.add(getString(R.string.viruchukam) + " - "
					+ getString(R.string.visagam_patham));
			starRasiList.add(getString(R.string.viruchukam) + " - "
					+ getString(R.string.anusham));
			starRasiList.add(getString(R.string.viruchukam) + " - " + getString(R.string.katai));
			starRasiList.add(getString(R.string.dhansu) + " - " + getString(R.string.moolam));
			starRasiList.add(getString(R.string.dhansu) + " - " + getString(R.string.puradam));
			starRasiList
					.add(getString(R.string.dhansu) + " - " + getString(R.string.uthridam));
			starRasiList.add(getString(R.string.maharam) + " - "
					+ getString(R.string.uthridam_patham));
			starRasiList.add(getString(R.string.maharam) + " - "
					+ getString(R.string.thiruvonam));
			starRasiList.add(getString(R.string.maharam) + " - " + getString(R.string.avitam));
			starRasiList.add(getString(R.string.kumbam) + " - "
					+ getString(R.string.avitam_patham));
			starRasiList.add(getString(R.string.kumbam) + " - " + getString(R.string.sadiyam));
			starRasiList.add(getString(R.string.kumbam) + " - "
					+ getString(R.string.puratadhi));
			starRasiList.add(getString(R.string.meenam) + " - "
					+ getString(R.string.puratadhi_patham));
			starRasiList.add(getString(R.string.meenam) + " - "
					+ getString(R.string.utharatadhi));
			starRasiList.add(getString(R.string.meenam) + " - " + getString(R.string.revathi));
		} else {
			starRasiList.add(getString(R.string.mesham_en) + " - "
					+ getString(R.string.ashwini_en));
			starRasiList.add(getString(R.string.mesham_en) + " - "
					+ getString(R.string.barani_en));
			starRasiList.add(getString(R.string.mesham_en) + " - "
					+ getString(R.string.karthigai_nakshtaram_en));
			starRasiList.add(getString(R.string.rishbam_en) + " - "
					+ getString(R.string.karthigai_nakshtaram_patham_en));
			starRasiList.add(getString(R.string.rishbam_en) + " - "
					+ getString(R.string.rohini_en));
			starRasiList.add(getString(R.string.rishbam_en) + " - "
					+ getString(R.string.mirugashrisam_en));
			starRasiList.add(getString(R.string.midhunam_en) + " - "
					+ getString(R.string.mirugashrisam_patham_en));
			starRasiList.add(getString(R.string.midhunam_en) + " - "
					+ getString(R.string.thiruvadurai_en));
			starRasiList.add(getString(R.string.midhunam_en) + " - "
					+ getString(R.string.punarpusam_en));
			starRasiList.add(getString(R.string.kadagam_en) + " - "
					+ getString(R.string.punarpusam_patham_en));
			starRasiList.add(getString(R.string.kadagam_en) + " - "
					+ getString(R.string.pusam_en));
			starRasiList.add(getString(R.string.kadagam_en) + " - "
					+ getString(R.string.ayilium_en));
			starRasiList.add(getString(R.string.simam_en) + " - "
					+ getString(R.string.magam_en));
			starRasiList.add(getString(R.string.simam_en) + " - "
					+ getString(R.string.puram_en));
			starRasiList.add(getString(R.string.simam_en) + " - "
					+ getString(R.string.uttram_en));
			starRasiList.add(getString(R.string.kanni_en) + " - "
					+ getString(R.string.uttram_patham_en));
			starRasiList.add(getString(R.string.kanni_en) + " - "
					+ getString(R.string.astham_en));
			starRasiList.add(getString(R.string.kanni_en) + " - "
					+ getString(R.string.chitarai_en));
			starRasiList.add(getString(R.string.thulam_en) + " - "
					+ getString(R.string.chitarai_patham_en));
			starRasiList.add(getString(R.string.thulam_en) + " - "
					+ getString(R.string.swathi_en));
			starRasiList.add(getString(R.string.thulam_en) + " - "
					+ getString(R.string.visagam_en));
			starRasiList.add(getString(R.string.viruchukam_en) + " - "
					+ getString(R.string.visagam_patham_en));
			starRasiList.add(getString(R.string.viruchukam_en) + " - "
					+ getString(R.string.anusham_en));
			starRasiList.add(getString(R.string.viruchukam_en) + " - "
					+ getString(R.string.katai_en));
			starRasiList.add(getString(R.string.dhansu_en) + " - "
					+ getString(R.string.moolam_en));
			starRasiList.add(getString(R.string.dhansu_en) + " - "
					+ getString(R.string.puradam_en));
			starRasiList.add(getString(R.string.dhansu_en) + " - "
					+ getString(R.string.uthridam_en));
			starRasiList.add(getString(R.string.maharam_en) + " - "
					+ getString(R.string.uthridam_patham_en));
			starRasiList.add(getString(R.string.maharam_en) + " - "
					+ getString(R.string.thiruvonam_en));
			starRasiList.add(getString(R.string.maharam_en) + " - "
					+ getString(R.string.avitam_en));
			starRasiList.add(getString(R.string.kumbam_en) + " - "
					+ getString(R.string.avitam_patham_en));
			starRasiList.add(getString(R.string.kumbam_en) + " - "
					+ getString(R.string.sadiyam_en));
			starRasiList.add(getString(R.string.kumbam_en) + " - "
					+ getString(R.string.puratadhi_en));
			starRasiList.add(getString(R.string.meenam_en) + " - "
					+ getString(R.string.puratadhi_patham_en));
			starRasiList.add(getString(R.string.meenam_en) + " - "
					+ getString(R.string.utharatadhi_en));
			starRasiList.add(getString(R.string.meenam_en) + " - "
					+ getString(R.string.revathi_en));

		}

		// Each drawable is added three times in rasi order, so rasiIcon.get(i) lines up with
		// starRasiList.get(i). Adding or removing a label without the matching icon would shift
		// every later row's icon.
		List<Integer> rasiIcon = new ArrayList<Integer>();
		rasiIcon.add(R.drawable.dv_mesha);
		rasiIcon.add(R.drawable.dv_mesha);
		rasiIcon.add(R.drawable.dv_mesha);
		rasiIcon.add(R.drawable.dv_rishabha);
		rasiIcon.add(R.drawable.dv_rishabha);
		rasiIcon.add(R.drawable.dv_rishabha);
		rasiIcon.add(R.drawable.dv_mithunam);
		rasiIcon.add(R.drawable.dv_mithunam);
		rasiIcon.add(R.drawable.dv_mithunam);
		rasiIcon.add(R.drawable.dv_kada);
		rasiIcon.add(R.drawable.dv_kada);
		rasiIcon.add(R.drawable.dv_kada);
		rasiIcon.add(R.drawable.dv_sima);
		rasiIcon.add(R.drawable.dv_sima);
		rasiIcon.add(R.drawable.dv_sima);
		rasiIcon.add(R.drawable.dv_kanya);
		rasiIcon.add(R.drawable.dv_kanya);
		rasiIcon.add(R.drawable.dv_kanya);
		rasiIcon.add(R.drawable.dv_tula);
		rasiIcon.add(R.drawable.dv_tula);
		rasiIcon.add(R.drawable.dv_tula);
		rasiIcon.add(R.drawable.dv_virshika);
		rasiIcon.add(R.drawable.dv_virshika);
		rasiIcon.add(R.drawable.dv_virshika);
		rasiIcon.add(R.drawable.dv_dhanu);
		rasiIcon.add(R.drawable.dv_dhanu);
		rasiIcon.add(R.drawable.dv_dhanu);
		rasiIcon.add(R.drawable.dv_makara);
		rasiIcon.add(R.drawable.dv_makara);
		rasiIcon.add(R.drawable.dv_makara);

		rasiIcon.add(R.drawable.dv_kumbha);
		rasiIcon.add(R.drawable.dv_kumbha);
		rasiIcon.add(R.drawable.dv_kumbha);
		rasiIcon.add(R.drawable.dv_meenam);
		rasiIcon.add(R.drawable.dv_meenam);
		rasiIcon.add(R.drawable.dv_meenam);

		// Each row map holds the label under "name" and its 1-based position under "tag". For
		// example, the fifth entry (index 4, the rohini row) gets tag "5".
		ArrayList<HashMap<String, String>> rasiList = new ArrayList<HashMap<String, String>>();
		int totalStars = starRasiList.size();
		for (int i = 0; i < totalStars; i++) {
			HashMap<String, String> rasiItem = new HashMap<String, String>();
			rasiItem.put("name", starRasiList.get(i));
			rasiItem.put("tag", String.valueOf(i + 1));
			rasiList.add(rasiItem);
		}

		// The adapter gets the row maps and the icon list as two separate lists, so both must keep
		// the same length and order.
		StarListAdapter adapter = new StarListAdapter(this, rasiList, rasiIcon);
		ListView rasiListView = findViewById(R.id.listView1);
		rasiListView.setAdapter(adapter);

		// Positions arrive 1-based, so 1 is subtracted to get the list index. A male position of
		// "5" scrolls to index 4, the fifth row. "M" in any case uses the male position; any other
		// gender uses the female one.
		if (gender.equalsIgnoreCase("M")) {
			rasiListView.setSelection(malePosition - 1);
		} else {
			rasiListView.setSelection(femalePosition - 1);
		}

		rasiListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {

						// The result is read from the tapped row's rasiName view rather than from
						// the row maps, so it carries whatever text and tag that view holds.
						TextView valueTV = (TextView) itemView
								.findViewById(R.id.rasiName);

						String name = valueTV.getText().toString();
						// toString() here requires the view's tag to be non-null.
						String tag = valueTV.getTag().toString();

						Intent data = new Intent();
						data.putExtra("rasiName", name);
						data.putExtra("rasiTag", tag);

						// The result is set before finish() so the caller receives both extras
						// with RESULT_OK.
						setResult(RESULT_OK, data);
						finish();

					}
				});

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
