/*
 * Shows one temple's detail page, built from a Firebase node whose string fields hold JSON, and
 * offers the user an app update first when the database asks for one. onCreateView wires the views
 * and, after half a second, subscribeForceUpdates listens on the update node for the running
 * version code. Its listener either shows an update dialog or calls loadTempleDataFromDb, which
 * attaches templeListener under a ten-second timeout. Each snapshot goes to renderTemple, which
 * clears every container and rebuilds it through the parse and render helpers. Content blocks
 * reach a container through renderTempleContent and addSectionView, chosen by a section key.
 * Because callbacks can arrive after detach, most methods first check the stored activity.
 */
package com.dranevia.tamilcalendar.otc_temples;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranevia.tamilcalendar.otc_gallery.GalleryListAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.showcase.ShowCaseBuilder;
import com.dranevia.showcase.ShowCaseCircleView;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TemplesInfo;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.otc_gallery.GalleryViewPage;
import com.dranevia.tamilcalendar.otc_renderviews.ImageViewFactory;
import com.dranevia.tamilcalendar.otc_renderviews.ContentViewFactory;
import com.dranevia.tamilcalendar.otc_renderviews.RowViewFactory;
import com.dranevia.utils.FirebaseConnection;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.VolleyManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment handles clicks on the contact buttons, the read-more texts, the bottom-bar
 * shortcuts and share through its own onClick, so the views below register this as their listener.
 */
public class TempleDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Containers that renderTemple fills and clearSections empties. topSection, locationItems and
     * footerContainer receive the rows routed by addSectionView; the others are whole sections or
     * bottom-bar buttons whose visibility follows the snapshot.
     */
    LinearLayout topSection, tagsContainer, locationSection, locationItems, gallerySection, relatedSection, relatedItemsContainer, pariharamContainer, addressSection, footerContainer, bottomBar, relatedButton, galleryButton, locationButton;
    CollapsingToolbarLayout collapsingToolbar;


    private FirebaseDatabase database;
    /**
     * templeDataRef points at the temple's data node and updateRef at the update flags for this
     * app version. Both keep ValueEventListeners attached until onDestroyView removes them.
     */
    private DatabaseReference templeDataRef, updateRef;

    private TextView titleText, subTitleText, readMoreText, descText;
    private ImageView promoButton, callButton, emailButton, websiteButton, facebookButton, youtubeButton;

    private ImageLoader imageLoader = null;
    private DisplayImageOptions displayOptions = null;

    /**
     * handler delays the first database subscription. showcaseHandler delays the first-run
     * showcase.
     */
    private Handler handler, showcaseHandler;

    private Toast toast;
    private AnalyticsTracker analytics;
    private SharedPreferences prefs;
    /**
     * galleryList is the same list the gallery adapter shows, so it is filled in place and the
     * adapter is then notified. relatedTemples holds only the in-app related items that
     * filterRelatedTemples picks out.
     */
    private ArrayList galleryList, relatedTemples;
    private RecyclerView galleryRecycler;
    private GalleryListAdapter galleryAdapter;
    /**
     * A single countdown that turns a slow load into an error screen. startTimeout replaces it and
     * cancelTimer stops it.
     */
    private CountDownTimer timeoutTimer;
    private Activity activity;
    private NestedScrollView scrollView;

    private ShowCaseCircleView showcaseView;
    private ShowCaseBuilder showcaseBuilder;

    private FrameLayout errorLayout, loadingLayout;

    /**
     * templeId stays "0" only until onCreateView reads it from the arguments. langCode is "en" or
     * "tm" and selects the header child in the snapshot.
     */
    View rootView;
    String templeId = "0";
    String shareText = "", langCode = "";
    /**
     * bottomBarHidden and bottomBarShown are kept opposite by hideBottomBar and showBottomBar.
     * They stop the slide animation from restarting on every app-bar offset callback.
     */
    boolean isEnglish, bottomBarHidden, bottomBarShown;

    AlertDialog forceUpdateDialog, laterUpdateDialog;
    /**
     * Section keys passed to renderTempleContent: MC and SC rows go to topSection, L rows to
     * locationItems and A rows to footerContainer. SC also triggers share-text handling.
     * actionType and actionData come from the header action and are read by runPromo.
     */
    private String mainKey = "MC", shareKey = "SC", locationKey = "L", altKey = "A", actionType = "", actionData = "";

    /**
     * Extra content shown on demand. moreDesc is shown when the description text is tapped and
     * readMoreDesc when the read-more text is tapped.
     */
    private String moreDesc = "", readMoreDesc = "";

    /**
     * Each holds a JSON action string from the address data, not a plain number or address.
     * onClick passes it to performActionJson.
     */
    String phoneNumber, email, website, facebookUrl, youtubeUrl;

    /**
     * Posting defers the scroll until after the next layout pass, so getTop reflects the positions
     * of newly added rows.
     */
    private void scrollToView(View view){
        scrollView.post(() -> scrollToViewNow(view));
    }

    /**
     * Builds a separate fragment carrying the bundle. onCreateView later reads "temple_name" and
     * "templeId" from these arguments, so the bundle needs both.
     */
    public TempleDetailFragment newInstance(Bundle bundle){
        TempleDetailFragment pageFragment = new TempleDetailFragment();
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    /**
     * Each array entry supplies t_img as the thumbnail, z_img as the source and caption as the
     * footer. Items are appended to the adapter's own list, then one notify refreshes the strip.
     * On a JSON error, entries parsed before the bad one stay in the list.
     */
    public void parseGallery(String galleryArray){
        if(galleryArray != null && !galleryArray.isEmpty() && activity != null){
            try {
                JSONArray rootObject = new JSONArray(galleryArray);
                int totalCount = rootObject.length();
                for (int i=0; i < totalCount; i++) {
                    JSONObject page = rootObject.getJSONObject(i);
                    TempleItem item = new TempleItem();
                    item.setImageUrl(page.getString("t_img"));
                    item.setSource(page.getString("z_img"));
                    item.setFooter(page.getString("caption"));
                    galleryList.add(item);
                }
                galleryAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The item listener is set whether or not parsing succeeded, so any items already
            // added still open the viewer.
            galleryAdapter.setGalleryOnItemClickListener((view, position) -> openGalleryViewer(view, position));
        }
    }

    /**
     * Turns a JSON content document into views and routes them by key through addSectionView. The
     * text fields use four escape tokens, [NL], [TAB], [SQ] and [DQ], which become newline, tab,
     * single quote and double quote. Example: "A[NL]B" is shown on two lines. Null or empty input
     * does nothing.
     */
    public void renderTempleContent(String jsonStr, String key) {
        if(jsonStr != null && !jsonStr.isEmpty()){
            // The loading overlay is hidden as soon as any content arrives, including the
            // read-more taps that showed it.
            loadingLayout.setVisibility(View.GONE);
            // The renderer is created lazily and then reused for every later section of this
            // fragment.
            if(contentRenderer == null){
                contentRenderer = new ContentViewFactory(activity);
            }

            try {
                JSONObject baseObject = new JSONObject(jsonStr);
                JSONObject dataObject = baseObject.getJSONObject("data");
                // Only the SC pass, the main description, carries a "share" object. Other keys
                // skip it, so the share text is set once per description render.
                if(key.equalsIgnoreCase(shareKey)){
                    JSONObject shareObject = baseObject.getJSONObject("share");
                    setShareText(shareObject.getString("canShare"),
                            shareObject.getString("text")
                                    .replace("[NL]", "\n")
                                    .replace("[TAB]", "\t")
                                    .replace("[SQ]", "'")
                                    .replace("[DQ]", "\""));
                }
                JSONArray sectionArray = dataObject.getJSONArray("list");
                int sectionArrayCount = sectionArray.length();
                // Sections are rendered in array order, so the JSON order is the on-screen order
                // within the target container. Unmatched type values are skipped.
                for(int s = 0; s < sectionArrayCount; s++){
                    JSONObject section = sectionArray.getJSONObject(s);
                    if(section.getString("type").equalsIgnoreCase("head")){
                        addHeadSection(key, section.getString("title")
                                        .replace("[NL]", "\n")
                                        .replace("[TAB]", "\t")
                                        .replace("[SQ]", "'")
                                        .replace("[DQ]", "\""), section.getString("subTitle")
                                        .replace("[NL]", "\n")
                                        .replace("[TAB]", "\t")
                                        .replace("[SQ]", "'")
                                        .replace("[DQ]", "\""),
                                section.getString("titleAlign"),
                                section.getString("subTitleAlign"));
                    } else if(section.getString("type").equalsIgnoreCase("subHead")){
                        addSubHead(key, section.getString("align"), section.getString("title")
                                .replace("[NL]", "\n")
                                .replace("[TAB]", "\t")
                                .replace("[SQ]", "'")
                                .replace("[DQ]", "\""));
                    } else if(section.getString("type").equalsIgnoreCase("para")){
                        addParaSection(key, section.getString("desc")
                                .replace("[NL]", "\n")
                                .replace("[TAB]", "\t")
                                .replace("[SQ]", "'")
                                .replace("[DQ]", "\""), section.getString("cType"),
                                section.getString("align"),
                                section.getString("style"),
                                section.getString("isFooter"),
                                section.getString("footer"));
                    } else if(section.getString("type").equalsIgnoreCase("readMoreButton")){
                        // This type adds no view. It only reveals the read-more text, whose tap
                        // later renders readMoreDesc.
                        readMoreText.setVisibility(View.VISIBLE);
                    } else if(section.getString("type").equalsIgnoreCase("horizontalSV")){
                        addHorizontalSection(key, section.getString("style"),
                                section.getString("desc")
                                        .replace("[NL]", "\n")
                                        .replace("[TAB]", "\t")
                                        .replace("[SQ]", "'")
                                        .replace("[DQ]", "\""),
                                section.getString("cType"),
                                section.getString("isFooter"),
                                section.getString("footer"));
                    } else if(section.getString("type").equalsIgnoreCase("table")){
                        addTable(key, section.getString("titleStyle"), section.getString("showHeader"), section.getString("divider"),
                                Integer.parseInt(section.getString("weight")), section.getString("header"), section.getString("rows"));
                    } else if(section.getString("type").equalsIgnoreCase("gap")){
                        // "gap" and "line" both go to createDivider with the parsed height, and
                        // differ only by the type string passed along. "fixedGap" uses the
                        // factory's own spacer with no height.
                        addSpacer(key, Integer.parseInt(section.getString("height")), "Gap");
                    } else if(section.getString("type").equalsIgnoreCase("fixedGap")){
                        addFixedGap(key);
                    } else if(section.getString("type").equalsIgnoreCase("line")){
                        addSpacer(key, Integer.parseInt(section.getString("height")), "line");
                    } else if(section.getString("type").equalsIgnoreCase("table")){
                        addTable(key, section.getString("titleStyle"), section.getString("showHeader"), section.getString("divider"),
                                Integer.parseInt(section.getString("weight")), section.getString("header"), section.getString("rows"));
                    } else if(section.getString("type").equalsIgnoreCase("image")){
                        addImageSection(key, section.getString("canResize"),
                                Integer.parseInt(section.getString("imgWidth")),
                                Integer.parseInt(section.getString("imgHeight")),
                                section.getString("imgurl"), section.getString("imgCaption").replace("[NL]", "\n")
                                        .replace("[TAB]", "\t")
                                        .replace("[SQ]", "'")
                                        .replace("[DQ]", "\""), section.getString("action"),
                                section.getString("isDrawable"));
                    }
                }
                // The first-run showcase is tied to the main description. It needs both
                // preferences true, and the second one is cleared at once so it is scheduled only
                // one time.
                if(key.equalsIgnoreCase(shareKey)){
                    if(prefs.getBoolean("CAN_SHOW_SHOWCASE_TEMPLES", true) && prefs.getBoolean("CAN_SHOWN_FORCE_SHOWCASE_VIEW", true)){
                        prefs.edit().putBoolean("CAN_SHOWN_FORCE_SHOWCASE_VIEW", false).apply();
                        if(showcaseHandler != null){
                            showcaseHandler.removeCallbacksAndMessages(null);
                            showcaseHandler = null;
                        }
                        showcaseHandler = new Handler();
                        // One second after the description renders, dismissShowcase runs, which
                        // shows the showcase through showShowcase and then drops any pending
                        // callbacks.
                        showcaseHandler.postDelayed(() -> dismissShowcase(), 1000);
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
                // A malformed document swaps the page for the timeout error. The online status
                // only chooses which message text is shown.
                if(activity != null){
                    if(NetworkUtils.getNetworkStatus(activity).equalsIgnoreCase("ONLINE")){
                        showError((isEnglish) ? getResources().getString(R.string.err_txt_onl_time_out) : getResources().getString(R.string.err_txt_onl_time_out_ta), "");
                    } else {
                        showError((isEnglish) ? getResources().getString(R.string.err_txt_off_time_out) : getResources().getString(R.string.err_txt_off_time_out_ta), "");
                    }
                }
            }
        }
    }

    /**
     * The view's tag must be a JSON string with "actionType" and "data". Here "data" is read as a
     * string, unlike performActionJson, which reads it as an object. An actionType of "N0" means
     * no promotion is run.
     */
    public void onPromoViewClick(View view){
        if(activity != null){
            try {
                JSONObject root = new JSONObject(view.getTag().toString());
                String type = root.getString("actionType");
                String mAction = root.getString("data");
                if(!type.equalsIgnoreCase("N0")){
                    PromoFunction promo = new PromoFunction();
                    promo.setPromotion(type, mAction, activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each tag becomes one icon row from the asset named in "icon". Rows whose type is empty are
     * added without a click listener. The title and description are unescaped with the same tokens
     * as content text.
     */
    public void renderTags(String tags){
        if(tags != null && !tags.isEmpty() && activity != null){
            RowViewFactory row = new RowViewFactory(activity);
            try {
                JSONArray tagsArray = new JSONArray(tags);
                int tagCount = tagsArray.length();
                for(int s = 0; s < tagCount; s++){
                    JSONObject tagObject = tagsArray.getJSONObject(s);
                    String tagType = tagObject.getString("type");
                    String tagDesc = tagObject.getString("desc").replace("[NL]", "\n")
                            .replace("[TAB]", "\t")
                            .replace("[SQ]", "'")
                            .replace("[DQ]", "\"");
                    String tagTitle = tagObject.getString("title").replace("[NL]", "\n")
                            .replace("[TAB]", "\t")
                            .replace("[SQ]", "'")
                            .replace("[DQ]", "\"");
                    View rowView = row.createAssetImageView(tagObject.getString("icon"), activity);
                    if(rowView != null){
                        if(tagType != null && !tagType.isEmpty()){
                            rowView.setOnClickListener(view -> onTagClick(tagType, tagTitle, tagDesc,view));
                        }
                        tagsContainer.addView(rowView);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the store listing for this package, then closes the dialog and finishes the host
     * activity, so the page never loads after the update button is used.
     */
    private  void openPlayStoreUpdate(DialogInterface dialog, int which){
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName())));
        dialog.cancel();
        activity.finish();
    }

    /**
     * Leaving the forced update ends the activity. That dialog offers no way to reach the content.
     */
    private void exitOnForceUpdateCancel(DialogInterface dialog, int which){
        activity.finish();
        dialog.cancel();
    }

    /**
     * Stores the action JSON on the view and runs it at once through onPromoViewClick, which reads
     * it back from the tag. An empty action runs nothing.
     */
    private void attachPromoAction(String action, View view){
        if(!action.isEmpty()){
            view.setTag(action);
            onPromoViewClick(view);
        }
    }

    private void openPlayStoreUpdateLater(DialogInterface dialog, int which){
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName())));
        dialog.cancel();
        activity.finish();
    }

    /**
     * Choosing later on the optional update continues to the normal load of the temple data.
     */
    private void reloadOnLaterUpdateCancel(DialogInterface dialog, int which){
        loadTempleDataFromDb();
        dialog.cancel();
    }

    /**
     * The item's tag holds the full "desc" text from the JSON, and the detail activity receives it
     * as "desc". The subtitle and button text are not passed.
     */
    private void openPariharamPage(TempleItem item, View view){
        analytics.logCustomEvent("TEMPLE", "temple_action", "ReadPrathanai", 0);
        Intent displayPage = new Intent(activity, TempleContentPariharamActivity.class);
        displayPage.putExtra("desc", item.getTag());
        displayPage.putExtra("title", item.getTitle());
        startActivity(displayPage);
    }

    /**
     * "NA" items open in-app with the filtered related list and the item's position within it.
     * "WA" items open TemplesInfo with the trimmed web url. Any other value does
     * nothing beyond the analytics event.
     */
    private void openRelatedTemple(FeatureItem item, ArrayList itemArray, View view){
        // Example: for related items [WA, NA, NA], tapping the third keeps two NA items in
        // relatedTemples and sends index 1, its place in that filtered list.
        analytics.logCustomEvent("TEMPLE", "temple_action", "Related", 0);
        if(item.getAddress().equalsIgnoreCase("NA")){
            filterRelatedTemples(itemArray);
            Intent displayPage = new Intent(activity, TempleContentActivity.class);
            Bundle basket = new Bundle();
            basket.putString("itemType", "RelatedItems");
            basket.putInt("templeIndex", relatedTemples.indexOf(item));
            basket.putSerializable("itemArray", relatedTemples);
            displayPage.putExtras(basket);
            startActivity(displayPage);
        } else if(item.getAddress().equalsIgnoreCase("WA")){
            Intent intent = new Intent(view.getContext(), TemplesInfo.class);
            intent.putExtra("url", item.getWebUrl().trim());
            view.getContext().startActivity(intent);
        }
    }

    /**
     * The viewer receives the whole gallery list and the tapped position. An empty list opens
     * nothing and logs no event.
     */
    private void openGalleryViewer(View view, int position){
        if(galleryList.size() != 0){
            analytics.logCustomEvent("TEMPLE", "temple_action", "Gallery", 0);
            Intent displayPage = new Intent(activity, GalleryViewPage.class);
            Bundle basket = new Bundle();
            basket.putSerializable("galleryArray", galleryList);
            basket.putInt("position", position);
            displayPage.putExtras(basket);
            startActivity(displayPage);
        }
    }

    /**
     * The showcase reports any dismissal here. A dismissal from any view other than the done
     * button rebuilds and shows it again, so it stays until that button is used. The done button
     * dismisses it and clears the builder.
     */
    private void onShowcaseClick(View view){
        if(view.getId() != R.id.sc_done_btn1){
            showcaseView = showcaseBuilder.build();
            showcaseView.show();
        } else {
            if(showcaseView != null && showcaseView.isShowing()){
                showcaseView.dismiss();
            }
            if(showcaseBuilder != null){
                showcaseBuilder.clear();
            }
        }
    }

    /**
     * Type "P" opens a popup with the tag's title and text. Type "T" shows the text as a short
     * toast, cancelling any toast still visible first. Other types only log the event.
     */
    private void onTagClick(String type, String title, String desc, View view){
        analytics.logCustomEvent("TEMPLE", "temple_action", "Tag", 0);
        if(type.equalsIgnoreCase("P")){
            Intent displayPage = new Intent(activity.getApplicationContext(), TempleTagPopup.class);
            displayPage.putExtra("title", title);
            displayPage.putExtra("desc", desc);
            startActivity(displayPage);

        } else if(type.equalsIgnoreCase("T")){
            if(toast != null){
                toast.cancel();
            }
            toast = Toast.makeText(activity.getApplicationContext(), desc, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * Runs from the delayed post in renderTempleContent. It shows the showcase and then clears
     * that handler's queue.
     */
    private void dismissShowcase(){
        showShowcase();
        showcaseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * getTop is measured from the view's parent, so the scroll lands on the view only when that
     * parent is the scroll view's content.
     */
    private void scrollToViewNow(View view){
        scrollView.scrollTo(0, view.getTop());
    }


    /**
     * Returning false lets the scroll view handle every touch normally.
     */
    static private boolean ignoreTouch(View view, MotionEvent event) { return false; }


    /**
     * The bottom bar appears only when the app bar is fully collapsed, meaning the absolute offset
     * equals the total scroll range. Example: range 400 and offset -400 shows the bar, while
     * offset -150 or 0 hides it.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
            appBarExpanded = false;
            showBottomBar();
        } else if (verticalOffset == 0) {
            appBarExpanded = true;
            hideBottomBar();
        } else {
            appBarExpanded = true;
            hideBottomBar();
        }
    }

    private void onNavigationBack(View view){
        activity.finish();
    }

    private void onPromoClick(View view){
        runPromo();
    }

    /**
     * Only the overlays and the timeout are reset. The listener attached earlier stays in place,
     * so data that arrives later is still rendered by templeListener.
     */
    private void onRetryClick(View view){
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        startTimeout();
    }

    boolean appBarExpanded = true;

    /**
     * The flags turn repeated hide calls into no-ops, so one slide runs per state change.
     */
    private void hideBottomBar() {
        if (!bottomBarHidden) {
            slideOutView(bottomBar);
            bottomBarHidden = true;
            bottomBarShown = false;
        }
    }

    private void showBottomBar() {
        if (!bottomBarShown) {
            slideInView(bottomBar);
            bottomBarHidden = false;
            bottomBarShown = true;
        }
    }

    /**
     * Listens on temples/updates/<versionCode>. The first time on an install, the preference is
     * set and that node is removed from the database, so this happens once. Clearing handler drops
     * any other pending start.
     */
    private void subscribeForceUpdates(){
        final UserInfoProvider infoProvider = new UserInfoProvider(activity);
        updateRef = database.getReference("temples/").child("updates/").child(String.valueOf(infoProvider.getAppVersionCode()));
        if(prefs.getBoolean("CAN_WRITE_FORCE_UPDATES", true)){
            updateRef.getRef().removeValue();
            prefs.edit().putBoolean("CAN_WRITE_FORCE_UPDATES", false).apply();
        }
        updateRef.addValueEventListener(updateListener);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Decides between an update dialog and the content load. A forced update wins and is shown
     * only once per install. After that the page loads normally. Otherwise an optional update is
     * offered once, and in every other case, including a missing node, the content loads. The
     * listener stays attached, so later changes to the node pass through here again.
     */
    ValueEventListener updateListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if(snapshot.getValue() != null){
                String laterUpdate = (String) snapshot.child("laterUpdate").getValue();
                String forceUpdate = (String) snapshot.child("forceUpdate").getValue();
                if(forceUpdate != null && forceUpdate.equalsIgnoreCase("Y") && !prefs.getBoolean("CAN_SHOWN_FORCE_UPDATE_POPUP", false)){
                    // Any open update dialog is dismissed before a new one is created, so at most
                    // one is on screen.
                    if(laterUpdateDialog != null){
                        laterUpdateDialog.dismiss();
                        laterUpdateDialog = null;
                    }
                    if(forceUpdateDialog != null){
                        forceUpdateDialog.dismiss();
                        forceUpdateDialog = null;
                    }
                    showForceUpdateDialog();
                    prefs.edit().putBoolean("CAN_SHOWN_FORCE_UPDATE_POPUP", true).apply();
                } else if (prefs.getBoolean("CAN_SHOWN_FORCE_UPDATE_POPUP", false)){
                    loadTempleDataFromDb();
                } else {
                    if (laterUpdate != null && laterUpdate.equalsIgnoreCase("Y") && !prefs.getBoolean("CAN_SHOWN_LATER_UPDATE_POPUP", false)) {
                        if (laterUpdateDialog != null) {
                            laterUpdateDialog.dismiss();
                            laterUpdateDialog = null;
                        }
                        if (forceUpdateDialog != null) {
                            forceUpdateDialog.dismiss();
                            forceUpdateDialog = null;
                        }
                        showLaterUpdateDialog();
                        prefs.edit().putBoolean("CAN_SHOWN_LATER_UPDATE_POPUP", true).apply();
                    } else {
                        loadTempleDataFromDb();
                    }
                }
            } else if(activity != null) {
                loadTempleDataFromDb();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) { }
    };

    /**
     * The timeout starts before the listener is attached, so a slow first response still ends in
     * an error screen.
     */
    private void startTempleListener(){
        startTimeout();
        templeDataRef.addValueEventListener(templeListener);
    }

    /**
     * Each change to the temple node rebuilds the page through renderTemple. A missing node stops
     * the timer and shows an error: the server-issue text when online, otherwise the
     * online-timeout text.
     */
    ValueEventListener templeListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if(snapshot.getValue() != null){
                renderTemple(snapshot);
            } else {
                cancelTimer();
                if(activity != null){
                    if(NetworkUtils.getNetworkStatus(activity).equalsIgnoreCase("ONLINE")){
                        showError((isEnglish) ? getResources().getString(R.string.err_txt_server_issue) : getResources().getString(R.string.err_txt_server_issue_ta), "");
                    } else {
                        showError((isEnglish) ? getResources().getString(R.string.err_txt_onl_time_out) : getResources().getString(R.string.err_txt_onl_time_out_ta), "");
                    }
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) { }
    };

    /**
     * Replaces relatedTemples with the items whose view type, stored through setAddress, is "NA".
     * Its order matches the input order, so indexOf gives the position among in-app items.
     */
    public void filterRelatedTemples(ArrayList array){
        relatedTemples = new ArrayList();
        int totalSize = array.size();
        for(int page = 0; page < totalSize; page++) {
            FeatureItem item = (FeatureItem) array.get(page);
            if(item.getAddress().equalsIgnoreCase("NA")){
                relatedTemples.add(item);
            }
        }
    }

    /**
     * Field names map to differently named FeatureItem setters. For example, viewType goes into
     * the address slot that openRelatedTemple reads, and templeName goes into the title. An empty
     * string hides the related button and section. A JSON error leaves them as renderTemple set
     * them.
     */
    public void parseRelated(String rootObject){
        if(activity != null){
            if(rootObject != null && !rootObject.isEmpty()){
                ArrayList relatedArray = new ArrayList();
                try{
                    JSONArray itemArray = new JSONArray(rootObject);
                    int totalCount = itemArray.length();
                    for(int i = 0; i < totalCount; i++) {
                        JSONObject item = itemArray.getJSONObject(i);
                        FeatureItem featureItem = new FeatureItem();
                        featureItem.setLocation(item.getString("t_img"));
                        featureItem.setTitle(item.getString("templeName"));
                        featureItem.setSubtitle(item.getString("location"));
                        featureItem.setCategory(item.getString("code"));
                        featureItem.setWebUrl(item.getString("webUrl"));
                        featureItem.setAddress(item.getString("viewType"));
                        featureItem.setPhone(item.getString("temple_tracking_url"));
                        featureItem.setWebsite(item.getString("temple_api_cantrack"));
                        featureItem.setTiming(item.getString("temple_a_cantrack"));
                        featureItem.setImageUrl(item.getString("temple_a_data"));
                        relatedArray.add(featureItem);
                    }
                    renderRelated(relatedArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                relatedButton.setVisibility(View.GONE);
                relatedSection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one row per item and passes totalSize - i to the factory. Example: three items give
     * 3, 2 and 1. The whole tile opens the item.
     */
    public void renderRelated(ArrayList array){
        if(activity != null){
            int totalSize = array.size();
            if(totalSize == 0) {
                relatedSection.setVisibility(View.GONE);
            } else {
                relatedSection.setVisibility(View.VISIBLE);
                for(int i = 0; i < totalSize; i++) {
                    FeatureItem item = (FeatureItem) array.get(i);
                    int remained = totalSize - i;
                    RowViewFactory row = new RowViewFactory(activity);
                    View rowView = row.createFeatureView(item, remained);
                    RelativeLayout listTile = rowView.findViewById(R.id.list_tile_click);
                    listTile.setOnClickListener(view -> openRelatedTemple(item, array, view));
                    relatedItemsContainer.addView(rowView);
                }
            }
        }
    }

    /**
     * For each entry, readBtn is stored as the description and the long desc as the tag.
     * openPariharamPage reads that tag.
     */
    public void parsePariharamList(String pariharam){
        if(pariharam != null && !pariharam.isEmpty() && activity != null){
            ArrayList pariArray = new ArrayList();
            try{
                JSONArray itemArray = new JSONArray(pariharam);
                int totalCount = itemArray.length();
                for(int i = 0; i < totalCount; i++) {
                    JSONObject parObject = itemArray.getJSONObject(i);
                    TempleItem pariItem = new TempleItem();
                    pariItem.setImageUrl(parObject.getString("t_img"));
                    pariItem.setTitle(parObject.getString("title"));
                    pariItem.setSubtitle(parObject.getString("subTitle"));
                    pariItem.setDescription(parObject.getString("readBtn"));
                    pariItem.setTag(parObject.getString("desc"));
                    pariArray.add(pariItem);
                }
                renderPariharam(pariArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty list hides the section. Otherwise one row per item is built, each with the list
     * size, and added in order.
     */
    public void renderPariharam(ArrayList array){
        if(activity != null){
            int totalSize = array.size();
            if(totalSize == 0){
                rootView.findViewById(R.id.pari_section).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.pari_section).setVisibility(View.VISIBLE);
                for(int i=0; i < totalSize; i++) {
                    TempleItem item = (TempleItem) array.get(i);
                    RowViewFactory row = new RowViewFactory(activity);
                    View rowView = row.createTempleView(item, totalSize);
                    RelativeLayout listTile = rowView.findViewById(R.id.list_tile_click);
                    listTile.setOnClickListener(view -> openPariharamPage(item, view));
                    pariharamContainer.addView(rowView);
                }
            }
        }
    }

    /**
     * Entries are dispatched by type. Each contact type stores its JSON action, enables its button
     * and tints it. A "desc" entry is rendered as content under the A key into the footer
     * container. Only the buttons named in the data become clickable, because onCreateView
     * disables all five.
     */
    public void parseContactInfo(String address){
        if(address != null && !address.isEmpty() && activity != null){
            try {
                JSONArray consObject = new JSONArray(address);
                int totalSize = consObject.length();
                for(int i = 0; i < totalSize; i++){
                    JSONObject cObject = consObject.getJSONObject(i);
                    if(cObject.getString("type").equalsIgnoreCase("call")){
                        phoneNumber = cObject.getString("data");
                        callButton.setEnabled(true);
                        callButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightBlueColor));
                    } else if(cObject.getString("type").equalsIgnoreCase("desc")){
                        renderTempleContent(cObject.getString("data"), altKey);
                    } else if(cObject.getString("type").equalsIgnoreCase("eMail")){
                        email = cObject.getString("data");
                        emailButton.setEnabled(true);
                        emailButton.setColorFilter(ContextCompat.getColor(activity, R.color.redColor));
                    } else if(cObject.getString("type").equalsIgnoreCase("webSite")){
                        website = cObject.getString("data");
                        websiteButton.setEnabled(true);
                        websiteButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightBlueColor));
                    } else if(cObject.getString("type").equalsIgnoreCase("fb")){
                        facebookUrl = cObject.getString("data");
                        facebookButton.setEnabled(true);
                        facebookButton.setColorFilter(ContextCompat.getColor(activity, R.color.facebookColor));
                    } else if(cObject.getString("type").equalsIgnoreCase("youTube")){
                        youtubeUrl = cObject.getString("data");
                        youtubeButton.setEnabled(true);
                        youtubeButton.setColorFilter(ContextCompat.getColor(activity, R.color.youtubeColor));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The promo image loads even when there is no action. With no action or invalid JSON, the last
     * actionType and actionData remain, starting empty.
     */
    public void setHeaderAction(String action, String imageUrl){
        imageLoader.displayImage(imageUrl, promoButton, displayOptions);
        if(action != null && !action.isEmpty()){
            try {
                JSONObject promoObject = new JSONObject(action);
                actionType = promoObject.getString("actionType");
                actionData = promoObject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * fillAfter keeps the view translated down by its own height after the 200 ms slide. Its
     * visibility does not change.
     */
    public void slideOutView(View view){
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, view.getHeight());
        animation.setDuration(200);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Runs the header promotion unless the type is "N0".
     */
    public void runPromo(){
        if(!actionType.equalsIgnoreCase("N0")){
            PromoFunction promo = new PromoFunction();
            promo.setPromotion(actionType, actionData, activity);
        }
    }

    /**
     * The bar starts INVISIBLE, so it is made visible before sliding up from one height below into
     * place.
     */
    public void slideInView(View view){
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Rebuilds the page from scratch on every snapshot. Containers and the gallery list are
     * emptied first, because the listener fires again on each change and would otherwise append
     * duplicate rows. Each block is then shown or hidden by whether its string is present and
     * non-empty.
     */
    public void renderTemple(DataSnapshot snapshot){

        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        if(galleryList != null){
            galleryList.clear();
        }
        clearSections();

        // The header action is shared by both languages, but the image, title and subtitle come
        // from the langCode child.
        String headerAction = (String) snapshot.child("header").child("action").getValue();
        String imgUrl = (String) snapshot.child("header").child(langCode).child("imgUrl").getValue();
        setHeaderAction(headerAction, imgUrl);

        String tags = (String) snapshot.child("tags").getValue();
        if(tags != null && !tags.isEmpty()){
            renderTags(tags);
        } else {
            rootView.findViewById(R.id.tags_layout).setVisibility(View.GONE);
        }

        String desc = (String) snapshot.child("desc").getValue();
        moreDesc = (String) snapshot.child("moreDesc").getValue();
        readMoreDesc = (String) snapshot.child("readMore").getValue();

        String title = (String) snapshot.child("header").child(langCode).child("title").getValue();
        String subTitle = (String) snapshot.child("header").child(langCode).child("subTitle").getValue();
        String location = (String) snapshot.child("location").getValue();
        String address = (String) snapshot.child("address").getValue();
        String pariharam = (String) snapshot.child("pariharam").getValue();
        String galleryImages = (String) snapshot.child("galleryImages").getValue();
        // This local string shadows the relatedTemples field. The field list is built only by
        // filterRelatedTemples when a related item is tapped.
        String relatedTemples = (String)snapshot.child("relatedTemples").getValue();
            
        if(title != null && !title.isEmpty()){
            rootView.findViewById(R.id.head_section).setVisibility(View.VISIBLE);
            collapsingToolbar.setTitle(title);
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if(subTitle != null && !subTitle.isEmpty()){
            rootView.findViewById(R.id.head_section).setVisibility(View.VISIBLE);
            subTitleText.setText(subTitle);
            subTitleText.setVisibility(View.VISIBLE);
        } else {
            subTitleText.setVisibility(View.GONE);
        }

        if(desc != null && !desc.isEmpty()){
            // The main description uses the SC key, so it also sets the share text and may
            // schedule the first-run showcase.
            renderTempleContent(desc, shareKey);
            descText.setVisibility(View.VISIBLE);
        }

        if(galleryImages != null && !galleryImages.isEmpty()){
            parseGallery(galleryImages);
            gallerySection.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.VISIBLE);
        } else {
            gallerySection.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);
        }

        if(location != null && !location.isEmpty()){
            renderTempleContent(location, locationKey);
            locationSection.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationSection.setVisibility(View.GONE);
            locationButton.setVisibility(View.GONE);
        }

        if(pariharam != null && !pariharam.isEmpty()){
            parsePariharamList(pariharam);
        } else {
            rootView.findViewById(R.id.pari_section).setVisibility(View.GONE);
        }

        // An address also reveals the location button, so onClick can fall back to scrolling to
        // the address section.
        if(address != null && !address.isEmpty()){
            locationButton.setVisibility(View.VISIBLE);
            parseContactInfo(address);
            addressSection.setVisibility(View.VISIBLE);
        } else {
            addressSection.setVisibility(View.GONE);
        }

        if(relatedTemples != null && !relatedTemples.isEmpty()){
            parseRelated(relatedTemples);
            relatedButton.setVisibility(View.VISIBLE);
            relatedSection.setVisibility(View.VISIBLE);
        } else {
            relatedButton.setVisibility(View.GONE);
            relatedSection.setVisibility(View.GONE);
        }
        // Reaching the end stops the timeout, so a page that rendered does not later switch to the
        // error screen.
        loadingLayout.setVisibility(View.GONE);
        cancelTimer();
    }

    /**
     * Views whose key matches none of the four are dropped.
     */
    public void addSectionView(String section, View rowView){
        if(activity != null){
            if(section.equalsIgnoreCase(mainKey) || section.equalsIgnoreCase(shareKey)){
                topSection.addView(rowView);
            } else if(section.equalsIgnoreCase(locationKey)){
                locationItems.addView(rowView);
            } else if(section.equalsIgnoreCase(altKey)){
                footerContainer.addView(rowView);
            }
        }
    }

    /**
     * An empty or missing text falls back to the app's default share string. Each call also logs a
     * share analytics bundle, and any exception from that call is swallowed.
     */
    public void setShareText(String canShare, String textShare){
        if(activity != null) {
            if (textShare != null && !textShare.isEmpty()) {
                shareText = textShare;
            } else {
                shareText = activity.getString(R.string.share_text);
            }
            try {
                Bundle bundle = new Bundle();
                bundle.putString("content_type", "temple_content_share_btn");
                bundle.putString("item_id", "temple_content_share_btn");
                analytics.logShare(bundle);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the scrollable text block, and, only when isFooter is "Y", a note view with the footer
     * below it.
     */
    public void addHorizontalSection(String section, String style, String desc, String cType, String isFooter, String footer){
        if(activity != null){
            addSectionView(section, contentRenderer.createScrollableText(style, desc, cType));
            if(isFooter.equalsIgnoreCase("Y")){
                addSectionView(section, contentRenderer.createNoteView(footer));
            }
        }
    }

    /**
     * The action must be JSON with "actionType". A type other than "NO" makes the image clickable.
     * Invalid or empty JSON is caught, and the image is still added without a listener. A
     * non-empty caption adds a centered title below the image.
     */
    public void addImageSection(String section, String resize, int w, int h, String imgUrl, String footer, String action, String isDrawable){
        if(activity != null){
            ImageViewFactory view = new ImageViewFactory(activity);
            View rowView = view.createImageView(resize, w, h, imgUrl, footer, action, isDrawable);
            if(rowView != null){
                try {
                    JSONObject promoObject = new JSONObject(action);
                    String actionType = promoObject.getString("actionType");
                    if(!actionType.equalsIgnoreCase("NO")){
                        rowView.setOnClickListener(vi -> attachPromoAction(action, vi));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                addSectionView(section, rowView);
                if(!footer.isEmpty()){
                    addSectionView(section, contentRenderer.createCenteredTitle(footer));
                }
            }
        }
    }

    public void addFixedGap(String section){
        if(activity != null){
            RowViewFactory row = new RowViewFactory(activity);
            addSectionView(section, row.createSpacerView());
        }
    }

    public void addSpacer(String section, int height, String type){
        if(activity != null){
            RowViewFactory row = new RowViewFactory(activity);
            addSectionView(section, row.createDivider(height, type));
        }
    }

    public void addParaSection(String section, String desc, String cType, String align, String style, String isFooter, String footer){
        if(activity != null){
            addSectionView(section, contentRenderer.createTextBlock(desc, cType, align, style, isFooter, footer));
        }
    }

    public void addSubHead(String section, String align, String desc){
        if(activity != null){
            addSectionView(section,  contentRenderer.createSubHeader(align, "SubHead", desc));
        }
    }

    public void addHeadSection(String section, String title, String subTitle, String titleAlign, String subTitleAlign){
        if(activity != null){
            addSectionView(section, contentRenderer.createTitledBlock(title, subTitle, titleAlign, subTitleAlign));
        }
    }

    /**
     * Safe to call repeatedly, because the field is nulled after cancelling.
     */
    public void cancelTimer(){
        if(timeoutTimer != null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Swaps the loading overlay for the error overlay. Any errorType other than "NoData" gets a
     * localized retry button.
     */
    public void showError(String errorMsg, String errorType){

        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        ((TextView)rootView.findViewById(R.id.err_text)).setText(errorMsg);
        if(!errorType.equalsIgnoreCase("NoData")){
            TextView err_link = rootView.findViewById(R.id.err_retry_btn);
            err_link.setText(getResources().getString((isEnglish) ? R.string.err_txt_try_again : R.string.err_txt_try_again_ta));
            err_link.setOnClickListener(v -> onRetryClick(v));
        } else
            rootView.findViewById(R.id.err_retry_btn).setVisibility(View.GONE);
    }

    /**
     * Counts down ten seconds in one-second ticks. The error appears on the tick where the whole
     * seconds left equal 1, so about nine seconds after start. Example: millisUntilFinished 1400
     * gives 1 % 60 = 1, so the error is shown. cancelTimer in renderTemple or templeListener
     * prevents this.
     */
    public void startTimeout(){
        cancelTimer();
        timeoutTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (((millisUntilFinished / 1000) % 60) == 1 && activity != null) {
                    if (NetworkUtils.getNetworkStatus(activity).equalsIgnoreCase("ONLINE")) {
                        showError((isEnglish) ? getResources().getString(R.string.err_txt_onl_time_out) : getResources().getString(R.string.err_txt_onl_time_out_ta), "");
                    } else {
                        showError((isEnglish) ? getResources().getString(R.string.err_txt_off_time_out) : getResources().getString(R.string.err_txt_off_time_out_ta), "");
                    }
                }
            }
            public void onFinish() {}
        }.start();
    }

    /**
     * Each container is null-checked, because this runs both on each render and in onDestroyView.
     */
    public void clearSections(){
        if(tagsContainer != null){
            tagsContainer.removeAllViews();
        }
        if(topSection != null){
            topSection.removeAllViews();
        }
        if(galleryRecycler != null){
            galleryRecycler.removeAllViewsInLayout();
        }
        if(pariharamContainer != null){
            pariharamContainer.removeAllViews();
        }
        if(locationItems != null){
            locationItems.removeAllViews();
        }
        if(footerContainer != null){
            footerContainer.removeAllViews();
        }
        if(relatedItemsContainer != null){
            relatedItemsContainer.removeAllViews();
        }
    }

    public void addTable(String section, String iType, String header, String type, int w1, String col1, String rows) {
        if(activity != null){
            addSectionView(section, contentRenderer.createListBlock(iType, header, type, w1, col1, rows));
        }
    }

    ContentViewFactory contentRenderer;

    /**
     * The activity is kept as the context for the whole fragment and is cleared again in onDetach,
     * which is why the callbacks test it for null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The contact ids hand their stored JSON to performActionJson. The map_action id is the
        // button held in youtubeButton, so it uses youtubeUrl. The two text ids append extra
        // content to topSection. The bar ids scroll to their sections.
        switch (view.getId()) {

            case R.id.call_action:
                performActionJson(phoneNumber);
                break;

            case R.id.email_action:
                performActionJson(email);
                break;

            case R.id.web_action:
                performActionJson(website);
                break;

            case R.id.map_action:
                performActionJson(youtubeUrl);
                break;

            case R.id.fb_action:
                performActionJson(facebookUrl);
                break;

            // Tapping the description once appends moreDesc under the main key and then hides the
            // text, so the extra block cannot be added twice this way.
            case R.id.description_text_view:
                if (moreDesc != null && !moreDesc.isEmpty()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    renderTempleContent(moreDesc, mainKey);
                    descText.setVisibility(View.GONE);
                    analytics.logCustomEvent("TEMPLE", "temple_action", "Readmore", 0);
                }
                break;

            case R.id.read_more_text_view:
                if(readMoreDesc != null && !readMoreDesc.isEmpty()){
                    loadingLayout.setVisibility(View.VISIBLE);
                    renderTempleContent(readMoreDesc, mainKey);
                    readMoreText.setVisibility(View.GONE);
                    analytics.logCustomEvent("TEMPLE", "temple_action", "Readmore", 0);
                }
                break;

            case R.id.related_btn_click:
                scrollToView(relatedSection);
                analytics.logCustomEvent("TEMPLE", "temple_action", "GoToRelated", 0);
                break;

            // Scrolls to the location section when it is shown, otherwise to the address section.
            // If neither is visible, only the event is logged.
            case R.id.locationBtnClick:
                if(locationSection.getVisibility() == View.VISIBLE){
                    scrollToView(locationSection);
                } else if(addressSection.getVisibility() == View.VISIBLE){
                    scrollToView(addressSection);
                }
                analytics.logCustomEvent("TEMPLE", "temple_action", "GoToLocation", 0);
                break;

            case R.id.gallery_btn_click:
                scrollToView(gallerySection);
                analytics.logCustomEvent("TEMPLE", "temple_action", "GoToGallery", 0);
                break;

            case R.id.share_btn_click:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
                analytics.logCustomEvent("TEMPLE", "temple_action", "Share", 0);
                break;
        }
    }

    /**
     * Unlike the promo tag handler, "data" here must be a JSON object. It is passed on as its
     * string form. An actionType of "N0", empty input or invalid JSON does nothing.
     */
    public void performActionJson(String json){
        if(json != null && !json.isEmpty() && activity != null){
            try {
                JSONObject root = new JSONObject(json);
                String type = root.getString("actionType");
                if(!type.equalsIgnoreCase("N0")){
                    PromoFunction pf = new PromoFunction();
                    pf.setPromotion(type, root.getJSONObject("data").toString(), activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a non-cancelable dialog in the chosen language. Both buttons end the activity, the
     * positive one after opening the store.
     */
    public void showForceUpdateDialog(){
        String text, yesText, noText, titleText;
        if(!isEnglish){
            noText = getString(R.string.allow_and_exit_ta);
            yesText = getString(R.string.alow_and_update_ta);
            titleText = getString(R.string.onu_title_tamil);
            text = getString(R.string.update_msg_txt_tamil);
        } else {
            noText = getString(R.string.allow_and_exit);
            yesText = getString(R.string.alow_and_update);
            titleText = getString(R.string.onu_title);
            text = getString(R.string.update_msg_txt);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.deps_custom_dialog, null);
        builder.setView(dialogView);
        builder.setIcon(R.drawable.deps_calendar);
        builder.setCancelable(false);
        builder.setTitle(titleText);
        ((TextView)dialogView.findViewById(R.id.deps_msg_txt)).setText(text);
        builder.setPositiveButton(yesText, (dialog, which) -> openPlayStoreUpdate(dialog, which));
        builder.setNegativeButton(noText, (dialog, which) -> exitOnForceUpdateCancel(dialog, which));
        forceUpdateDialog = builder.create();
        forceUpdateDialog.setCancelable(false);
        forceUpdateDialog.setCanceledOnTouchOutside(false);
        // The dialog's buttons exist only after show(), so their colours are set afterwards.
        forceUpdateDialog.show();
        Button exitBtn = forceUpdateDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        exitBtn.setTextColor(getResources().getColor(R.color.deps_btn_color));
        Button updateBtn = forceUpdateDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        updateBtn.setTextColor(getResources().getColor(R.color.deps_btn_color));
    }

    /**
     * Same layout as the forced dialog, but the negative button reloads the content instead of
     * exiting.
     */
    public void showLaterUpdateDialog(){
        String text, yesText, noText, titleText;
        if(!isEnglish){
            noText = getString(R.string.later_txt_ta);
            yesText = getString(R.string.alow_and_update_ta);
            titleText = getString(R.string.onu_title_tamil);
            text = getString(R.string.update_msg_txt_tamil);
        } else {
            noText = getString(R.string.later_txt);
            yesText = getString(R.string.alow_and_update);
            titleText = getString(R.string.onu_title);
            text = getString(R.string.update_msg_txt);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.deps_custom_dialog, null);
        builder.setView(dialogView);
        builder.setIcon(R.drawable.deps_calendar);
        builder.setCancelable(false);
        builder.setTitle(titleText);
        ((TextView)dialogView.findViewById(R.id.deps_msg_txt)).setText(text);
        builder.setPositiveButton(yesText, (dialog, which) -> openPlayStoreUpdateLater(dialog, which));
        builder.setNegativeButton(noText, (dialog, which) -> reloadOnLaterUpdateCancel(dialog, which));
        laterUpdateDialog = builder.create();
        laterUpdateDialog.setCancelable(false);
        laterUpdateDialog.setCanceledOnTouchOutside(false);
        laterUpdateDialog.show();
        Button exitBtn = laterUpdateDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        exitBtn.setTextColor(getResources().getColor(R.color.deps_btn_color));
        Button updateBtn = laterUpdateDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        updateBtn.setTextColor(getResources().getColor(R.color.deps_btn_color));
    }

    /**
     * Detaches the old listener before building the new reference, so repeated calls from the
     * update listener never leave two temple listeners attached.
     */
    public void loadTempleDataFromDb() {
        if(activity != null){
            if(templeDataRef != null){
                templeDataRef.removeEventListener(templeListener);
            }
            templeDataRef = database.getReference("temples/temple/").child(templeId).child("data");
            startTempleListener();
        }
    }

    /**
     * The showcase targets the done button, so the builder must run after the view is inflated.
     * The preference is cleared on success and on failure, so only one attempt is made.
     */
    public void showShowcase(){
        try {
             if(activity != null){
                View targetView = rootView.findViewById(R.id.sc_done_btn1);
                String showcaseText = isEnglish ? activity.getString(R.string.temples_showcase_sub_txt) : activity.getString(R.string.temples_showcase_sub_txt_ta);
                // A dismissal anywhere reaches onShowcaseClick, which decides whether to show the
                // showcase again.
                showcaseBuilder = new ShowCaseBuilder(activity).setViewAlignType("center").setViewPosition("TOP").setContentText(showcaseText).setGravity(ShowCaseCircleView.Gravity.center).setDismissType(ShowCaseCircleView.DismissType.anywhere).setTargetView(targetView).setCircleReduceSize(3).setDismissListener(view -> onShowcaseClick(view));
                showcaseView = showcaseBuilder.build();
                showcaseView.show();
                prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_TEMPLES", false).apply();
            }
        } catch (Exception e){
            prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_TEMPLES", false).apply();
            e.printStackTrace();
        }
    }

    /**
     * Inflates and wires the views, sets the language from ENGLISH_VIEW, and reads temple_name and
     * templeId from the arguments, which must be set. It then delays the update check by 500 ms.
     * No data is loaded here; loading starts only from the update listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_temple_detail, container, false);
        // The host activity must be an AppCompatActivity for the toolbar cast below.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        database = FirebaseConnection.setConnectionMode("ONLINE");

        boolean isChecked = prefs.getBoolean("ENGLISH_VIEW", false);
        isEnglish = isChecked;
        langCode = (isChecked) ? "en" : "tm";
        analytics = new AnalyticsTracker(activity);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toast = new Toast(activity);
        promoButton = rootView.findViewById(R.id.promo_view_btn);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        titleText = rootView.findViewById(R.id.head_main_txt);
        subTitleText = rootView.findViewById(R.id.head_sub_txt);
        errorLayout = rootView.findViewById(R.id.error_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        topSection = rootView.findViewById(R.id.top_section_container);
        tagsContainer = rootView.findViewById(R.id.tags_section);
        locationSection = rootView.findViewById(R.id.location_section);
        locationItems = rootView.findViewById(R.id.location_container);
        gallerySection = rootView.findViewById(R.id.gallery_section);
        relatedSection = rootView.findViewById(R.id.related_section);
        relatedItemsContainer = rootView.findViewById(R.id.related_container);
        pariharamContainer = rootView.findViewById(R.id.pari_container);
        addressSection = rootView.findViewById(R.id.add_section);
        footerContainer = rootView.findViewById(R.id.footer_container);
        descText = rootView.findViewById(R.id.description_text_view);
        readMoreText = rootView.findViewById(R.id.read_more_text_view);
        scrollView = rootView.findViewById(R.id.scroll_view);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        // The bar starts hidden, with the flags to match, so the first full collapse slides it in.
        bottomBar.setVisibility(View.INVISIBLE);
        bottomBarHidden = true;
        bottomBarShown = false;

        TextView locationText = rootView.findViewById(R.id.location_btn);
        TextView relatedText = rootView.findViewById(R.id.related_btn);
        TextView galleryText = rootView.findViewById(R.id.gallery_btn);
        TextView shareText = rootView.findViewById(R.id.share_btn);
        callButton = rootView.findViewById(R.id.call_action);
        emailButton = rootView.findViewById(R.id.email_action);
        websiteButton = rootView.findViewById(R.id.web_action);
        facebookButton = rootView.findViewById(R.id.fb_action);
        youtubeButton = rootView.findViewById(R.id.map_action);

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar);

        locationButton = rootView.findViewById(R.id.locationBtnClick);
        relatedButton = rootView.findViewById(R.id.related_btn_click);
        galleryButton = rootView.findViewById(R.id.gallery_btn_click);
        LinearLayout shareClick = rootView.findViewById(R.id.share_btn_click);

        galleryRecycler = rootView.findViewById(R.id.recycler_view_galleries);
        // The gallery is a horizontal strip. The adapter holds galleryList itself, so parseGallery
        // only adds to that list and notifies.
        RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(activity);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryRecycler.setLayoutManager(layoutManager);
        galleryRecycler.setHasFixedSize(true);

        galleryList = new ArrayList();
        galleryAdapter = new GalleryListAdapter(activity, galleryList);
        galleryRecycler.setAdapter(galleryAdapter);

        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener((view, event) -> ignoreTouch(view, event));

        locationText.setText(getString((isEnglish) ? R.string.glocation : R.string.glocation_ta));
        shareText.setText(getString((isEnglish) ? R.string.gshare : R.string.gshare_ta));
        relatedText.setText(getString((isEnglish) ? R.string.grelated : R.string.grelated_ta));
        galleryText.setText(getString((isEnglish) ? R.string.ggallery : R.string.ggallery_ta));

        descText.setOnClickListener(this);
        readMoreText.setOnClickListener(this);

        callButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);

        // The contact buttons stay disabled until parseContactInfo finds data for them.
        callButton.setEnabled(false);
        emailButton.setEnabled(false);
        websiteButton.setEnabled(false);
        facebookButton.setEnabled(false);
        youtubeButton.setEnabled(false);

        locationButton.setOnClickListener(this);
        relatedButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        shareClick.setOnClickListener(this);

        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title leaves only the collapsed toolbar showing text. The second
        // setTitle replaces the app name with the temple name from the arguments.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);

        collapsingToolbar.setTitle(activity.getString(R.string.app_name));
        collapsingToolbar.setTitle(getArguments().getString("temple_name"));
        templeId = getArguments().getString("templeId");

        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> onAppBarOffsetChanged(appBarLayout1, verticalOffset));

        imageLoader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton, so it is initialized only if no other
        // screen did it first.
        if (!imageLoader.isInited()){
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.placeholder_small)
                .showImageForEmptyUri(R.drawable.placeholder_small)
                .showImageOnFail(R.drawable.placeholder_small)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).build();

        toolbar.setNavigationOnClickListener(view -> onNavigationBack(view));

        promoButton.setOnClickListener(view -> onPromoClick(view));

        // Any earlier pending start is dropped, so only one delayed subscription runs.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        handler.postDelayed(() -> subscribeForceUpdates(), 500);

        return rootView;
    }

    /**
     * Removes every callback source before the views go away: the tagged Volley requests, the
     * timer, the handlers and both database listeners. It also dismisses the showcase and dialogs,
     * so no late callback touches a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VolleyManager.getInstance(activity).getRequestQueue().cancelAll("UPDATE_TEMPLE_PAGE_COUNT");
        if(timeoutTimer != null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        clearSections();
        cancelTimer();
        if(database != null){
            database = null;
        }
        if(updateRef != null){
            // The references still hold their listeners after database is nulled, so they are
            // removed here.
            updateRef.removeEventListener(updateListener);
        }
        if(templeDataRef != null){
            templeDataRef.removeEventListener(templeListener);
        }
        if(showcaseHandler != null){
            showcaseHandler.removeCallbacksAndMessages(null);
            showcaseHandler = null;
        }
        if(showcaseView != null){
            if(showcaseView.isShowing()) {
                showcaseView.dismiss();
            }
            showcaseView.recycle();
            showcaseView = null;
        }
        if(showcaseBuilder != null){
            showcaseBuilder.clear();
            showcaseBuilder = null;
        }
        if(forceUpdateDialog != null){
            forceUpdateDialog.dismiss();
            forceUpdateDialog = null;
        }
        if(laterUpdateDialog != null){
            laterUpdateDialog.dismiss();
            laterUpdateDialog = null;
        }
   }

    @Override
    public void onDetach() {
        super.onDetach();
        if (activity != null) {
            activity = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
