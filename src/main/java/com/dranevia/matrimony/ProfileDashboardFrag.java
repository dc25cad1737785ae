/*
 * Shows the signed-in user's matrimony dashboard and routes taps on it to other screens.
 * onCreateView wires the click handlers, reads the saved gender and helpline JSON from default
 * SharedPreferences, prepares image placeholder options, and then calls loadDashboard.
 * loadDashboard posts to the dashboard endpoint through Volley. A successful response fills the
 * name, id, details, completion bar, photo and inbox badge, and stores infoUrl, pService,
 * canShowPremium and pStatus in fields that onClick reads later. Navigation goes through the host
 * activity, held as a SearchListener from onAttach. Failures show a tappable no-connection layout
 * that calls loadDashboard again.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the six tiles, the cart button, the edit icon, the
 * photo and the view-profile link; onClick tells them apart by view id.
 */
public class ProfileDashboardFrag extends Fragment implements View.OnClickListener {
	
	private ProgressBar progressBar;
	private LinearLayout dashboardContainer;
	private LinearLayout noConnectionLayout;

	private ProgressBar percentSeekBar;
	private TextView profilePercent;
	private ImageView profileImage;
	private ImageView editImage;
	private TextView profileId;
	private TextView profileName;
	private TextView profileDetails;
	private TextView helpNumber;
	private TextView viewProfile;
	
	private RelativeLayout shortlistLayout;
	private RelativeLayout matchingLayout;
	private RelativeLayout searchLayout;
	private RelativeLayout recentlyLayout;
	private RelativeLayout purchasedLayout;
	private RelativeLayout premiumLayout;
	
	private Activity activity;

	UserInfoProvider userSession;
	AnalyticsTracker analytics;
	private View rootView;

	private ImageLoader imageLoader;
	/**
	 * Stays null when no gender was saved by an earlier load, so the image loader then shows no
	 * placeholder drawable.
	 */
	private DisplayImageOptions displayOptions = null;
	/**
	 * These four fields stay empty until a dashboard response succeeds, so a tap before then sees
	 * profileStatus "" and takes the non-"B" branch in onClick.
	 */
	private String infoUrl = "";
	private String profileStatus = "";
	private String premiumServiceUrl = "";
	private String canShowPremium = "";

	FloatingActionButton cartFab;
	AppCompatTextView inboxCount;
	RelativeLayout helplineLayout;

	/**
	 * Set only when the host activity implements SearchListener; otherwise it stays null.
	 */
	SearchListener navigationListener;
	
	@Override
	public void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = activity;
      // If the cast fails, the exception is caught and navigationListener is left unset.
      try {
		  navigationListener = (SearchListener) activity;
      } catch (ClassCastException e) {
      }
    }

	/**
	 * Parses header.action.actionType and header.action.data from the JSON and passes the type,
	 * the data re-serialized as a string, and the host activity to PromoFunction.setPromotion.
	 * Malformed JSON or a missing key prints the stack trace and does nothing else.
	 */
	public void handlePromotionAction(String jsonString) {
		try {
			JSONObject rootObject = new JSONObject(jsonString);
			JSONObject headerObject = rootObject.getJSONObject("header");
			JSONObject actionObject = headerObject.getJSONObject("action");
			String actionType = actionObject.getString("actionType");
			JSONObject dataObject = actionObject.getJSONObject("data");
			PromoFunction pf = new PromoFunction();
			pf.setPromotion(actionType,dataObject.toString(),getActivity());

		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.omm_profile_dashboard_frag, container, false);  
		
		analytics = new AnalyticsTracker(activity);
		userSession = new UserInfoProvider(activity);

		shortlistLayout = rootView.findViewById(R.id.omm_shortlist_profile_layout);
        shortlistLayout.setOnClickListener(this);
        
        matchingLayout = rootView.findViewById(R.id.omm_matching_profile_layout);
        matchingLayout.setOnClickListener(this);
        
        searchLayout = rootView.findViewById(R.id.omm_search_profile_layout);
        searchLayout.setOnClickListener(this);
        
        recentlyLayout = rootView.findViewById(R.id.omm_recently_profile_layout);
        recentlyLayout.setOnClickListener(this);
        
        purchasedLayout = rootView.findViewById(R.id.omm_previous_purchased);
        purchasedLayout.setOnClickListener(this);
        
        premiumLayout = rootView.findViewById(R.id.omm_premium_service);
        premiumLayout.setOnClickListener(this);

		// The overflow icon is made visible and clickable here, and it opens the popup built by
		// showPopup.
		ImageView imgView = rootView.findViewById(R.id.open_menu);
		imgView.setVisibility(View.VISIBLE);
        imgView.setClickable(true);
		imgView.setFocusable(true);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				showPopup(v);
            }
        });


		dashboardContainer = rootView.findViewById(R.id.dashboard_container);
		ImageView close = rootView.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the dashboard goes through the activity's back handling rather than
				// removing the fragment directly.
				activity.onBackPressed();
			}
		});

		progressBar = rootView.findViewById(R.id.omm_progress_bar);
		helpNumber = rootView.findViewById(R.id.omm_help_number);
		profilePercent = rootView.findViewById(R.id.omm_profile_percent);
		percentSeekBar = rootView.findViewById(R.id.profile_percent_seekbar);
		profileImage = rootView.findViewById(R.id.omm_profile_img);
		editImage = rootView.findViewById(R.id.omm_profile_edit_img);
		profileId = rootView.findViewById(R.id.omm_profile_id);
		profileName = rootView.findViewById(R.id.omm_profile_name);
		profileDetails = rootView.findViewById(R.id.omm_profile_details);
		cartFab = rootView.findViewById(R.id.fab_cart);
		inboxCount = rootView.findViewById(R.id.text_count);

		cartFab.setOnClickListener(this);

		// Consume touches so the completion bar cannot be changed by the user
		percentSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		editImage.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		viewProfile = rootView.findViewById(R.id.omm_view_profile);
		viewProfile.setOnClickListener(this);
		viewProfile.setPaintFlags(viewProfile.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

		// The gender saved by a previous dashboard response decides the placeholder image for this
		// load; the response below stores the new value for the next one.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (activity);
		final String gender = prefs.getString("omm_profile_gender_type","");
		// The helpline preference holds JSON with the same header/action shape. It is used both to
		// show the number and as the promotion payload when the helpline row is tapped.
		final String helplineNumber = prefs.getString("omm_phone_support","");

		helplineLayout = rootView.findViewById(R.id.omm_helpline_layout);
		// This must come after helplineLayout is found, because bindHelplineNumber toggles that
		// layout's visibility.
		bindHelplineNumber(helplineNumber, helpNumber);
		helplineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics.logCustomEvent( "Matrimony", "omm_action", "Call_Support", 0 );
				handlePromotionAction(helplineNumber);
			}
		});


		// The image loader is a shared singleton, so it is initialised with default settings only
		// if nothing has done so yet.
		imageLoader = ImageLoader.getInstance();
    	if (!imageLoader.isInited()) {
    	    ImageLoaderConfiguration config = ImageLoaderConfiguration
    	            .createDefault(activity);
    	    imageLoader.init(config);
    	}

		// Any gender matching "M" in any case gets the male placeholder. Any other non-empty
		// value, such as "F", gets the female one.
		if(!gender.isEmpty()) {
			int drawable = 0;

			if(gender.equalsIgnoreCase("M")){
				drawable = R.drawable.omm_placeholder_male;
			} else {
				drawable = R.drawable.omm_placeholder_female;
			}

			// The same drawable covers loading, empty-URI and failure states. RGB_565 uses 2 bytes
			// per pixel instead of ARGB_8888's 4.
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.showImageOnLoading(drawable).showImageForEmptyUri(drawable).showImageOnFail(drawable).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		// Called last because its callbacks use the views found above.
		loadDashboard();
        return rootView;
    }

	/**
	 * Builds the overflow menu. Each known item opens a page under the base URL resolved for "OMM"
	 * through navigationListener and logs an analytics event. Unknown items are also reported as
	 * handled.
	 */
	public void showPopup(View v) {
		PopupMenu popup = new PopupMenu(activity, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.omm_menu, popup.getMenu());
		popup.show();
		// The listener is attached after show(); it still catches every selection, since items can
		// only be chosen afterwards.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// The base URL is resolved afresh on every menu click.
				String _url = new UrlProvider(activity).resolveUrl("OMM");

				switch (item.getItemId()) {
					case R.id.menu_support:
						navigationListener.openUrl(_url + "/ommatrimony/pages/omm_support.html");
						analytics.logCustomEvent("Matrimony", "omm_action", "Support", 0);
						return true;
					case R.id.menu_faq:
						navigationListener.openUrl(_url + "/ommatrimony/pages/omm_faq.html");
						analytics.logCustomEvent("Matrimony", "omm_action", "FAQ", 0);
						return true;
					case R.id.menu_privacy:
						navigationListener.openUrl(_url + "/ommatrimony/pages/omm_privacy.html");
						analytics.logCustomEvent("Matrimony", "omm_action", "Privacy Policy", 0);
						return true;
					case R.id.menu_terms:
						navigationListener.openUrl(_url + "/ommatrimony/pages/omm_terms.html");
						analytics.logCustomEvent("Matrimony", "omm_action", "Terms", 0);
						return true;
					default:
						return true;
				}
			}
		});
	}

    /**
     * Shows the spinner and hides the dashboard while the POST is in flight. A response with
     * status "S" fills the views. An empty body, a non-"S" status or a Volley error shows the
     * no-connection layout. A JSON error also backs out of the screen with a toast.
     */
    public void loadDashboard() {

		progressBar.setVisibility(View.VISIBLE);
		dashboardContainer.setVisibility(View.GONE);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		String _url = new UrlProvider(activity).resolveUrl("OMM");
		String DASHBOARD_URL = _url + "/ommatrimony/apps/api/omm_getDashboard_details.php";

    	StringRequest postRequest = new StringRequest(Request.Method.POST, DASHBOARD_URL,
	            new Response.Listener<String>()
	            {
	                @Override
	                public void onResponse(String response) {
	                    // A null or empty body is handled the same way as a network failure.
	                    if (response != null && !response.isEmpty()) {
	                        try {
								// The spinner is hidden and the container shown before parsing, so
								// after a JSON error the container stays visible alongside the
								// no-connection layout.
								progressBar.setVisibility(View.GONE);
								dashboardContainer.setVisibility(View.VISIBLE);
	                            JSONObject jObj = new JSONObject(response);
	                        	String responseStatus = jObj.getString("status");
	                        	// "S" in any case means success; any other status goes to
	                        	// showNoConnection.
	                        	if(responseStatus.equalsIgnoreCase("S")) {
		                        	JSONObject profileDetails = jObj.getJSONObject("profileDetails");

		                        	String profileJSONAge = profileDetails.getString("age");
		                        	String profileJSONHeight = profileDetails.getString("height");
		                        	String profileJSONEducation = profileDetails.getString("education");
		                        	String profileJSONSalary = profileDetails.getString("salary");
		                        	String profileJSONProfession = profileDetails.getString("profession");
		                        	String profileJSONReligion = profileDetails.getString("religion");
		                        	String profileJSONCaste = profileDetails.getString("caste");
		                        	String profileJSONAddress = profileDetails.getString("location");
		                        	// The eight fields are joined with ", " in a fixed order, for
		                        	// example age "28" and height "170 cm" start the line as "28,
		                        	// 170 cm, ...".
		                        	String profileJSONDetails = profileJSONAge + ", " + profileJSONHeight + ", " + profileJSONEducation + ", " + profileJSONSalary + ", " + profileJSONProfession + ", " + profileJSONReligion + ", " + profileJSONCaste + ", " + profileJSONAddress;

		                        	String profileJSONId = profileDetails.getString("registeredPId");
		                        	String profileJSONName = profileDetails.getString("name");

		                        	profileId.setText(profileJSONId);
		                        	profileName.setText(profileJSONName);
		                        	// Qualified with the outer instance because the local
		                        	// JSONObject named profileDetails shadows the TextView field.
		                        	ProfileDashboardFrag.this.profileDetails.setText(profileJSONDetails);

                                    String count = jObj.getString("inboxCnt").trim();
                                    // After trimming, the badge is shown only for a non-empty
                                    // value other than "0", so " 3 " shows "3". A "0" leaves the
                                    // badge as it was; only hideInboxCount hides it.
                                    if(!count.equalsIgnoreCase("0") && !count.isEmpty()) {
                                        inboxCount.setText(count);
                                        inboxCount.setVisibility(View.VISIBLE);
                                    }

		                        	SharedPreferences.Editor ed = prefs.edit();
		                        	// The stored id is what getParams sends on the next load, so a
		                        	// first load sends the preference default until a response
		                        	// saves one.
		                        	ed.putString("omm_registered_pid", profileJSONId);
		                    		ed.apply();

		                        	String profileJSONPercent = profileDetails.getString("percentage");
		                        	String profileHtmlPercent = "<SPAN>"+profileJSONPercent+"%</SPAN> Completed ";

		                        	// The percentage must be an integer string. For example "75"
		                        	// sets progress 75 and the label "75% Completed".
		                        	percentSeekBar.setProgress(Integer.parseInt(profileJSONPercent));
		                        	profilePercent.setText(HtmlTextUtil.fromHtml(profileHtmlPercent, activity));

                                    imageLoader.displayImage(profileDetails.getString("tImg"),profileImage,displayOptions);

		                        	// optString returns "" for a missing key, so these fields
		                        	// become empty instead of raising a JSONException.
		                        	infoUrl = jObj.optString("infoUrl").trim();
									premiumServiceUrl = jObj.optString("pService").trim();
									canShowPremium = jObj.optString("canShowPremium").trim();
		                        	profileStatus = jObj.optString("pStatus").trim();

		                        	// getString throws if "gender" is missing, which skips the
		                        	// premium-tile update below and goes to the catch block.
		                        	String genderType = jObj.getString("gender");
		                    		SharedPreferences.Editor edit = prefs.edit();
		                    		edit.putString("omm_profile_gender_type", genderType);
		                    		edit.apply();

									if(activity != null) {
										// The premium tile is hidden only when canShowPremium is
										// "N" in any case; an empty or missing value leaves it
										// visible.
										rootView.findViewById(R.id.omm_premium_service).setVisibility((!canShowPremium.equalsIgnoreCase("N")? View.VISIBLE : View.GONE));
									}
                                } else {
                                	showNoConnection();
								}
	                        	
	                        } catch (JSONException e) {
	                            e.printStackTrace();
                                showNoConnection();
	                    		if(activity != null) {
									activity.onBackPressed();
									Toast toast = Toast.makeText(activity,"Error in connection. please try again", Toast.LENGTH_SHORT);
									toast.show();
								}
	                        }

							// The floating container is shown after any non-empty response,
							// whether it succeeded, failed on status, or failed to parse.
							try {
								if(activity != null) {
									rootView.findViewById(R.id.floating_container).setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

                        } else {
                            showNoConnection();
                        }
	                }
	            },
	            new Response.ErrorListener()
	            {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	// Any Volley error, whether network or server, leads to the same retry
		            	// layout.
		            	showNoConnection();
		            }
	            }
	    ) {
	        @Override
	        protected Map<String, String> getParams()
	        {
	            Map<String, String>  params = new HashMap<String, String>();
	            params.put("registeredPId", prefs.getString("omm_registered_pid",""));
	            params.put("appDetails", userSession.getAppInfoJson());
				params.put("userDetails", userSession.getUserInfoJson());
	            return params;
	        }
	    };
	    // The request is queued through the shared Volley manager under the tag
	    // "PROFILE_DASHBOARD".
	    VolleyManager.getInstance(activity).addRequestWithTag(postRequest,"PROFILE_DASHBOARD");
    }

	/**
	 * Reads header.action.data.value from the helpline JSON. A non-empty number is shown and the
	 * row made visible, and an empty one hides the row. Unparsable JSON or a missing key leaves
	 * the row's visibility as the layout set it.
	 */
	public void bindHelplineNumber(String json, TextView textView) {
		try {
			JSONObject rootObject = new JSONObject(json);
			JSONObject headerObject = rootObject.getJSONObject("header");
			JSONObject actionObject = headerObject.getJSONObject("action");
			JSONObject dataObject = actionObject.getJSONObject("data");
			String numberString = dataObject.getString("value");
			if(numberString != null && !numberString.isEmpty()) {
				textView.setText(numberString);
				helplineLayout.setVisibility(View.VISIBLE);
			} else {
				helplineLayout.setVisibility(View.GONE);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * loadDashboard only ever shows the badge, so the host calls this to hide it.
     */
    public void hideInboxCount () {
        inboxCount.setVisibility(View.GONE);
    }

	/**
	 * Shows a short snackbar on the activity's root decor view, with a red CLOSE action that only
	 * dismisses it. Failures while building it are printed, not thrown.
	 */
	public void showNoInternetSnackbar() {
		try {
			if(activity != null) {
				Snackbar snackbar = null;
				try {
					snackbar = Snackbar.make(requireActivity().getWindow().getDecorView().getRootView(), getString(R.string.NOINTERNET_EN), Snackbar.LENGTH_SHORT).setAction("CLOSE", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// do nothing
						}
					});
					snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
					snackbar.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
    
    @Override
  	public void onClick(View v) {
    	// The network helper returns a status string, and only "ONLINE" lets the click through;
    	// any other value shows the no-internet snackbar instead.
    	if(NetworkUtils2.isOnline(activity).equals("ONLINE")) {
			switch (v.getId()) {
				case R.id.fab_cart:
					// For profile status "B", the cart button and all six tiles open infoUrl
					// instead of their own screen. The edit, photo and preview targets below are
					// not gated this way.
					if (profileStatus.equalsIgnoreCase("B")) {
						navigationListener.openUrl(infoUrl);
					} else {
						analytics.logCustomEvent("Matrimony", "omm_action", "Inbox", 0);
						navigationListener.openInbox();
					}
					break;
				case R.id.omm_shortlist_profile_layout:
					if (profileStatus.equalsIgnoreCase("B")) {
						navigationListener.openUrl(infoUrl);
					} else {
						analytics.logCustomEvent("Matrimony", "omm_action", "Shortlisted", 0);
						navigationListener.openProfileList("profile_list", "shortlisted");
					}
					break;
				case R.id.omm_matching_profile_layout:
					if (profileStatus.equalsIgnoreCase("B")) {
						navigationListener.openUrl(infoUrl);
					} else {
						analytics.logCustomEvent("Matrimony", "omm_action", "Matched_Profiles", 0);
						navigationListener.openProfileList("profile_list", "matched_profiles");
					}
					break;
				case R.id.omm_search_profile_layout:
					if (profileStatus.equalsIgnoreCase("B")) {
						navigationListener.openUrl(infoUrl);
					} else {
						analytics.logCustomEvent("Matrimony", "omm_action", "Search", 0);
						navigationListener.openSearch();
					}
					break;
				case R.id.omm_recently_profile_layout:
					if (profileStatus.equalsIgnoreCase("B")) {
						navigationListener.openUrl(infoUrl);
					} else {
						analytics.logCustomEvent("Matrimony", "omm_action", "Recently_Viewed", 0);
						navigationListener.openProfileList("profile_list", "recently_viewed");
					}
					break;
				case R.id.omm_previous_purchased:
					if (profileStatus.equalsIgnoreCase("B")) {
						navigationListener.openUrl(infoUrl);
					} else {
						analytics.logCustomEvent("Matrimony", "omm_action", "Purchased_Profiles", 0);
						navigationListener.openProfileList("profile_list", "purchased_profiles");
					}
					break;
				case R.id.omm_premium_service:
					if (profileStatus.equalsIgnoreCase("B")) {
						navigationListener.openUrl(infoUrl);
					} else {
						analytics.logCustomEvent("Matrimony", "omm_action", "Premium", 0);
						// Opens the pService URL from the last dashboard response, which is empty
						// if no response has succeeded yet.
						navigationListener.openUrl(premiumServiceUrl);
					}
					break;
				// The edit icon and the profile photo both open the editor in "EDIT" mode; only
				// their analytics labels differ.
				case R.id.omm_profile_edit_img:
					analytics.logCustomEvent("Matrimony", "omm_action", "Edit_Btn_Icon", 0);
					navigationListener.openEditProfile("EDIT");
					break;
				case R.id.omm_profile_img:
					analytics.logCustomEvent("Matrimony", "omm_action", "Edit_Btn_Img", 0);
					navigationListener.openEditProfile("EDIT");
					break;
				case R.id.omm_view_profile:
					analytics.logCustomEvent("Matrimony", "omm_action", "Preview", 0);
					// The underlined view-profile link opens the same editor in "PREVIEW" mode.
					navigationListener.openEditProfile("PREVIEW");
					break;
				default:
					break;
			}
		} else {
			showNoInternetSnackbar();
		}
    }

	/**
	 * The layout is looked up again on each call and its click listener replaced, so repeated
	 * failures leave a single retry action. A tap hides the layout and reloads, and loadDashboard
	 * shows the spinner again.
	 */
	public void showNoConnection () {
		progressBar.setVisibility(View.GONE);
		noConnectionLayout = rootView.findViewById(R.id.omm_no_connection);
		noConnectionLayout.setVisibility(View.VISIBLE);
		noConnectionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noConnectionLayout.setVisibility(View.GONE);
				loadDashboard();
			}
		});
	}
    
}
