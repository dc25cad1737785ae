/*
 * Shows a swipeable pager of profile pages, one child fragment per profile id, and grows it by
 * fetching more profiles from the server when the user reaches the last page. onCreateView builds
 * the first pages from the arguments, which hold either a single id or a list with paging cursor
 * values. Each page selection reports a profile view and calls loadMoreAt. loadMoreAt appends a
 * LoadingFragment placeholder and starts loadProfileList. That request's response replaces the
 * placeholder with new pages, updates the cursor fields sent by the next request, and hands the
 * visible profiles to the host activity's ProfileActionListener. The fragments list is shared by
 * reference with the pager adapter, so each change to it is followed by notifyDataSetChanged.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmmProfileDisplayFrag extends Fragment implements View.OnClickListener {

    /**
     * Placeholder page that sits at the end of fragments while a list request runs.
     */
    Fragment loadingFragment;
    /**
     * Profile ids in page order, without the placeholder, so any pager position below its size
     * maps to the profile shown on that page.
     */
    ArrayList<String> profileIds;
    ViewPager viewPager;
    /**
     * Backing list of the pager adapter: one page per profile id, plus the placeholder while a
     * load runs.
     */
    List<Fragment> fragments;
    int selectedPosition;
    /**
     * Y/N flag from the server telling whether more profiles exist; loadMoreAt only starts a load
     * when it is Y.
     */
    String loadMore = "Y";
    /**
     * Cursor sent as viewedTS and replaced by each successful response, so the next request
     * continues where the last one ended.
     */
    String viewedTimestamp = "0";
    String sortType = "";
    String currentProfileId = "";
    String lastQueryId = "";
    String searchData = "";
    /**
     * Y while a list request is in flight; both the response and error paths set it back to N.
     */
    String loadingInProgress = "N";
    UserInfoProvider userInfo;
    /**
     * Position the next page starts from; sent as startIndex and replaced by the response's
     * endIndex.
     */
    int endIndex;
    private Activity activity;
    ProfilePagerAdapter pagerAdapter;
    private ProfileActionListener listener;

    /**
     * Builds one OmmProfileFragItem per id, in order, passing the id as requestedProfileId. The id
     * bundle value is the current time plus the loop index, so pages created in the same
     * millisecond still differ: three ids at time t get t, t+1 and t+2. An empty list gives an
     * empty result.
     */
    private List<Fragment> createFragments(ArrayList<String> registeredPIds) {
        int pos = registeredPIds.size();
        List<Fragment> fList = new ArrayList<>();
        for (int i = 0; i < pos; i++) {
            Bundle fDatabundle = new Bundle();
            fDatabundle.putString("requestedProfileId", registeredPIds.get(i));
            long millis = System.currentTimeMillis() + i;
            fDatabundle.putString("id", String.valueOf(millis));
            Fragment viewFragment = new OmmProfileFragItem().newInstance(fDatabundle);
            fList.add(viewFragment);
        }
        return fList;
    }

    /**
     * Asks for finalization and garbage collection; the runtime treats these calls as hints.
     * Called from onDestroyView after the page list is cleared.
     */
    public void forceGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Posts a request for the next batch of profiles. The endpoint depends on sortType, and any
     * other value, including the empty one used for a single profile, falls back to the matching
     * list. loadMoreAt passes empty strings for fType and subFilter.
     */
    public void loadProfileList(String fType, String subFilter) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Blocks further loads until the response supplies the server's own loadMore value.
        loadMore = "N";
        String apiPath = "/ommatrimony/apps/api/omm_getprofileList_shortlist_viewed.php";
        if (sortType.equalsIgnoreCase("shortlisted")) {
            apiPath = "/ommatrimony/apps/api/omm_getprofileList_shortlist_viewed.php";
        } else if (sortType.equalsIgnoreCase("matched_profiles")) {
            apiPath = "/ommatrimony/apps/api/omm_getprofileList_matching.php";
        } else if (sortType.equalsIgnoreCase("recently_viewed")) {
            apiPath = "/ommatrimony/apps/api/omm_getprofileList_shortlist_viewed.php";
        } else if (sortType.equalsIgnoreCase("purchased_profiles")) {
            apiPath = "/ommatrimony/apps/api/omm_getprofileList_purchased.php";
        } else if (sortType.equalsIgnoreCase("search")) {
            apiPath = "/ommatrimony/apps/api/omm_getprofileList_search.php";
        } else {
            apiPath = "/ommatrimony/apps/api/omm_getprofileList_matching.php";
        }
        UrlProvider serverConfig = new UrlProvider(activity);
        String fullPath = serverConfig.resolveUrl("OMM") + apiPath;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, fullPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // A null or empty body is reported as a network problem, like a parse failure.
                if (result != null && !result.isEmpty()) {
                    try {
                        ArrayList<OmmProfileItem> profileItems = new ArrayList<OmmProfileItem>();
                        ArrayList<String> idArrayList = new ArrayList<String>();
                        JSONObject jsonObj = new JSONObject(result);
                        String status = jsonObj.getString("status");
                        // Only status S changes the pages, the cursor fields or the listener's
                        // data.
                        if (status.equalsIgnoreCase("S")) {
                            JSONArray jsonArray = jsonObj.getJSONArray("listData");
                            // These values replace the ones just sent, so the following request
                            // continues after this batch.
                            loadMore = jsonObj.getString("loadMore");
                            endIndex = jsonObj.getInt("endIndex");
                            viewedTimestamp = jsonObj.getString("viewedTS");
                            lastQueryId = jsonObj.getString("lastQueryId");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jDataObj = jsonArray.getJSONObject(i);
                                OmmProfileItem profileItem = new OmmProfileItem();
                                profileItem.setName(jDataObj.getString("name"));
                                profileItem.setRegisteredPId(jDataObj.getString("registeredPId"));
                                profileItem.setAge(jDataObj.getString("age"));
                                profileItem.setEducation(jDataObj.getString("education"));
                                profileItem.setSalary(jDataObj.getString("salary"));
                                profileItem.setCompany(jDataObj.getString("company"));
                                profileItem.setReligion(jDataObj.getString("religion"));
                                profileItem.setCaste(jDataObj.getString("caste"));
                                profileItem.setLocation(jDataObj.getString("location"));
                                profileItem.setProfession(jDataObj.getString("profession"));
                                profileItem.setProfileType(jDataObj.getString("profileType"));
                                profileItem.setHeight(jDataObj.getString("height"));
                                profileItem.setThumbImage(jDataObj.getString("tImg"));
                                profileItem.setViewType(jDataObj.getString("viewType"));
                                profileItem.setIsMarried(jDataObj.getString("isMarried"));
                                profileItem.setTimeStamp(jDataObj.getString("tStamp"));
                                // Every returned id becomes a page, but only profiles with
                                // viewType L and isMarried N go to the listener: five entries of
                                // which two are married give five new pages and three items.
                                idArrayList.add(jDataObj.getString("registeredPId"));
                                if (jDataObj.getString("viewType").equalsIgnoreCase("L") && jDataObj.getString("isMarried").equalsIgnoreCase("N")) {
                                    profileItems.add(profileItem);
                                }
                            }
                            // The last element is the placeholder added by loadMoreAt. It is
                            // replaced by the new pages, or only removed when the batch is empty.
                            if (idArrayList.size() != 0) {
                                fragments.remove(fragments.size() - 1);
                                fragments.addAll(createFragments(idArrayList));
                                profileIds.addAll(idArrayList);
                            } else {
                                fragments.remove(fragments.size() - 1);
                            }

                            if (profileItems.size() != 0) {
                                // Passes the whole accumulated profileIds list, not only the new
                                // ids, together with the updated cursor values.
                                listener.appendProfiles(profileIds, profileItems, loadMore, endIndex, lastQueryId);
                            }
                            // Rebuilds all pages so the removed placeholder and the new profiles
                            // show up.
                            pagerAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorSnackbar(activity.getResources().getString(R.string.network_problem_en), 17);
                    }
                } else {
                    showErrorSnackbar(activity.getResources().getString(R.string.network_problem_en), 17);
                }
                // Cleared after success and after parse failure alike, so the next swipe to the
                // last page can start another load.
                loadingInProgress = "N";
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showErrorSnackbar(activity.getResources().getString(R.string.network_problem_en), 17);
                // loadMore is only set again by a successful response, so after a failed request
                // no further loads start while this view exists.
                loadMore = "N";
                loadingInProgress = "N";
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request, so the fields are read at that
                // moment rather than when the request was built.
                Map<String, String> params = new HashMap<String, String>();
                // Own registration id from preferences, empty if none is stored.
                params.put("registeredPId", prefs.getString("omm_registered_pid", ""));
                params.put("viewedTS", viewedTimestamp);
                params.put("sortType", sortType);
                params.put("fType", fType);
                params.put("startIndex", String.valueOf(endIndex));
                params.put("subFilter", subFilter);
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());
                params.put("lastQueryId", lastQueryId);
                params.put("searchData", searchData);
                return params;
            }
        };
        // The tag lets onDestroyView cancel this request.
        VolleyManager.getInstance(activity).addRequestWithTag(stringRequest, "GET_REG_CACHE_DATA");
    }

    /**
     * Shows the message in a short snackbar over the activity's root view, with a CLOSE action in
     * light red. Nothing is shown when the fragment has no activity, and exceptions are printed
     * instead of thrown.
     */
    public void showErrorSnackbar(String message, int duration) {
        try {
            if (activity != null) {
                try {
                    View snackbarParent = requireActivity().getWindow().getDecorView().getRootView();
                    Snackbar snackbar = Snackbar.make(snackbarParent, message, Snackbar.LENGTH_SHORT).setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    // Changing action button text color
                    snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                    snackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After an activity started from a page returns RESULT_OK, gets the fragment at the current
     * position through instantiateItem. It tells the listener that profile is PURCHASED (when its
     * id is not empty) and reloads the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            PagerAdapter adapter = viewPager.getAdapter();
            OmmProfileFragItem currentPage = (OmmProfileFragItem) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            String profileId = currentPage.getProfileId();
            if(!profileId.isEmpty()){
                listener.updateProfileStatus(profileId, "PURCHASED", "Y");
            }
            currentPage.loadProfile();
        }
    }

    /**
     * Keeps the activity for URL, network and resource use. The host must implement
     * ProfileActionListener; any other host fails attachment with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
        try {
            listener = (ProfileActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onButtonPressed");
        }
    }

    /**
     * The arguments must contain isSingleProfile. With Y only pId is shown and paging stays off.
     * Otherwise the id list, cursor values and selectedPosition come from the arguments, and
     * endIndex arrives as a string.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.omm_profile_viewpager_layout, container, false);
        userInfo = new UserInfoProvider(activity);
        final Bundle args = getArguments();

        loadingFragment = new LoadingFragment();

        profileIds = new ArrayList<>();

        // A single profile starts with empty cursor values and loadMore N, so no further pages are
        // ever fetched.
        if (args.getString("isSingleProfile").equalsIgnoreCase("Y")) {
            currentProfileId = args.getString("pId");
            profileIds.add(currentProfileId);
            viewedTimestamp = "0";
            loadMore = "N";
            sortType = "";
            lastQueryId = "";
            fragments = createFragments(profileIds);
            endIndex = 0;
            searchData = "";
        } else {
            // selectedPosition must be a valid index into this list, or the profileIds.get below
            // throws.
            profileIds = args.getStringArrayList("profileIdArrayList");
            viewedTimestamp = args.getString("viewedTS");
            loadMore = args.getString("loadMore");
            sortType = args.getString("sortType");
            fragments = createFragments(args.getStringArrayList("profileIdArrayList"));
            selectedPosition = args.getInt("selectedPosition");
            currentProfileId = profileIds.get(selectedPosition);
            lastQueryId = args.getString("lastQueryId");
            // Integer.parseInt throws if endIndex is missing or not numeric.
            endIndex = Integer.parseInt(args.getString("endIndex"));
            searchData = args.getString("searchData");
        }

        // The page change listener is added after the initial setCurrentItem, so the first shown
        // profile's view is recorded here.
        if (!currentProfileId.isEmpty()) {
            recordProfileView(currentProfileId);
        }

        // Uses this fragment's child fragment manager. getItemPosition returns POSITION_NONE, so every
        // notifyDataSetChanged rebuilds all pages and insertions and removals of the placeholder
        // show up.
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), fragments);

        viewPager = v.findViewById(R.id.profile_viewpager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.requestTransparentRegion(viewPager);
        // Opens on the chosen profile without a scroll animation.
        viewPager.setCurrentItem(selectedPosition, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Reaching the last page may start a load. The placeholder's position is not below
                // profileIds.size(), so selecting it records no view.
                loadMoreAt(position);
                if (position < profileIds.size()) {
                    try {
                        String profileId = profileIds.get(position);
                        if (!profileId.isEmpty()) {
                            recordProfileView(profileId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Handles a start on the last page: opening the tenth of ten profiles while loadMore is Y
        // starts loading at once.
        loadMoreAt(selectedPosition);
        return v;
    }

    /**
     * Starts a load only when the server reported more profiles, the position is the last page and
     * no load is running. With ten pages, position 9 triggers it; the placeholder then takes
     * position 10, and selecting it does not trigger again because loadMore was set to N and a
     * load is running.
     */
    private void loadMoreAt(int position) {
        if (loadMore.equalsIgnoreCase("Y") && ((fragments.size() - 1) == position) && loadingInProgress.equalsIgnoreCase("N")) {
            loadingInProgress = "Y";
            loadingFragment = new LoadingFragment();
            fragments.add(fragments.size(), loadingFragment);
            pagerAdapter.notifyDataSetChanged();
            loadProfileList("", "");
        }
    }

    /**
     * Cancels both request tags so their callbacks do not touch this fragment's pager after its
     * view is gone, then empties the page list shared with the adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VolleyManager.getInstance(getActivity()).getRequestQueue().cancelAll("VIEWED_PROFILE");
        VolleyManager.getInstance(getActivity()).getRequestQueue().cancelAll("GET_REG_CACHE_DATA");
        if(fragments!=null) {
            fragments.clear();
        }
        forceGarbageCollection();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reports that the user viewed profileId. On status S the listener marks the profile VIEWED;
     * failed requests and unparsable responses are ignored.
     */
    public void recordProfileView(final String profileId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        UrlProvider serverConfig = new UrlProvider(activity);
        String fullPath = serverConfig.resolveUrl("OMM") + "/ommatrimony/apps/api/omm_profile_viewed.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, fullPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String status = jsonObj.getString("status");

                        if (status.equalsIgnoreCase("S")) {
                            listener.updateProfileStatus(profileId, "VIEWED", "Y");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("registeredPId", prefs.getString("omm_registered_pid", ""));
                params.put("viewedPId", profileId);
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());
                return params;
            }
        };
        // Tagged so onDestroyView can cancel it.
        VolleyManager.getInstance(activity).addRequestWithTag(stringRequest, "VIEWED_PROFILE");
    }

    /**
     * Serves pages straight from the shared list. The item id is the fragment's identity hash, so
     * a new fragment at a position gets a new id, and FragmentPagerAdapter gives it a new tag
     * instead of reusing the page previously shown there.
     */
    private static class ProfilePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public ProfilePagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragmentList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
