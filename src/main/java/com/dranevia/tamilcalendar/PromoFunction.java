/*
 * Routes promotion actions described by JSON to a matching screen, external app, dialler, store
 * page or share sheet, and logs promotion analytics. setPromotion parses the data string, may log
 * a custom event, then switches on the upper-cased source code to build and start an intent. Many
 * branches cast the Context to Activity, so those branches need an Activity. Audio and temple
 * promos first fill the static lists PlayerState.playlist or PlayerState.queueB through
 * buildAudioData or buildTempleData, then open their screen at index 0. The image-share path loads
 * a bitmap with Glide, writes it through saveImage to one JPEG under the app files directory, and
 * shares it through a FileProvider URI.
 */
package com.dranevia.tamilcalendar;

import com.bumptech.glide.request.transition.Transition;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.dranevia.omspiritualshop.OmShopDashboard;
import com.dranevia.shorts.view.ShortsViewPagerActivity;
import com.dranevia.slider.carouselActivity;
import com.dranevia.tamilcalendar.articlelist.view.ArticleListActivity;
import com.dranevia.tamilcalendar.donate.DonateActivity;
import com.dranevia.tamilcalendar.donate.SubsActivity;
import com.dranevia.tamilcalendar.ebook.BookDashboard;
import com.dranevia.tamilcalendar.interested.InterestActivity;
import com.dranevia.tamilcalendar.omastro.OmAstroCancledOrders;
import com.dranevia.tamilcalendar.omastro.OmAstroDashboard;
import com.dranevia.tamilcalendar.omastro.OmAstroOrders;
import com.dranevia.tamilcalendar.omastro.OmAstroProductList;
import com.dranevia.tamilcalendar.otc_music.AudioArtist;
import com.dranevia.tamilcalendar.otc_player.MediaPlayerActivity;
import com.dranevia.tamilcalendar.otc_premium.OtcPremiumSections;
import com.dranevia.tamilcalendar.otc_renderviews.NativeContentActivity;
import com.dranevia.tamilcalendar.otc_temples.FeatureItem;
import com.dranevia.tamilcalendar.otc_temples.TempleContentActivity;
import com.dranevia.tamilcalendar.otc_vplayer.YouTubePlayerActivity;
import com.dranevia.tamilcalendar.promolist.PromoListActivity;
import com.dranevia.tamilcalendar.specialnotification.SpecialNotification;
import com.dranevia.tamilcalendar.specialnotification.SpecialWebview;
import com.dranevia.tamilcalendar.stories.StoryActivity;
import com.dranevia.utils.FragWrapperActivity;
import com.dranevia.utils.GlideHolder;
import com.dranevia.utils.LoginGate;
import com.dranevia.utils.PlayerState;
import com.dranevia.virtualpooja.ui.homeScreen.VirtualPoojaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so instances hold no state. Every method works only on its arguments, on
 * PlayerState's static lists and on SharedPreferences, which means separate instances act the same
 * way.
 */
public class PromoFunction {


    /**
     * Logs a view-promotion event with the three arguments stored under item_id, item_name and
     * campaign. Any exception thrown while building the tracker or logging is printed and
     * swallowed here, so analytics errors don't reach the caller's navigation code.
     */
    public void FAOmAstroAnalytics(Context context,String itemId,String itemName,String campaign){
        try {
            AnalyticsTracker tracker = new AnalyticsTracker(context);
            Bundle itemParams = new Bundle();
            itemParams.putString("item_id", itemId);
            itemParams.putString("item_name", itemName);
            itemParams.putString("campaign", campaign);
            tracker.logViewPromotion(itemParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses one audio item into PlayerState.playlist, replacing its contents. Every key read
     * below is required, and audio_info must be an object.
     */
    public void buildAudioData(String json_data,Context mActRef){
        JSONObject audioDetailJson;
        try {
            List<AudioArtist> peopleList = new ArrayList<>();
            // Parsing throws JSONException for malformed text. Each getString below also throws if
            // its key is absent, so one missing key jumps straight to the catch before any setter
            // runs.
            audioDetailJson = new JSONObject(json_data);
            AudioArtist cAudioArtistData = new AudioArtist();
            // The org.json getString coerces non-string values, such as a number, to their text
            // form. A numeric audio_id therefore still parses.
            String audio_id = audioDetailJson.getString("audio_id");
            JSONObject audio_info = audioDetailJson.getJSONObject("audio_info");
            // The sort key is the whole audio_info object serialized back into a JSON string. For
            // example, an input of {"audio_desc":"x"} gives that same text.
            String sortKey = audio_info.toString();
            // audio_desc is read from inside the nested audio_info object, not from the top-level
            // item.
            String artistUrl = audio_info.getString("audio_desc");
            String showTrackInfo = audioDetailJson.getString("audio_can_show_info");
            String subtitle = audioDetailJson.getString("audio_total_views");
            String name = audioDetailJson.getString("audio_title");
            String count = audioDetailJson.getString("audio_artist");
            String audioViews = audioDetailJson.getString("audio_duration");
            String image = audioDetailJson.getString("audio_t_img");
            String canShowAuthInfo = audioDetailJson.getString("audio_z_img");
            String analyticsValue = audioDetailJson.getString("audio_url");
            String description = audioDetailJson.getString("audio_img_seq");

            String pageSettings = audioDetailJson.getString("audio_dp_details");
            String canTrackAuthInfo = audioDetailJson.getString("audio_tracking_url");
            String contact = audioDetailJson.getString("audio_api_cantrack");
            String url = audioDetailJson.getString("audio_a_cantrack");
            String email = audioDetailJson.getString("audio_a_data");


            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActRef);
            // Records in default preferences whether this item carries audio_dp_details. An empty
            // string stores N, and anything else, even a single space, stores Y. This write
            // happens before the queue is updated and stays even if the rest of the method changes
            // nothing.
            prefs.edit().putString("AUDIO_SHARE", pageSettings.isEmpty() ? "N" : "Y").apply();
            cAudioArtistData.setUrl(url);
            cAudioArtistData.setEmail(email);
            cAudioArtistData.setCanTrackAuthInfo(canTrackAuthInfo);
            cAudioArtistData.setContact(contact);
            cAudioArtistData.setPageSettings(pageSettings);
            cAudioArtistData.setArtistId(audio_id);
            cAudioArtistData.setSortKey(sortKey);
            cAudioArtistData.setArtistUrl(artistUrl);
            cAudioArtistData.setShowTrackInfo(showTrackInfo);
            cAudioArtistData.setSubtitle(subtitle);
            cAudioArtistData.setName(name);
            cAudioArtistData.setCount(count);
            cAudioArtistData.setAudioViews(audioViews);
            cAudioArtistData.setImage(image);
            cAudioArtistData.setCanShowAuthInfo(canShowAuthInfo);
            cAudioArtistData.setAnalyticsValue(analyticsValue);
            cAudioArtistData.setDescription(description);
            peopleList.add(cAudioArtistData);

            // The queue is cleared only after every key above has parsed. If any getString throws,
            // the method exits through the catch, which empties PlayerState.playlist.
            PlayerState.playlist.clear();
            // peopleList holds exactly the one item added above, so this check passes and the
            // queue ends with a single element at index 0.
            if (peopleList.size() != 0) {
                PlayerState.playlist.addAll(peopleList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PlayerState.playlist.clear();
        }
    }

    /**
     * Parses one temple into PlayerState.queueB, replacing its contents. All six keys are
     * required. On a JSONException the queue is left as it was.
     */
    public void buildTempleData(String json_data){
        JSONObject templeDetailJson;
        try {
            List<FeatureItem> peopleList = new ArrayList<>();
            FeatureItem cTempleData = new FeatureItem();

            // Every key is read before PlayerState.queueB is touched. A payload missing any of the
            // six keys therefore never clears the queue.
            templeDetailJson = new JSONObject(json_data);
            String category = templeDetailJson.getString("code");
            String title = templeDetailJson.getString("templeName");
            String phone = templeDetailJson.getString("temple_tracking_url");
            String website = templeDetailJson.getString("temple_api_cantrack");
            String timing = templeDetailJson.getString("temple_a_cantrack");
            String imageUrl = templeDetailJson.getString("temple_a_data");

            cTempleData.setCategory(category);
            cTempleData.setTitle(title);
            cTempleData.setPhone(phone);
            cTempleData.setWebsite(website);
            cTempleData.setTiming(timing);
            cTempleData.setImageUrl(imageUrl);
            peopleList.add(cTempleData);

            // The queue is cleared and then refilled with the one new temple. After a successful
            // parse, index 0 is this temple.
            PlayerState.queueB.clear();
            if (peopleList.size() != 0) {
                PlayerState.queueB.addAll(peopleList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the OmAstro dashboard for a result with request code 1. The cast throws
     * ClassCastException unless context is an Activity. setPromotion uses this as the fallback for
     * users who aren't signed in, and for OMASTRO landings other than L or D.
     */
    public void goToOrders(Context context) {
        ((Activity) context).startActivityForResult(
                new Intent(context, OmAstroDashboard.class), 1);
    }

    /**
     * Does nothing when data is null or empty. Otherwise data must be a JSON object with string
     * keys value, canTrack and analyticsValue. source must be non-null, and an unmatched code runs
     * no branch, so the only effect is the optional analytics event. A JSONException anywhere,
     * including inside a branch, is printed and ends the dispatch with no message to the user.
     * Other runtime exceptions are not caught here.
     */
    public void setPromotion(String source, String data, Context context) {
        if (data != null && !data.isEmpty()) {
        String value;
        String canTrack;
        String analyticsValue;
        JSONObject promoData;
            try {
                promoData = new JSONObject(data);
                value = promoData.getString("value");
                canTrack = promoData.getString("canTrack");
                analyticsValue = promoData.getString("analyticsValue");
                // The event is logged only when canTrack equals Y ignoring case and analyticsValue
                // is non-empty. For example, canTrack "y" with analyticsValue "offer1" logs
                // PROMOTIONAL / promo_action carrying offer1 and 0. canTrack "N" logs nothing.
                if (canTrack.equalsIgnoreCase("Y")) {
                    AnalyticsTracker tracker = new AnalyticsTracker(context);
                    if (!analyticsValue.isEmpty()) {
                        tracker.logCustomEvent("PROMOTIONAL", "promo_action", analyticsValue, 0L);
                    }
                }

                // Matching ignores case, so "wa" and "WA" both take the first branch. A null
                // source throws NullPointerException, which the JSONException handler below does
                // not catch.
                switch (source.toUpperCase()) {
                    case "WA":
                        Bundle bundle = new Bundle();
                        // adBanner and adFS arrive as strings and must parse as integers. A value
                        // such as "1" works. A non-numeric value throws NumberFormatException,
                        // which leaves this method because only JSONException is caught.
                        bundle.putInt("adBanner", Integer.parseInt(promoData.getString("adBanner")));
                        bundle.putInt("adFS", Integer.parseInt(promoData.getString("adFS")));
                        bundle.putString("url", value);
                        bundle.putString("textShare", promoData.getString("textShare"));
                        bundle.putString("title", promoData.getString("pageTitle"));
                        // Without favData the page gets canFav N, an empty module and refId 0.
                        // With favData, all three inner keys are required and refId must be a
                        // numeric string.
                        if (promoData.has("favData")) {
                            bundle.putString("canFav", promoData.getJSONObject("favData").getString("canFav"));
                            bundle.putInt("refId", Integer.parseInt(promoData.getJSONObject("favData").getString("refId")));
                            bundle.putString("module", promoData.getJSONObject("favData").getString("module"));
                        } else {
                            bundle.putString("canFav", "N");
                            bundle.putString("module", "");
                            bundle.putInt("refId", 0);
                        }
                        // The webview screen is started for result 1000 through an Activity cast.
                        // The calling activity's onActivityResult sees that request code when the
                        // page closes.
                        Intent websiteIntent = new Intent(context, CommonWebviewActivity.class);
                        websiteIntent.putExtras(bundle);
                        ((Activity) context).startActivityForResult(websiteIntent, 1000);
                        break;
                    case "WHATSAPP":
                        try {
                            Uri uri = Uri.parse("whatsapp://send?text=" + value);
                            Intent whatsAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                            // If no app handles the whatsapp scheme, starting the intent throws
                            // ActivityNotFoundException. The catch turns that into a short Failed
                            // to open toast instead of a crash.
                            context.startActivity(whatsAppIntent);
                        } catch (Exception e) {
                            Toast.makeText(context, "Failed to open", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                    case "W":
                        // Opens in a Chrome custom tab, falling back to a plain view intent
                        try {
                            CustomTabsIntent.Builder tabsBuilder = new CustomTabsIntent.Builder();
                            // The toolbar colour is set only for the dark colour scheme. Light and
                            // system schemes keep the custom tab defaults.
                            tabsBuilder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK,
                                    new CustomTabColorSchemeParams.Builder()
                                            .setToolbarColor(ContextCompat.getColor(context, R.color.oss_address_selected)).build());
                            CustomTabsIntent customTabsIntent = tabsBuilder.build();
                            // Pinning the package to Chrome makes launchUrl throw when Chrome is
                            // not installed. The catch then opens the same URL with any app that
                            // answers a plain VIEW intent.
                            customTabsIntent.intent.setPackage("com.android.chrome");
                            customTabsIntent.launchUrl(context, Uri.parse(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                            context.startActivity(new Intent("android.intent.action.VIEW").setData(
                                    Uri.parse(value)));
                        }
                        break;
                    case "DW":
                        try {
                            // Opens value directly with whichever app handles a VIEW intent for
                            // that URI, with no custom tab styling.
                            context.startActivity(new Intent("android.intent.action.VIEW").setData(
                                    Uri.parse(value)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            context.startActivity(new Intent("android.intent.action.VIEW").setData(
                                    Uri.parse(value)));
                        }
                        break;
                    case "P":
                        try {
                            // Tries the Play Store app's market scheme first. If nothing handles
                            // it, ActivityNotFoundException switches to the web details page for
                            // the same package id taken from value.
                            context.startActivity(new Intent("android.intent.action.VIEW").setData(
                                    Uri.parse("market://details?id=" + value)));
                        } catch (ActivityNotFoundException ignored) {
                            context.startActivity(new Intent("android.intent.action.VIEW").setData(
                                    Uri.parse(
                                            "https://play.google.com/store/apps/details?id=" + value)));
                        }
                        break;
                    case "S":

                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("text/plain");
                        // value becomes the plain-text body. Wrapping in a chooser shows the
                        // picker every time instead of reusing a default share target.
                        shareIntent.putExtra("android.intent.extra.TEXT", value);
                        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(
                                R.string.text_share_choose_title)));
                        break;
                    case "TL":
                        // TL, GL, AL and VL all use this shape. PromoListActivity receives value,
                        // the list type code and pageTitle. A missing pageTitle throws
                        // JSONException and nothing opens.
                        Intent intent_list = new Intent(context, PromoListActivity.class);
                        Bundle lbundle = new Bundle();
                        lbundle.putString("value", value);
                        lbundle.putString("type", "TL");
                        lbundle.putString("title", promoData.getString("pageTitle"));
                        intent_list.putExtras(lbundle);
                        context.startActivity(intent_list);
                        break;
                    case "ORDERS":
                        // Sign-in state is read from the named private preferences file, not from
                        // the default preferences used elsewhere in this class. A missing flag
                        // counts as signed out.
                        SharedPreferences prefs = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
                        if (prefs.getBoolean("IS_SIGNED_IN", false)) {

                            context.startActivity(new Intent(context, OmAstroOrders.class));
                        } else {
                            // A user who is not signed in sees a toast and is sent to the OmAstro
                            // dashboard through goToOrders instead of the orders screen.
                            Toast.makeText(context, "Please Sign-in to Orders", Toast.LENGTH_SHORT).show();
                            goToOrders(context);
                        }
                        break;
                    case "OMASTRO":
                        // Here value is itself a JSON string and must parse as an object.
                        // optString returns an empty string for a missing landing, so an absent
                        // landing goes to the dashboard, and only L or D (ignoring case) reaches
                        // the product list.
                        JSONObject omAstroData = new JSONObject(value);

                        if (!omAstroData.optString("landing").equalsIgnoreCase("L") &&
                                !omAstroData.optString("landing").equalsIgnoreCase("D")) {
                            goToOrders(context);
                        } else {
                            // navSrc is stored only when it is non-blank. Otherwise an earlier
                            // NAV_SOURCE value stays in place.
                            if (!omAstroData.optString("navSrc").trim().isEmpty()) {

                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit()
                                        .putString("NAV_SOURCE", omAstroData.optString("navSrc"))
                                        .apply();
                            }
                            Intent intent = new Intent(context, OmAstroProductList.class);
                            // productId, landing and cancelledOrderId are all required. Each
                            // getString runs before startActivity, so one missing key means
                            // nothing opens and no analytics are sent.
                            intent.putExtra("productId", omAstroData.getString("productId"));
                            intent.putExtra("landing", omAstroData.getString("landing"));
                            intent.putExtra("cancelledOrderId", omAstroData.getString("cancelledOrderId"));

                            context.startActivity(intent);
                            // Runs after the screen is started and sends productId as both item id
                            // and item name, with the campaign PROMO.
                            FAOmAstroAnalytics(context,
                                    omAstroData.getString("productId"),
                                    omAstroData.getString("productId"),
                                    "PROMO");
                        }

                        break;
                    case "NOTIFICATIONS":
                        ((Activity) context).startActivityForResult(
                                new Intent(context, ArticleListActivity.class), 999);
                        break;
                    case "E":

                        Intent emailIntent = new Intent("android.intent.action.SEND");
                        emailIntent.setType("text/email");
                        // EXTRA_EMAIL takes an array, here holding the single address in value.
                        // The subject and bodyText keys are required, or JSONException ends the
                        // dispatch before the chooser appears.
                        emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{value});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, promoData.getString("subject"));
                        emailIntent.putExtra("android.intent.extra.TEXT", promoData.getString("bodyText"));
                        context.startActivity(Intent.createChooser(emailIntent, "Send Message:"));
                        break;
                    case "C":

                        try {
                            // An empty value, or a lone dash with surrounding spaces ignored,
                            // counts as no number, and nothing happens. Any other value pre-fills
                            // the dialler through ACTION_DIAL, which does not place the call and
                            // needs no call permission.
                            if (!(value.isEmpty() || value.trim().equalsIgnoreCase("-"))) {
                                Intent dialIntent = new Intent("android.intent.action.DIAL");
                                dialIntent.setData(Uri.parse("tel:" + value));
                                context.startActivity(dialIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Call not supported", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case "PRIME":

                        ((Activity) context).startActivity(new Intent(context,
                                OtcPremiumSections.class));

                        break;
                    case "NWA1":
                        Activity activity = (Activity) context;
                        // The payload travels nested in a bundle under nwa_bundle, not as
                        // top-level extras. The receiving screen has to unwrap that bundle to find
                        // pDetails.
                        Intent nativeIntent = new Intent(activity, NativeContentActivity.class);
                        Bundle nbundle = new Bundle();
                        nbundle.putString("pDetails", value);
                        nativeIntent.putExtra("nwa_bundle", nbundle);
                        activity.startActivityForResult(nativeIntent, 1000);

                        break;
                    case "OMSHOP":

                        Activity shopActivity = (Activity) context;
                        Bundle shopBundle = new Bundle();
                        shopBundle.putString("promoData", value);
                        // The raw value string is handed over under promoData, and OmShopDashboard
                        // decides how to start itself from that bundle.
                        OmShopDashboard.launchFromPromo(shopActivity, shopBundle);

                        break;
                    case "GALLERYV1":

                        Activity activityV1 = (Activity) context;
                        Intent intentV1 = new Intent(activityV1, carouselActivity.class);
                        Bundle galleryBundle = new Bundle();
                        galleryBundle.putString("promoData", value);
                        // Like the native-content branch, the payload is nested in a bundle under
                        // gallery_bundle.
                        intentV1.putExtra("gallery_bundle", galleryBundle);
                        activityV1.startActivity(intentV1);

                        break;
                    case "EBOOK":

                        ((Activity) context).startActivity(new Intent(context, BookDashboard.class));
                        break;
                    case "STORIES":

                        ((Activity) context).startActivity(new Intent(context, StoryActivity.class));
                        break;
                    // VP is matched but starts nothing. Only the analytics event above runs for
                    // it.
                    case "VP":

                        break;
                    case "VIDEOS":

                        ((Activity) context).startActivity(new Intent(context, YouTubePlayerActivity.class));
                        break;
                    case "AP":
                        // On API 33 and above with notifications disabled for the app, the
                        // permission dialog is shown and the break skips playback for this call.
                        // Older versions never run this check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                                notificationPermissionDialog(context);
                                break;
                            }
                        }

                        // buildAudioData replaces PlayerState.playlist with one item, so index 0
                        // below is the promo track. If value fails to parse, the queue is left
                        // empty.
                        buildAudioData(value, context);
                        if (PlayerState.playlist.size() != 0) {

                            Intent audioIntent = new Intent(context, MediaPlayerActivity.class);
                            audioIntent.putExtra("audioIndex", 0);
                            audioIntent.putExtra("is_click", true);
                            context.startActivity(audioIntent);

                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.common_promo_no_audio),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "TC":
                        // buildTempleData replaces PlayerState.queueB only when all six keys
                        // parse.
                        buildTempleData(value);

                        // On a parse failure the queue keeps its earlier contents, so this check
                        // reflects whatever it held before. It is empty only if it was already
                        // empty.
                        if (PlayerState.queueB.size() != 0) {

                            Intent templeIntent = new Intent(context, TempleContentActivity.class);
                            Bundle templeExtras = new Bundle();
                            templeExtras.putInt("templeIndex", 0);
                            templeExtras.putString("itemType", "ListItem");
                            templeIntent.putExtras(templeExtras);
                            context.startActivity(templeIntent);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.common_promo_no_temple),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "GL":
                        // Same list launch as TL, tagged GL.
                        Intent intent_glist = new Intent(context, PromoListActivity.class);
                        Bundle gbundle = new Bundle();
                        gbundle.putString("value", value);
                        gbundle.putString("type", "GL");
                        gbundle.putString("title", promoData.getString("pageTitle"));
                        intent_glist.putExtras(gbundle);
                        context.startActivity(intent_glist);
                        break;
                    case "CORDERS":

                        // The same private sign-in flag as ORDERS. Users who are not signed in are
                        // also routed to the dashboard through goToOrders.
                        SharedPreferences prefs_ = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
                        if (prefs_.getBoolean("IS_SIGNED_IN", false)) {
                            context.startActivity(new Intent(context, OmAstroCancledOrders.class));
                        } else {
                            Toast.makeText(context, "Please Sign-in to show Cancelled Orders", Toast.LENGTH_SHORT).show();
                            goToOrders(context);
                        }
                        break;
                    case "AL":
                        // Same list launch as TL, tagged AL.
                        Intent intent_alist = new Intent(context, PromoListActivity.class);
                        Bundle abundle = new Bundle();
                        abundle.putString("value", value);
                        abundle.putString("type", "AL");
                        abundle.putString("title", promoData.getString("pageTitle"));
                        intent_alist.putExtras(abundle);
                        context.startActivity(intent_alist);
                        break;
                    case "VL":
                        // Same list launch as TL, tagged VL.
                        Intent intent_vlist = new Intent(context, PromoListActivity.class);
                        Bundle vbundle = new Bundle();
                        vbundle.putString("value", value);
                        vbundle.putString("type", "VL");
                        vbundle.putString("title", promoData.getString("pageTitle"));
                        intent_vlist.putExtras(vbundle);
                        context.startActivity(intent_vlist);
                        break;
                    case "REDEEM_CODE":
                        Activity redeemActivity = (Activity) context;
                        try {
                            // value is URL-encoded as UTF-8 before being appended, so a code with
                            // spaces or symbols stays one query parameter. For example, AB CD
                            // becomes AB+CD. Any failure, including no app for the link, is only
                            // printed.
                            String deepLink = "https://play.google.com/redeem?code=" + URLEncoder.encode(value, "UTF-8");
                            redeemActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "SP_NA":
                        Bundle nbundle1 = new Bundle();
                        Intent vintent_spnlist = new Intent(context, SpecialNotification.class);
                        // SP_NA mirrors the WA branch, with the same numeric adBanner and adFS and
                        // the same favData defaults. It passes the payload under value instead of
                        // url and uses request code 5000.
                        nbundle1.putInt("adBanner", Integer.parseInt(promoData.getString("adBanner")));
                        nbundle1.putInt("adFS", Integer.parseInt(promoData.getString("adFS")));
                        nbundle1.putString("value", value);
                        nbundle1.putString("textShare", promoData.getString("textShare"));
                        nbundle1.putString("title", promoData.getString("pageTitle"));
                        if (promoData.has("favData")) {
                            nbundle1.putString("canFav", promoData.getJSONObject("favData").getString("canFav"));
                            nbundle1.putInt("refId", Integer.parseInt(promoData.getJSONObject("favData").getString("refId")));
                            nbundle1.putString("module", promoData.getJSONObject("favData").getString("module"));
                        } else {
                            nbundle1.putString("canFav", "N");
                            nbundle1.putString("module", "");
                            nbundle1.putInt("refId", 0);
                        }
                        vintent_spnlist.putExtras(nbundle1);
                        ((Activity) context).startActivityForResult(vintent_spnlist, 5000);
                        break;
                    case "SP_WA":
                        Bundle nbundle2 = new Bundle();
                        // SP_WA sends only url, textShare and title. There are no ad or favourite
                        // fields, and the screen is not started for a result.
                        Intent vintent_spwlist = new Intent(context, SpecialWebview.class);
                        nbundle2.putString("url", value);
                        nbundle2.putString("textShare", promoData.getString("textShare"));
                        nbundle2.putString("title", promoData.getString("pageTitle"));
                        vintent_spwlist.putExtras(nbundle2);
                        context.startActivity(vintent_spwlist);
                        break;
                    case "DONATION":
                        context.startActivity(new Intent(context, DonateActivity.class));
                        break;
                    case "SUBSCRIPTION":
                        context.startActivity(new Intent(context, SubsActivity.class));
                        break;
                    case "GLOGIN":
                        // GLOGIN, PLOGIN and OTCLOGIN each expect value to be a JSON object
                        // string. A non-blank navSrc is saved as LOGIN_NAV_SOURCE before the login
                        // gate runs, so the value is in place when the gate needs it.
                        JSONObject omGloginData = new JSONObject(value);

                        if (!omGloginData.optString("navSrc").trim().isEmpty()) {

                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit()
                                    .putString("LOGIN_NAV_SOURCE", omGloginData.optString("navSrc"))
                                    .apply();
                        }

                        Activity gActivity = (Activity) context;

                        // The toast appears only when requireSignedIn returns true. On false no
                        // toast is shown, and 444 is the request code handed to the gate.
                        if (LoginGate.requireSignedIn(gActivity, 444)) {
                            Toast.makeText(gActivity, "Already Logged in!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "PLOGIN":
                        JSONObject omPloginData = new JSONObject(value);

                        if (!omPloginData.optString("navSrc").trim().isEmpty()) {

                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit()
                                    .putString("LOGIN_NAV_SOURCE", omPloginData.optString("navSrc"))
                                    .apply();
                        }

                        Activity pActivity = (Activity) context;
                        // The same pattern, checking phone verification with request code 999.
                        if (LoginGate.requirePhoneVerified(pActivity, 999)) {
                            Toast.makeText(pActivity, "Already Logged in!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "OTCLOGIN":
                        JSONObject om3LoginData = new JSONObject(value);

                        if (!om3LoginData.optString("navSrc").trim().isEmpty()) {

                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit()
                                    .putString("LOGIN_NAV_SOURCE", om3LoginData.optString("navSrc"))
                                    .apply();
                        }

                        Activity otcLoginActivity = (Activity) context;

                        // && short-circuits: phone verification is checked only after the sign-in
                        // check returns true. The toast needs both to pass, and both calls share
                        // request code 333.
                        if (LoginGate.requireSignedIn(otcLoginActivity, 333)
                            && LoginGate.requirePhoneVerified(otcLoginActivity, 333)) {
                            Toast.makeText(otcLoginActivity, "Already Logged in!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "INTERESTED":
                        context.startActivity(new Intent(context, InterestActivity.class));
                        break;
                    case "SHORTS":
                        try {
                            Intent intent_shorts = new Intent(context, ShortsViewPagerActivity.class);
                            Bundle bShorts = new Bundle();
                            bShorts.putString("url", value);
                            intent_shorts.putExtra("shorts_bundle", bShorts);
                            // A failure to start the shorts screen is printed and swallowed.
                            context.startActivity(intent_shorts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "POOJA":
                        Activity poojaActivity = (Activity) context;
                        try {
                            Intent intent_pooja = new Intent(poojaActivity, VirtualPoojaActivity.class);
                            // value is passed through unparsed as god_data. Interpreting it is
                            // left to the pooja screen.
                            intent_pooja.putExtra("god_data",value);
                            poojaActivity.startActivity(intent_pooja);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "FWA":
                        // screen is optional, and optString yields an empty string when it is
                        // absent. It travels with value, stored as url, to the wrapper, which is
                        // opened for result 1000.
                        String screen = promoData.optString("screen");
                        Activity fwaActivity = (Activity) context;
                        Intent intent_fwa = new Intent(context, FragWrapperActivity.class);
                        Bundle b_fwa = new Bundle();
                        b_fwa.putString("url", value);
                        b_fwa.putString("screen", screen);
                        intent_fwa.putExtras(b_fwa);
                        fwaActivity.startActivityForResult(intent_fwa, 1000);
                        break;
                    case "SHARE_IMAGE":
                        try {
                            Activity shareImgActivity = (Activity) context;
                            // value must be a JSON object. Missing imgUrl or shareText become
                            // empty strings, and a parse failure or a context that is not an
                            // Activity is caught and printed here.
                            JSONObject shareImgJson = new JSONObject(value);
                            shareImage(shareImgJson.optString("imgUrl"), shareImgJson.optString("shareText"), shareImgActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks English or default strings for the title, message and button according to
     * ENGLISH_VIEW, which defaults to false. There is no negative button, and setCancelable(true)
     * lets the user dismiss the dialog without choosing.
     */
    private void notificationPermissionDialog(Context context) {
        boolean isEnglishView = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ENGLISH_VIEW", false);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getResources().getString(isEnglishView ? R.string.base_settings_common_notification_dialog_tag_en : R.string.base_settings_common_notification_dialog_tag));
        dialogBuilder.setMessage(context.getResources().getString(isEnglishView ? R.string.base_settings_common_notification_dialog_content_en : R.string.base_settings_common_notification_dialog_content));
        dialogBuilder.setCancelable(true);
        // The positive button opens NotificationPermissionScreen through an Activity cast, then
        // dismisses the dialog.
        dialogBuilder.setPositiveButton(
                context.getResources().getString(isEnglishView ? R.string.base_settings_common_notification_dialog_settings_en : R.string.base_settings_common_notification_dialog_settings),
                (dialog, id) -> {
                    ((Activity) context).startActivity(new Intent(context, NotificationPermissionScreen.class));
                    dialog.dismiss();
                });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }


    /**
     * Shows a progress dialog, then loads imgUrl as a bitmap asynchronously through the activity's
     * Glide request manager. All three callbacks dismiss the dialog, but only the ready path
     * shares anything. A failed load closes the dialog silently, and the outer catch covers only
     * errors raised while setting up the request.
     */
    public void shareImage(String imgUrl, String shareText, Activity ctx) {
        try {
            ProgressDialog progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Please Wait....");
            progressDialog.show();
            GlideHolder.getRequestManagerForActivity(ctx)
                    .asBitmap()
                    .load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The dialog is dismissed before saving, so it closes even if writing
                            // the file or starting the share throws.
                            progressDialog.dismiss();
                            try {
                                String filePath = saveImageForShare(PromoFunction.this, resource, ctx);
                                // saveImage returns an empty path only for a null bitmap. In that
                                // case nothing is shared.
                                if (!filePath.trim().isEmpty()) {
                                    // The authority is the package name plus .provider. It must
                                    // match a FileProvider whose paths cover the OmSharePic folder
                                    // in the files directory, or getUriForFile throws and the
                                    // catch prints it.
                                    Uri uri = FileProvider.getUriForFile(
                                            ctx, ctx.getApplicationContext().getPackageName() + ".provider", new File(filePath));
                                    Intent imageShareIntent = ShareCompat.IntentBuilder.from(ctx)
                                            .setText(shareText)
                                            .setType("image/jpeg")
                                            .setStream(uri)
                                            .setChooserTitle("Share via...")
                                            .getIntent();

                                    // Grants the receiving app temporary read access to the
                                    // content URI. Without it the target app could not open the
                                    // private file.
                                    imageShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    ctx.startActivity(imageShareIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            progressDialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static bridge that reaches the private saveImage through a given instance. The anonymous
     * Glide target passes PromoFunction.this.
     */
    static String saveImageForShare(PromoFunction promoFunction, Bitmap bitmap, Activity ctx) {
        return promoFunction.saveImage(bitmap, ctx);
    }

    /**
     * Returns the absolute path of the written JPEG, or an empty string for a null bitmap. The
     * OmSharePic folder is deleted with its contents and recreated first, so only one share image
     * exists at a time. If compression or the stream fails, the error is printed and the path is
     * still returned.
     */
    private String saveImage(Bitmap resource, Activity ctx) {
        String savedImagePath = "";
        if (resource != null) {
            String folderDir = ctx.getFilesDir().getAbsolutePath() + File.separator + "OmSharePic";
            // Removing the folder first clears any earlier share image. The boolean result is
            // ignored, and mkdirs below recreates the folder.
            deleteDirectory(new File(folderDir));
            File myDir = new File(folderDir);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            String name = "otc_share_pic.jpg";
            File imageFile = new File(myDir, name);
            if (!imageFile.exists()) {
                imageFile.deleteOnExit();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG quality setting, and compress writes straight
                // into the open file stream.
                resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the stream whether or not compress threw. A close
                // failure is only printed.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            savedImagePath = imageFile.getPath();
        }
        return savedImagePath;
    }


    /**
     * Deletes depth-first, removing children before the directory itself, and returns only the
     * result of deleting path. A missing path skips the loop and returns false from delete. When
     * listFiles returns null, as it does for a regular file or on an I/O error, the method returns
     * true without deleting anything.
     */
    public static boolean deleteDirectory(File path) {
        boolean isDeleted;
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    // The recursive call's return value is ignored, so a nested failure only shows
                    // up as the final delete of path returning false.
                    deleteDirectory(file);
                } else {
                    // Each child's result overwrites isDeleted and is then discarded. Only the
                    // delete of path after the loop decides the return value.
                    isDeleted = file.delete();
                }
            }
        }
        isDeleted = path.delete();
        return isDeleted;
    }

}
