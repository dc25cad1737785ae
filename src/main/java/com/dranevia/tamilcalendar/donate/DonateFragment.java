/*
 * Shows a donation screen with three amount options and a donate button. Its text is English or
 * Tamil according to the ENGLISH_VIEW flag in the default preferences. Button prices come from the
 * "inAppDetails" argument. The chosen option maps to an amount, and a click checks connectivity
 * before passing that amount to the host activity, which must implement DonateListener.
 */
package com.dranevia.tamilcalendar.donate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DonateFragment extends Fragment {

  private RadioGroup planGroup;
  private RadioButton donate1Button, donate2Button, donate3Button;
  private TextView donateButton;
  /**
   * The default 5 matches the second option, and it is used if the selection never changes.
   */
  private int selectedAmount = 5;
  private DonateListener listener;
  private Activity activity;
  View rootView;

  /**
   * onCreateView reads getArguments() without a null check, so callers must pass a bundle,
   * normally holding "inAppDetails".
   */
  public static Fragment getInstance(Bundle arguments) {
    Fragment fragment = new DonateFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  private void donate() {
    String connStatus = NetworkUtils.getNetworkStatus(activity);
    // Only a status equal to "ONLINE", ignoring case, lets the donation proceed. listener is null
    // if the host does not implement DonateListener.
    if (connStatus.equalsIgnoreCase("ONLINE")) {
      listener.onDonate(selectedAmount);
    } else {
      Toast.makeText(activity, getResources()
          .getString(R.string.tamil_str_messages_offline), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Expects a JSON array of objects with productId and price. For example,
   * [{"productId":"donate_2","price":"$4.99"}] relabels the second button. Unknown ids are
   * skipped. A null or malformed string, or a missing key, stops at that point, and the labels
   * already set are kept.
   */
  private void applyPrices(String inAppDetails) {
    try {
      JSONArray detailsArray = new JSONArray(inAppDetails);
      for (int i = 0, count = detailsArray.length(); i < count; i++) {
        JSONObject details = detailsArray.getJSONObject(i);
        String productId = details.getString("productId");
        String price = details.getString("price");

        if (productId.equalsIgnoreCase("donate_1")) {
          donate1Button.setText(price);
        } else if (productId.equalsIgnoreCase("donate_2")) {
          donate2Button.setText(price);
        } else if (productId.equalsIgnoreCase("donate_3")) {
          donate3Button.setText(price);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Any id other than the first two, including -1 when the group is cleared, selects 10.
   */
  private void onPlanChanged(RadioGroup group, int checkedId) {
    if (checkedId == R.id.donate1Button) {
      selectedAmount = 2;
    } else if (checkedId == R.id.donate2Button) {
      selectedAmount = 5;
    } else {
      selectedAmount = 10;
    }
  }

  private void onDonateClicked(View view) {
    donate();
  }

  /**
   * Stores the activity for the network check and the toast. onDetach clears it.
   */
  @Override
  public void onAttach(Activity activity) {
    this.activity = activity;
    super.onAttach(activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.donate, container, false);
    planGroup = (RadioGroup) rootView.findViewById(R.id.planGroup);
    donate1Button = (RadioButton) rootView.findViewById(R.id.donate1Button);
    donate2Button = (RadioButton) rootView.findViewById(R.id.donate2Button);
    donate3Button = (RadioButton) rootView.findViewById(R.id.donate3Button);
    donateButton = (TextView) rootView.findViewById(R.id.donateButton);

    TextView donateOptionPlaceholder = (TextView) rootView.findViewById(R.id.donateOptionPlaceholder);

    TextView donateInfo = (TextView) rootView.findViewById(R.id.donateInfo);
    TextView donateInfo2 = (TextView) rootView.findViewById(R.id.donateInfo2);
    TextView donateInfo3 = (TextView) rootView.findViewById(R.id.donateInfo3);
    TextView donateInfo4 = (TextView) rootView.findViewById(R.id.donateInfo4);

    // These are the default shared preferences, not the named file used by the billing classes.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    if (prefs.getBoolean("ENGLISH_VIEW", false)) {
      donateOptionPlaceholder.setText(R.string.english_str_donate_option_placeholder);
      donateInfo.setText(R.string.english_str_donate_info);
      donateInfo2.setText(R.string.english_str_donate_info2);
      donateInfo3.setText(R.string.english_str_donate_info3);
      donateInfo4.setText(R.string.english_str_donate_info4);

      donateButton.setText(R.string.english_str_action_donate_button);
    } else {
      donateOptionPlaceholder.setText(R.string.tamil_str_donate_option_placeholder);
      donateInfo.setText(R.string.tamil_str_donate_info);
      donateInfo2.setText(R.string.tamil_str_donate_info2);
      donateInfo3.setText(R.string.tamil_str_donate_info3);
      donateInfo4.setText(R.string.tamil_str_donate_info4);

      donateButton.setText(R.string.tamil_str_action_donate_button);
    }

    Bundle args = getArguments();
    applyPrices(args.getString("inAppDetails"));

    planGroup.setOnCheckedChangeListener(this::onPlanChanged);
    donateButton.setOnClickListener(this::onDonateClicked);

    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    activity = null;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // If the host does not implement DonateListener, the cast failure is swallowed and listener
    // stays null.
    try {
      this.listener = (DonateListener) context;
    } catch (ClassCastException e) {
      // host does not implement DonateListener
    }
  }
}
