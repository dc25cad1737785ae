/*
 * Fetches one matrimony profile by id from a server, shows it, and lets the viewer shortlist it,
 * request photos, open its gallery, report it, and call or email once its contacts are unlocked.
 * onAttach must run first, because it stores the activity used as context everywhere and casts it
 * to the ProfileActionListener that handles gallery, call, email, unlock and status updates.
 * onCreateView binds the views, reads the requested id from the arguments and calls loadProfile.
 * loadProfile's POST response fills the JSON section fields, the text views and the state strings
 * that onClick, shortlist, requestPhoto and openGallery later read. Network failures appear as a
 * snackbar or as a no-connection panel that retries the load.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OmmProfileFragItem extends Fragment implements
		android.view.View.OnClickListener {

	/**
	 * Process-wide Universal Image Loader instance; onCreateView initialises it if needed, and
	 * loadProfile uses it for the main photo.
	 */
	private ImageLoader imageLoader;
	/**
	 * Built only when the stored viewer gender preference is non-empty; otherwise it stays null
	 * and is passed as null to displayImage.
	 */
	private DisplayImageOptions displayImageOptions;
	/**
	 * Starts as the "requestedProfileId" argument and is replaced by the loaded profile's
	 * registeredPId; it is sent as the requested, shortlisted and reported id.
	 */
	private String profileId = "";
	/**
	 * "Y" means shortlisted; shortlist sends the opposite value, and the server's reply overwrites
	 * this field.
	 */
	private String isShortlisted = "";
	/**
	 * Set by a successful loadProfile; "Y" hides the unlock button and shortlist row, and "N"
	 * makes every contact tap open the purchase dialog instead.
	 */
	private String isPurchased;
	/**
	 * Server-supplied price text, appended after the rupee label in both dialog types.
	 */
	private String profilePrice;

	/**
	 * Server photo-request code. loadProfile and openGallery map "RP", "RW" and "RD" to their
	 * texts, requestPhoto sends the current value as imgAction, and a successful request sets it
	 * to "RW".
	 */
	private String photoRequestStatus = "";
	/**
	 * "N" while a photo request is in flight and "Y" once it answers or fails; onClick only starts
	 * a request while it is "Y", so repeated taps send one request.
	 */
	private String photoRequestEnabled = "Y";
	/**
	 * Serialised pGallery array; empty or "[]" means no photos, so openGallery shows a status
	 * message instead of opening the gallery.
	 */
	private String galleryJson = "";
	/**
	 * Raw contactDetails strings, stored without parsing; setContactField parses them for display,
	 * and they go unchanged to makeCall and sendEmail.
	 */
	private String mobileNoValue = "";
	private String alternateMobileNoValue = "";
	private String emailValue = "";

	// JSONObjects
	private JSONObject basicDetails = null;
	/**
	 * Sections of the last successful profile response; only loadProfile assigns them, and they
	 * are read only while it fills the views.
	 */
	private JSONObject contactDetails = null;
	private JSONObject locationDetails = null;
	private JSONObject religiousDetails = null;
	private JSONObject aboutDetails = null;
	private JSONObject professionDetails = null;
	private JSONObject familyDetails = null;

	/**
	 * Created non-cancelable in onCreateView and shared by shortlist and requestPhoto; each
	 * changes its message before showing it.
	 */
	private ProgressDialog progressDialog;
	private View rootView;
	/**
	 * displayImage is resized in onCreateView to a square as wide as the screen.
	 */
	private ImageView displayImage, shortlistIcon;
	private TextView nameTitle, ageCityTitle;
	// Personal TextViews
	private TextView profileName, gender, age, height, weight, maritalStatus,
			physicalStatus, registeredId;
	private TextView children, dob, motherTongue, eatingHabit, complexion,
			bodyType;
	
	// Contact Details
	private TextView contactNumber, contactEmail, alternateContactNo;

	// Location TextViews
	private TextView country, state, city;
	// Religious TextViews
	private TextView religion, caste, subCaste, gothra, star, rasi;
	private TextView aboutProfile;
	private TextView requestPhotoText;

	// Professional Informations
	private TextView education, employedIn, occupation, annualIncome;

	// Family TextViews
	private TextView familyValues, familyType, familyStatus, fatherOccupation,
			motherOccupation, brothers, brothersMaritalStatus, sisters,
			sistersMaritalStatus;
	/**
	 * Captured in onAttach and used as the Context for preferences, URLs, Volley, dialogs and
	 * resources.
	 */
	private Activity activity;
	/**
	 * shortlistLayout is hidden for purchased profiles; tapping noConnectionLayout retries the
	 * load after showNoConnection.
	 */
	private LinearLayout shortlistLayout, noConnectionLayout;
	private ProgressBar progressBar;

	/**
	 * Visible only while the profile is not purchased; a tap sends an unlock request with no
	 * confirmation dialog.
	 */
	private Button contactUnlockButton;

	/**
	 * The hosting activity, cast in onAttach; the fragment passes it gallery, call, email, unlock
	 * and shortlist-status actions.
	 */
	private ProfileActionListener actionListener;
	/**
	 * Created in onCreateView before any click can log an event.
	 */
	AnalyticsTracker analytics;

	/**
	 * Shows a purchase dialog when dialogType is "PURCHASE_TYPE" (case-insensitive) and a
	 * shortlist-success dialog for anything else; only the purchase variant does anything on its
	 * button besides dismissing.
	 */
	private void showActionDialog(final String dialogType) {
		final Dialog dialog;
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(dialogType.equalsIgnoreCase("PURCHASE_TYPE")) {
			dialog.setContentView(R.layout.omm_dialog_purchase);
		} else {
			dialog.setContentView(R.layout.omm_dialog_shortlist);
		}
		
		dialog.setCancelable(true);
		ImageView dialogIcon;
		// The window attributes are copied now but applied only after dialog.show() at the end, so
		// the dialog wraps its content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		/* LAUNCH DIALOG */
		final AppCompatButton closeButton = dialog.findViewById(R.id.bt_close);
		dialogIcon = dialog.findViewById(R.id.dialog_icon);
		TextView title = dialog
				.findViewById(R.id.dialog_title);
		TextView desc = dialog
				.findViewById(R.id.dialog_desc);
		if(dialogType.equalsIgnoreCase("PURCHASE_TYPE")) {
			closeButton.setText(activity.getResources().getString(R.string.omm_get_now));
			dialogIcon.setImageResource(R.drawable.omm_unlock);
			// The profile name is read from the profileName view, so the texts are only complete
			// after loadProfile has filled it.
			title.setText(activity.getResources().getString(R.string.omm_contact) + " " + profileName.getText().toString());
			desc.setText(activity.getResources().getString(R.string.omm_just_rs) + " "+profilePrice);
		} else {
			closeButton.setText(activity.getResources().getString(R.string.omm_ok));
			dialogIcon.setImageResource(R.drawable.omm_vanakkam_img);
			title.setText(activity.getResources().getString(R.string.omm_shortlist_sucess));
			desc.setText(activity.getResources().getString(R.string.omm_contact) + " " + profileName.getText().toString() + " " + activity.getResources().getString(R.string.omm_just_rs) + " "+profilePrice);
		}
		dialog.findViewById(R.id.bt_close)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In the purchase dialog the button checks connectivity and then asks the
						// host to unlock this one profile; the dialog is dismissed either way.
						if(dialogType.equalsIgnoreCase("PURCHASE_TYPE")) {
							String networkState = NetworkUtils2.isOnline(activity);
							if(networkState.equals("ONLINE")) {
								ArrayList<String> profilesList = new ArrayList<>();
								// The unlock list always holds exactly the id shown in
								// registeredId.
								profilesList.add(registeredId.getText().toString());
								analytics.logCustomEvent("Matrimony", "omm_action", "Dialog_Unlock_Btn", 0);
								actionListener.unlockContacts(profilesList);
							} else {
								showNoInternetMessage();
							}
						}
						dialog.dismiss();
					}
				});
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * With no photos the viewer gets a snackbar chosen by photoRequestStatus; for example "RW"
	 * gives "Photo request is pending", and an unknown code gives the no-image string. Otherwise
	 * the raw gallery JSON goes to the host.
	 */
	public void openGallery() {
		if (galleryJson.equalsIgnoreCase("[]") || galleryJson.isEmpty()) {
			String msgString = "";
			if (photoRequestStatus.equalsIgnoreCase("RP")) {
				msgString = "Request photo";
			} else if (photoRequestStatus.equalsIgnoreCase("RW")) {
				msgString = "Photo request is pending";
			} else if (photoRequestStatus.equalsIgnoreCase("RD")) {
				msgString = "Request declined";
			} else {
				msgString = activity.getResources().getString(R.string.no_image_available);
			}
			// showSnackbar always uses the short duration, whatever value is passed second.
			showSnackbar(msgString, 17);
		} else {
			actionListener.openGallery(galleryJson);
		}
	}

	/**
	 * Sends the photo request for profileId. The success branch marks it pending locally; any
	 * other outcome shows a network snackbar. Both paths clear the in-flight flag.
	 */
	public void requestPhoto(final String profileId) {
		// Set before the request is queued, so a second tap during the call fails onClick's "Y"
		// check.
		photoRequestEnabled = "N";
		if (progressDialog != null) {
			progressDialog.setMessage("Sending Request...");
			progressDialog.show();
		}

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		UrlProvider serverConfig = new UrlProvider(activity);
		// Base URL resolved for the "OMM" key with the endpoint path appended; the same pattern is
		// used by shortlist and loadProfile.
		String url = serverConfig.resolveUrl("OMM")
				+ "/ommatrimony/apps/api/omm_img_requestop.php";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						// Empty or null body is treated like a network failure.
						if (response == null || response.isEmpty()) {
							showSnackbar(activity.getResources().getString(R.string.network_problem_en), 17);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getString("status")
										.equalsIgnoreCase("S")) {
									// Switching to "RW" also blocks further requests, because
									// onClick only sends when the status is "RP".
									photoRequestStatus = "RW";
									requestPhotoText
											.setText("Photo request is pending");
								} else {
									showSnackbar(activity.getResources().getString(R.string.network_problem_en), 17);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// Outside the try, so the flag is reset after both success and parse
						// failure.
						photoRequestEnabled = "Y";
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showSnackbar(activity.getResources().getString(R.string.network_problem_en), 17);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						photoRequestEnabled = "Y";
					}
				}) {
			// Volley calls getParams when it builds the body, so these values are read at send
			// time.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("registeredPId",
						prefs.getString("omm_registered_pid", ""));
				params.put("requestedPId", profileId);
				// The current status is sent unchanged, in practice "RP", since onClick sends only
				// in that state.
				params.put("imgAction", photoRequestStatus);
				params.put("appDetails", userSession.getAppInfoJson());
				params.put("userDetails", userSession.getUserInfoJson());
				return params;
			}
		};

		// Adding request to request queue
		VolleyManager.getInstance(activity).addRequestWithTag(strReq, "REQUEST_PROFILE_PHOTO");
	}

	/**
	 * Toggles the shortlist state on the server, then updates the icon from the server's reply. It
	 * shows the success dialog only when the profile became shortlisted, and reports the new state
	 * to the host.
	 */
	public void shortlist(final String profileId) {

		if (progressDialog != null) {
			progressDialog.setMessage("Shortlisting");
			progressDialog.show();
		}

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		UrlProvider serverConfig = new UrlProvider(activity);
		String url = serverConfig.resolveUrl("OMM")
				+ "/ommatrimony/apps/api/omm_shortlist.php";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Dismissed first, so every later branch runs with the progress dialog
						// closed.
						if (progressDialog != null)
							progressDialog.dismiss();
						if (response == null || response.isEmpty()) {
							showSnackbar(activity.getResources().getString(R.string.network_problem_en), 17);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getString("status")
										.equalsIgnoreCase("S")) {
									// The server's value replaces the local flag rather than a
									// local flip, so the icon follows the server.
									isShortlisted = jsonObject
											.getString("isShortlisted");
									shortlistIcon
											.setImageResource(isShortlisted
													.equalsIgnoreCase("Y") ? R.drawable.omm_shortlist_fill_icon
													: R.drawable.omm_shortlist_outer_icon);
									// Unshortlisting changes only the icon; no dialog appears.
									if(isShortlisted.equalsIgnoreCase("Y")) {
										showActionDialog("SHORTLIST_TYPE");
									}

									// The host gets the id shown on screen, the "SHORTLIST" action
									// and the new "Y"/"N" value.
									actionListener.updateProfileStatus(registeredId.getText().toString(), "SHORTLIST", isShortlisted);
								} else {
									showSnackbar(activity.getResources().getString(R.string.network_problem_en), 17);
								}

							} catch (JSONException e) {
								// A parse failure leaves the icon and flag as they were and shows
								// nothing.
								e.printStackTrace();
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showSnackbar(activity.getResources().getString(R.string.network_problem_en), 17);
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("registeredPId",
						prefs.getString("omm_registered_pid", ""));
				params.put("shortlistedPId", profileId);
				// Requests the opposite state: "Y" sends "N", while "N" or the initial empty
				// string sends "Y".
				params.put("shortlisted", isShortlisted.equalsIgnoreCase("Y") ? "N" : "Y");
				params.put("appDetails", userSession.getAppInfoJson());
				params.put("userDetails", userSession.getUserInfoJson());
				return params;
			}
		};

		// Adding request to request queue
		VolleyManager.getInstance(activity).addRequestWithTag(strReq, "SHORTLIST_PROFILE");
	}

	public String getProfileId() {
		return profileId;
	}

	UserInfoProvider userSession;

	/**
	 * Hides the content behind a spinner and posts for the profile. The no-connection panel
	 * appears for an empty body, a status other than "S", any missing required key (getString
	 * throws) or a Volley error. Success fills every section.
	 */
	public void loadProfile() {
		progressBar.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.scrollview_container).setVisibility(View.GONE);

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// Captured once here; getParams sends this value even if the preference changes before the
		// request is sent.
		final String registeredPid = prefs.getString("omm_registered_pid", "");

		UrlProvider serverConfig = new UrlProvider(activity);
		String url = serverConfig.resolveUrl("OMM")
				+ "/ommatrimony/apps/api/omm_getprofilebyid.php";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response == null || response.isEmpty()) {
							showNoConnection();
						} else {
							((AppBarLayout)rootView.findViewById(R.id.appbar_container)).setExpanded(true, false);
							// Content is made visible before parsing, so a later JSONException
							// shows the no-connection panel while this content remains visible.
							progressBar.setVisibility(View.GONE);
							rootView.findViewById(R.id.scrollview_container).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.omm_name_age_title_container).setVisibility(View.VISIBLE);
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getString("status")
										.equalsIgnoreCase("S")) {
									
									// Codes other than RP, RW and RD leave requestPhotoText as
									// onCreateView set it, which is hidden.
									photoRequestStatus = jsonObject.getString("imgReqStatus");
									if(photoRequestStatus.equalsIgnoreCase("RP")) {
										requestPhotoText.setText("Request photo");
										requestPhotoText.setVisibility(View.VISIBLE);
									} else if(photoRequestStatus.equalsIgnoreCase("RW")) {
										requestPhotoText.setText("Photo request is pending");
										requestPhotoText.setVisibility(View.VISIBLE);
									} else if(photoRequestStatus.equalsIgnoreCase("RD")) {
										requestPhotoText.setText("Request declined");
										requestPhotoText.setVisibility(View.VISIBLE);
									}	
									isPurchased = jsonObject.getString("isPurchased");
									profilePrice = jsonObject.getString("profilePrice");
									isShortlisted = jsonObject.getString("isShortlisted");
									
									basicDetails = jsonObject.getJSONObject("basicDetails");
									contactDetails = jsonObject.getJSONObject("contactDetails");
									locationDetails = jsonObject.getJSONObject("locationDetails");
									religiousDetails = jsonObject.getJSONObject("religiousDetails");
									aboutDetails = jsonObject.getJSONObject("aboutDetails");
									professionDetails = jsonObject.getJSONObject("professionDetails");
									familyDetails = jsonObject.getJSONObject("familyDetails");
									// From here profileId is the server's id, used by shortlist,
									// requestPhoto, report and any reload.
									profileId = basicDetails.getString("registeredPId");
									
									nameTitle.setText(basicDetails.getString("name"));
									ageCityTitle.setText("Age: " + basicDetails.getString("age") + ", " + locationDetails.getString("city"));
									imageLoader.displayImage(jsonObject.getString("displayImg"), displayImage,displayImageOptions);

									shortlistIcon
											.setImageResource(isShortlisted
													.equalsIgnoreCase("Y") ? R.drawable.omm_shortlist_fill_icon
													: R.drawable.omm_shortlist_outer_icon);
									// A purchased profile hides the unlock button, the shortlist
									// row and its separator line.
									contactUnlockButton.setVisibility(isPurchased.equalsIgnoreCase("Y") ? View.GONE : View.VISIBLE);
									// Personal Details
									registeredId.setText(profileId);
									profileName.setText(basicDetails.getString("name"));
									age.setText(basicDetails.getString("age"));
									height.setText(basicDetails.getString("height"));
									weight.setText(basicDetails.getString("weight"));
									maritalStatus.setText(basicDetails.getString("mstatus"));
									shortlistLayout.setVisibility(isPurchased.equalsIgnoreCase("Y") ? View.GONE : View.VISIBLE);
									rootView.findViewById(R.id.profile_shortlist_line).setVisibility(isPurchased.equalsIgnoreCase("Y") ? View.GONE : View.VISIBLE);
									// The children row appears only for a non-empty value; it is
									// hidden again on a reload that returns an empty one.
									if(!basicDetails.getString("children").isEmpty()) {
										rootView.findViewById(R.id.omm_children_container).setVisibility(View.VISIBLE);
										children.setText(basicDetails.getString("children"));
									} else {
										rootView.findViewById(R.id.omm_children_container).setVisibility(View.GONE);
									}
									
									physicalStatus.setText(basicDetails.getString("physicalStatus"));
									motherTongue.setText(basicDetails.getString("mlanguage"));
									dob.setText(basicDetails.getString("dob"));
									// Only "M" (any case) shows Male; every other value, including
									// empty, shows Female.
									gender.setText(basicDetails.getString("gender").equalsIgnoreCase("M") ? "Male" : "Female");
									
									eatingHabit.setText(basicDetails.getString("eatingHabit"));
									complexion.setText(basicDetails.getString("complexion"));
									bodyType.setText(basicDetails.getString("bodyType"));
									// Location Details
									country.setText(locationDetails.getString("country"));
									state.setText(locationDetails.getString("state"));
									city.setText(locationDetails.getString("city"));

									// Religious Details
									religion.setText(religiousDetails.getString("religion"));
									caste.setText(religiousDetails.getString("caste"));
									subCaste.setText(religiousDetails.getString("subCaste"));
									gothra.setText(religiousDetails.getString("gothra"));
									// An empty star or rasi shows "Not Available" instead of a
									// blank.
									star.setText(!religiousDetails.getString("star").isEmpty() ? religiousDetails.getString("star") : "Not Available");
									rasi.setText(!religiousDetails.getString("rasi").isEmpty() ? religiousDetails.getString("rasi") : "Not Available");
									aboutProfile.setText(aboutDetails.getString("aboutProfile"));
									
									// Professional Information
									education.setText(professionDetails.getString("education"));
									employedIn.setText(professionDetails.getString("employedIn"));
									occupation.setText(professionDetails.getString("occupation"));
									annualIncome.setText(professionDetails.getString("annualIncome"));

									// Family Details
									familyValues.setText(familyDetails.getString("fvalues"));
									// "J" shows Joint; any other value shows Nuclear.
									familyType.setText(familyDetails.getString("ffamilytype").equalsIgnoreCase("J") ? "Joint" : "Nuclear");
									familyStatus.setText(familyDetails.getString("fstatus"));
									fatherOccupation.setText(familyDetails.getString("ffatherjob"));
									motherOccupation.setText(familyDetails.getString("fmotherjob"));
									brothers.setText(familyDetails.getString("fbrothers"));
									// Trimmed before the empty check, so "  " shows "None"; a
									// non-blank value is shown untrimmed.
									brothersMaritalStatus.setText(!familyDetails.getString("fbrothermarriage").trim().isEmpty() ? familyDetails.getString("fbrothermarriage") : "None");
									sisters.setText(familyDetails.getString("fsisters"));
									sistersMaritalStatus.setText(!familyDetails.getString("fsistermarriage").trim().isEmpty() ? familyDetails.getString("fsistermarriage") : "None");
									// getJSONArray throws when pGallery is missing, which sends
									// the whole load to the no-connection panel; an empty array
									// becomes "[]".
									galleryJson = jsonObject.getJSONArray("pGallery").toString();
									// optString returns "" for a missing key; setContactField then
									// fails to parse it and leaves that view unchanged.
									mobileNoValue = contactDetails.optString("mobileNo");
									alternateMobileNoValue = contactDetails.optString("alternatemobileNo");
									emailValue = contactDetails.optString("email");
									setContactField(mobileNoValue, contactNumber);
									setContactField(alternateMobileNoValue, alternateContactNo);
									setContactField(emailValue, contactEmail);

								}
								else {
									showNoConnection();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showNoConnection();
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showNoConnection();
					}
				}) {
			// requestedPId is read when Volley builds the body, so it is the profileId current at
			// that moment.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("registeredPId", registeredPid);
				params.put("requestedPId", profileId);
				params.put("appDetails", userSession.getAppInfoJson());
				params.put("userDetails", userSession.getUserInfoJson());
				return params;
			}
		};

		// Adding request to request queue
		VolleyManager.getInstance(activity).addRequestWithTag(strReq,"OMM_GET_PROFILE_DETAILS" + profileId != null ? profileId : "");
	}

	/**
	 * Stores the activity before super.onAttach, then requires the activity to implement
	 * ProfileActionListener; otherwise a ClassCastException naming the activity is thrown.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
		try {
			actionListener = (ProfileActionListener) this.activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onButtonPressed");
		}
	}

	/**
	 * Connectivity is checked before dispatch, so every registered tap, including the hidden edit
	 * icons, shows the no-internet snackbar when offline.
	 */
	@Override
	public void onClick(View v) {
		String networkState = NetworkUtils2.isOnline(activity);
		if(networkState.equals("ONLINE")) {
			switch (v.getId()) {
			// The main photo and the gallery row do the same thing: log the gallery event and call
			// openGallery.
			case R.id.profile_display_image:
				// Handle clicks for profileDisplayImage
				analytics.logCustomEvent("Matrimony", "omm_action", "Gallery_Btn", 0);
				openGallery();
				break;
			case R.id.profile_gallery:
				analytics.logCustomEvent("Matrimony", "omm_action", "Gallery_Btn", 0);
				openGallery();
				break;
			case R.id.profile_call:
				// Only an exact "N" (any case) opens the purchase dialog; any other value goes
				// straight to the call.
				if(isPurchased.equalsIgnoreCase("N")) {
					showActionDialog("PURCHASE_TYPE");
					return;
				}
				analytics.logCustomEvent("Matrimony", "omm_action", "Call_Btn", 0);
				actionListener.makeCall(mobileNoValue);
				break;
			case R.id.profile_shortlist:
				analytics.logCustomEvent("Matrimony", "omm_action", "Shortlist_Btn", 0);
				shortlist(profileId);
				break;
			case R.id.request_photo:
				// Only the "RP" state with no request in flight sends; taps while the state is
				// "RW" or "RD" do nothing.
				if (!photoRequestStatus.trim().isEmpty()
						&& photoRequestStatus.equalsIgnoreCase("RP") && photoRequestEnabled.equalsIgnoreCase("Y")) {
					analytics.logCustomEvent("Matrimony", "omm_action", "Request_Photo_Btn", 0);
					requestPhoto(profileId);
				}
				break;
			case R.id.omm_contact_mobile_container:
				if(isPurchased.equalsIgnoreCase("N")) {
					showActionDialog("PURCHASE_TYPE");
					return;
				}
				analytics.logCustomEvent("Matrimony", "omm_action", "Call_Btn", 0);
				actionListener.makeCall(mobileNoValue);
				break;
			// Same purchase gate as the mobile row, but it dials the alternate number under its
			// own analytics label.
			case R.id.omm_contact_amobile_container:
				if(isPurchased.equalsIgnoreCase("N")) {
					showActionDialog("PURCHASE_TYPE");
					return;
				}
				analytics.logCustomEvent("Matrimony", "omm_action", "Call_Btn_Alternate", 0);
				actionListener.makeCall(alternateMobileNoValue);
				break;
			case R.id.omm_contact_email_container:
				if(isPurchased.equalsIgnoreCase("N")) {
					showActionDialog("PURCHASE_TYPE");
					return;
				}
				analytics.logCustomEvent("Matrimony", "omm_action", "Email_Btn", 0);
				actionListener.sendEmail(emailValue);
				break;
			// Unlike the dialog path, the unlock button sends the request with no confirmation.
			case R.id.contact_unlock_btn:
				ArrayList<String> profilesList = new ArrayList<>();
				profilesList.add(registeredId.getText().toString());
				analytics.logCustomEvent("Matrimony", "omm_action", "Unlock_Btn", 0);
				actionListener.unlockContacts(profilesList);
				break;
			// The edit icons are registered with this listener but have no case, so they end up
			// here.
			default:
				break;
			}
		} else {
			showNoInternetMessage();
		}
	}
	
	/**
	 * Inflates the layout and binds every view. Context-dependent helpers are created before
	 * loadProfile starts, because its getParams and the click handlers use them. The profile image
	 * is then sized to a square.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.omm_profile_desc_frag, container,
				false);
		
		// Needed before loadProfile, because getParams reads both JSON strings from userSession.
		userSession = new UserInfoProvider(activity);
		analytics = new AnalyticsTracker(activity);
		// Getting Application Preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		String prefsGenderType = prefs.getString("omm_profile_gender_type", "");
		final String registeredPid = prefs.getString("omm_registered_pid", "");

		// Progress Dialog
		progressDialog = new ProgressDialog(activity);
		// Non-cancelable, so the viewer cannot dismiss it while a shortlist or photo request runs.
		progressDialog.setCancelable(false);

		// Contact Unlock Button Layout
		contactUnlockButton = rootView.findViewById(R.id.contact_unlock_btn);
		contactUnlockButton.setOnClickListener(this);
		
		progressBar = rootView.findViewById(R.id.omm_progress_bar);
		noConnectionLayout = rootView.findViewById(R.id.omm_no_connection);
		shortlistIcon = rootView.findViewById(R.id.omm_shorlist_icon);
		registeredId = rootView.findViewById(R.id.registeredId);
		requestPhotoText = rootView.findViewById(R.id.request_photo);
		
		// The report screen gets the profileId current at tap time and the viewer's own stored id.
		rootView.findViewById(R.id.report_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open Report Page
				analytics.logCustomEvent("Matrimony", "omm_action", "Report", 0);
				Intent reportPageIntent = new Intent(requireActivity(), OmmReportActivity.class);
				reportPageIntent.putExtra("reportId", profileId);
				reportPageIntent.putExtra("registeredPId", registeredPid);
				startActivity(reportPageIntent);
			}
		});
		personalEditIcon = rootView.findViewById(R.id.omm_personal_profile_edit_img);
		basicEditIcon = rootView.findViewById(R.id.omm_basic_detail_edit_icon);
		contactEditIcon = rootView.findViewById(R.id.omm_contact_detail_edit_icon);
		religiousEditIcon = rootView.findViewById(R.id.omm_religious_information_edit_icon);
		personalInfoEditIcon =  rootView.findViewById(R.id.omm_personal_information_edit_icon);
		locationEditIcon = rootView.findViewById(R.id.omm_persoanl_profile_location_edit_icon);
		familyEditIcon = rootView.findViewById(R.id.omm_family_detail_edit_icon);
		eatingHabit = rootView.findViewById(R.id.omm_personal_profile_eatinghabit);
		complexion = rootView.findViewById(R.id.omm_personal_profile_complexion);
		bodyType = rootView.findViewById(R.id.omm_personal_profile_bodytype);
		children = rootView.findViewById(R.id.omm_personal_profile_children);
		
		// Hide Edit Icons
		personalEditIcon.setVisibility(View.GONE);
		basicEditIcon.setVisibility(View.GONE);
		contactEditIcon.setVisibility(View.GONE);
		personalInfoEditIcon.setVisibility(View.GONE);
		religiousEditIcon.setVisibility(View.GONE);
		locationEditIcon.setVisibility(View.GONE);
		familyEditIcon.setVisibility(View.GONE);
		
		// Hide Request Photo Text
		requestPhotoText.setVisibility(View.GONE);
		
		// Setting Click Listener For Edit Buttons
		personalEditIcon.setOnClickListener(this);
		basicEditIcon.setOnClickListener(this);
		contactEditIcon.setOnClickListener(this);
		personalInfoEditIcon.setOnClickListener(this);
		religiousEditIcon.setOnClickListener(this);
		locationEditIcon.setOnClickListener(this);
		familyEditIcon.setOnClickListener(this);
		requestPhotoText.setOnClickListener(this);
		
		LinearLayout galleryLayout = rootView.findViewById(R.id.profile_gallery);
		LinearLayout callLayout = rootView.findViewById(R.id.profile_call);
		LinearLayout mobileLayout = rootView.findViewById(R.id.omm_contact_mobile_container);
		LinearLayout alternateMobileLayout = rootView.findViewById(R.id.omm_contact_amobile_container);
		LinearLayout emailLayout = rootView.findViewById(R.id.omm_contact_email_container);
		
		shortlistLayout = rootView.findViewById(R.id.profile_shortlist);
		galleryLayout.setOnClickListener(this);
		callLayout.setOnClickListener(this);
		mobileLayout.setOnClickListener(this);
		alternateMobileLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		shortlistLayout.setOnClickListener(this);

		// Back Button
		ImageView close = rootView.findViewById(R.id.close);
		close.setImageResource(R.drawable.back);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		// About Profile
		aboutProfile = rootView.findViewById(R.id.omm_personal_detail_about);

		// Name Labels
		nameTitle = rootView.findViewById(R.id.omm_profile_title_one);
		ageCityTitle = rootView.findViewById(R.id.omm_profile_title_two);
		
		// Personal TextViews
		profileName = rootView.findViewById(R.id.omm_personal_profile_name);
		gender = rootView.findViewById(R.id.omm_personal_profile_gender);
		age = rootView.findViewById(R.id.omm_personal_profile_age);
		height = rootView.findViewById(R.id.omm_personal_profile_height);
		weight = rootView.findViewById(R.id.omm_personal_profile_weight);
		maritalStatus = rootView.findViewById(R.id.omm_personal_profile_maritalstatus);
		physicalStatus = rootView.findViewById(R.id.omm_personal_profile_physicalstatus);
		motherTongue = rootView.findViewById(R.id.omm_personal_profile_mothertongue);
		dob = rootView.findViewById(R.id.omm_personal_profile_dob);
				
		// Contact Details
		contactNumber = rootView.findViewById(R.id.omm_contact_detail_contactno);
		contactEmail = rootView.findViewById(R.id.omm_contact_detail_email);
		alternateContactNo = rootView.findViewById(R.id.omm_contact_detail_alternate_no);
				
		// Religious TextViews
		religion = rootView.findViewById(R.id.omm_religious_information_religion);
		caste = rootView.findViewById(R.id.omm_religious_information_caste);
		subCaste = rootView.findViewById(R.id.omm_religious_information_subcaste);
		gothra = rootView.findViewById(R.id.omm_religious_information_gothra);
		star = rootView.findViewById(R.id.omm_religious_information_star);
		rasi = rootView.findViewById(R.id.omm_religious_information_rasi);

		// Professional Informations
		education = rootView.findViewById(R.id.omm_professional_information_education);
		employedIn = rootView.findViewById(R.id.omm_professional_information_employedin);
		occupation = rootView.findViewById(R.id.omm_professional_information_occupation);
		annualIncome = rootView.findViewById(R.id.omm_professional_information_annualincome);

		// Location TextViews
		country = rootView.findViewById(R.id.omm_personal_profile_location_country);
		state = rootView.findViewById(R.id.omm_personal_profile_location_state);
		city = rootView.findViewById(R.id.omm_personal_profile_location_city);
		
		// Family TextViews
		familyValues = rootView.findViewById(R.id.omm_family_details_familyvalues);
		familyType = rootView.findViewById(R.id.omm_family_details_familytype);
		familyStatus = rootView.findViewById(R.id.omm_family_details_familystatus);
		fatherOccupation = rootView.findViewById(R.id.omm_family_details_fatheroccupation);
		motherOccupation = rootView.findViewById(R.id.omm_family_details_motheroccupation);
		brothers = rootView.findViewById(R.id.omm_family_details_brothers);
		brothersMaritalStatus = rootView.findViewById(R.id.omm_family_details_brothersmarital_status);
		sisters = rootView.findViewById(R.id.omm_family_details_sisters);
		sistersMaritalStatus = rootView.findViewById(R.id.omm_family_details_sisters_marital_status);

		
		// Imageloader Config
		imageLoader = ImageLoader.getInstance();
		// Initialises the singleton only once, with the library's default configuration.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(activity));
		}

		// Display Image Options
		if (!prefsGenderType.isEmpty()) {
			displayImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.showImageOnLoading(
							prefsGenderType.equalsIgnoreCase("F") ? R.drawable.profile_placeholder_male
									: R.drawable.profile_placeholder_female)
					.showImageForEmptyUri(
							prefsGenderType.equalsIgnoreCase("F") ? R.drawable.profile_placeholder_male
									: R.drawable.profile_placeholder_female)
					.showImageOnFail(
							!prefsGenderType.equalsIgnoreCase("F") ? R.drawable.profile_placeholder_female
									: R.drawable.profile_placeholder_male)
					.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		Bundle args = getArguments();
		// getArguments must be non-null and should carry "requestedProfileId"; loadProfile sends
		// that value until the response replaces it.
		profileId = args.getString("requestedProfileId");
		args.getString("id");
		aboutProfile.getText().toString();
		displayImage = rootView.findViewById(R.id.profile_display_image);
		displayImage.setOnClickListener(this);
		// The request is asynchronous, so the square sizing below runs before any response
		// arrives.
		loadProfile();

		// Setting height equal to width
		DisplayMetrics metrics = new DisplayMetrics();
		requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		displayImage.setLayoutParams(params);
		return rootView;
	}

	/**
	 * Cancels queued requests whose tag matches when the view is destroyed; shortlist and photo
	 * requests use fixed tags that this call does not target.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		VolleyManager.getInstance(getActivity())
		.getRequestQueue().cancelAll("OMM_GET_PROFILE_DETAILS" + profileId == null ? "" : profileId);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Instance method that returns a new fragment carrying args; the instance it is called on is
	 * unchanged.
	 */
	public OmmProfileFragItem newInstance(Bundle args) {
		OmmProfileFragItem fragment = new OmmProfileFragItem();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Treats value as JSON and shows header.action.data.value; for example
	 * {"header":{"action":{"data":{"value":"abc"}}}} shows abc, and an empty value shows "-". A
	 * parse failure, including an empty or plain string, is only logged and leaves the view as it
	 * was.
	 */
	public void setContactField(String value, TextView contactField) {

		try {
			JSONObject jsonObject = new JSONObject(value);
			String contactValue = jsonObject.getJSONObject("header")
					.getJSONObject("action").getJSONObject("data")
					.getString("value");

			if (contactValue != null && !contactValue.isEmpty()) {
				contactField.setText(contactValue);
			} else {
				contactField.setText("-");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the no-internet text on the window's root decor view. It does nothing when no activity
	 * has been stored, and it logs rather than throws any failure.
	 */
	public void showNoInternetMessage() {
		try {
			if (activity != null) {
				try {
					Snackbar.make(requireActivity().getWindow().getDecorView().getRootView(), "" + getString(R.string.NOINTERNET_EN), Snackbar.LENGTH_SHORT)
							.setAction("CLOSE", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
								}
							})
							.setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same snackbar pattern as showNoInternetMessage, with a caller-supplied message.
	 */
	public void showSnackbar(String snackMessage, int lenth) {
		try {
			if (activity != null) {
				try {
					Snackbar.make(requireActivity().getWindow().getDecorView().getRootView(), snackMessage, Snackbar.LENGTH_SHORT)
							.setAction("CLOSE", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
								}
							})
							.setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Edit icons bound and hidden in onCreateView; they send clicks to onClick, which has no case
	 * for them.
	 */
	private ImageView personalEditIcon,basicEditIcon,contactEditIcon,personalInfoEditIcon,religiousEditIcon,locationEditIcon,familyEditIcon;

	/**
	 * Shows the error panel and stops the spinner. Each call sets a new retry listener on the same
	 * layout, replacing the previous one, so a tap hides the panel and reloads once.
	 */
	public void showNoConnection() {
		rootView.findViewById(R.id.omm_no_connection_container).setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		noConnectionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootView.findViewById(R.id.omm_no_connection_container).setVisibility(View.GONE);
				loadProfile();
			}
		});
	}

}
