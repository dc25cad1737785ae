/*
 * Shows reference height and weight for a child by age and gender, read from a JSON asset.
 * onCreateView loads the asset, fills the age spinner from its ageList, and wires the spinner and
 * the gender radio group. Both selection callbacks end in showMeasurements, which reads the entry
 * at the selected index in the array named after the chosen gender. The ENGLISH_VIEW preference
 * chooses between two variants of each text.
 */
package app.growth;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.utils.OpenAssetFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.dranevia.tamilcalendar.R;

public class GrowthFragment extends Fragment implements AdapterView.OnItemSelectedListener {
  private JSONArray ageList;
  private ImageView illustration;
  private ImageView femaleImage;
  private Spinner ageSpinner;
  private RadioGroup genderGroup;
  private TextView weightText, heightText;
  private RelativeLayout introLayout, measurementsLayout;
  private ImageView maleImage;
  private JSONObject kidsData;
  /**
   * Spinner position minus one. A value of -1 means the first spinner entry, which shows zeros
   * instead of data.
   */
  private int selectedIndex;
  /**
   * gender becomes "Male" or "Female" once a button is checked and names the JSON array to read;
   * before that it is null.
   */
  private String selectedAge, gender;
  private boolean englishMode;
  TextView titleText;
  View rootView;
  private TextView hintText;


  /**
   * Sets gender, shows the matching figure, hides the hint and reveals the measurements, then
   * refreshes for the current age. If neither id matches, nothing changes except that the refresh
   * still runs.
   */
  private void onGenderChanged(RadioGroup group, int checkedId) {
    if (group.getCheckedRadioButtonId() == R.id.rb_male) {
      gender = "Male";
      measurementsLayout.setVisibility(View.VISIBLE);
      maleImage.setVisibility(View.VISIBLE);
      // INVISIBLE keeps the hidden image's space so the layout does not shift; the hint uses GONE
      // and frees its space.
      femaleImage.setVisibility(View.INVISIBLE);
      hintText.setVisibility(View.GONE);
    } else if (group.getCheckedRadioButtonId() == R.id.rb_female) {
      gender = "Female";
      measurementsLayout.setVisibility(View.VISIBLE);
      femaleImage.setVisibility(View.VISIBLE);
      maleImage.setVisibility(View.INVISIBLE);
      hintText.setVisibility(View.GONE);
    }
    showMeasurements(selectedIndex);
  }


  /**
   * Does nothing until the asset has yielded an ageList. Index -1 shows zeros. Any other index
   * reads kidsData[gender][index]; for example, with "Male" and spinner position 3 it shows entry
   * 2 of the Male array. A missing key or index is caught and printed, and the texts stay as they
   * were.
   */
  private void showMeasurements(int index) {
    if (ageList != null) {
      try {
        if (index == -1) {
          heightText.setText("0 cm");
          weightText.setText("0 Kg");
        } else {
          JSONArray mainArray = kidsData.getJSONArray(gender);
          JSONObject object = mainArray.getJSONObject(index);
          heightText.setText(object.getString("height") + " cm");
          weightText.setText(object.getString("weight") + " Kg");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onViewCreated(rootView, savedInstanceState);
    rootView = inflater.inflate(R.layout.fragment_growth, container, false);
    illustration = rootView.findViewById(R.id.iv_6);
    illustration.setImageResource(R.drawable.ic_dtm_kids);
    // The language preference is read only when the view is created, so a change applies the next
    // time the view is built.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    englishMode = prefs.getBoolean("ENGLISH_VIEW", false);
    titleText = rootView.findViewById(R.id.ads_heading);
    titleText.setText(getResources().getString(englishMode ? R.string.growthmeasurement_heading_en : R.string.growthmeasurement_heading));
    TextView subtitleText = rootView.findViewById(R.id.ads_title1);
    subtitleText.setText(getResources().getString(englishMode ? R.string.growthmeasurement_heading_en : R.string.sub_heading));
    introLayout = rootView.findViewById(R.id.intro_layout);
    measurementsLayout =  rootView.findViewById(R.id.measurement_layout);
    maleImage =  rootView.findViewById(R.id.iv_male);
    femaleImage =  rootView.findViewById(R.id.iv_female);
    introLayout.setVisibility(View.VISIBLE);
    ageSpinner = rootView.findViewById(R.id.spinner_1);
    hintText = rootView.findViewById(R.id.hint);
    // Html.fromHtml renders the markup in the hint string resource.
    hintText.setText(Html.fromHtml(getResources().getString(englishMode ? R.string.hint_en : R.string.hint)));
    ageSpinner.setOnItemSelectedListener(this);
    genderGroup = rootView.findViewById(R.id.radioSex);
    heightText = rootView.findViewById(R.id.text_height);
    weightText = rootView.findViewById(R.id.text_weight);

    List<String> labels = new ArrayList<String>();

    // The asset needs an ageList array of objects with an age field, plus Male and Female arrays
    // whose entry i holds the height and weight for ageList entry i+1.
    String jsonText = OpenAssetFile.readJsonData(requireActivity(), "kidsdata.json");
    try {
      kidsData = new JSONObject(jsonText);
      ageList = kidsData.getJSONArray("ageList");
      for (int i = 0; i < ageList.length(); i++) {
        JSONObject petObject = ageList.getJSONObject(i);
        labels.add(petObject.getString("age"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    ArrayAdapter<String> dataAdapter =
        new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, labels);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    ageSpinner.setAdapter(dataAdapter);

    genderGroup = rootView.findViewById(R.id.radioSex);
    // onGenderChanged reads the checked id from the group itself.
    genderGroup.setOnCheckedChangeListener((group, checkedId) ->onGenderChanged(group, checkedId));
    return rootView;
  }


  @Override
  public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
    // Position 0 maps to -1; for example, position 3 selects index 2 in the gender arrays.
    selectedIndex = position - 1;
    selectedAge = parent.getItemAtPosition(position).toString();
    showMeasurements(selectedIndex);
  }

  /**
   * With nothing selected, the previous measurements stay on screen.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
