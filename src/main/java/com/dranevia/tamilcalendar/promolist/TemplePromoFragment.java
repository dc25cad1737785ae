/*
 * Loads a promotional temple list from a server and shows it with a clickable contact button. The
 * fragment argument "value" holds a JSON config with url, pData and canPost. loadPromoConfig reads
 * it and fetchPromoList sends a Volley request. The response fills the list that the adapter
 * shares and then drives bindContact. A tapped "NA" item first copies the list's "NA" items into
 * the static AudioPlaylist.items and then opens TempleContentActivity at that item's index; a "WA"
 * item opens TemplesInfo with its web URL. An error panel with a retry button appears only while
 * nothing has loaded. Callbacks check the activity field, which is set on attach and cleared on
 * detach.
 */
package com.dranevia.tamilcalendar.promolist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TemplesInfo;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.otc_temples.TempleContentActivity;
import com.dranevia.tamilcalendar.otc_temples.TempleItem2;
import com.dranevia.utils.AudioPlaylist;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplePromoFragment extends Fragment implements TempleViewHolder.TempleClickListener{
     
    /**
     * Set in onAttach and nulled in onDetach. The network callbacks test it so they skip view work
     * after the fragment is detached.
     */
    private Activity activity;
    private TextView contactTypeText;
    private RecyclerView recyclerView;
    private SharedPreferences prefs;
    /**
     * This is the same list instance given to the adapter. Rows change only after
     * adapter.notifyDataSetChanged.
     */
    private ArrayList<Object> items;
    private View rootView;
    private ProgressBar progressBar;
    private String configJson;
    private boolean englishView;
    private ImageView contactIcon;
    private TemplePromoAdapter adapter;
    private RelativeLayout contactContainer;

    @Override
    public void onAttach(@NonNull Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Chooses between the two sets of string resources used in showLoadError.
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        rootView = inflater.inflate(R.layout.promo_recylerview_layout, container, false);
        // Requires an argument bundle. The JSON it carries is parsed later, in loadPromoConfig.
        configJson = getArguments().getString("value");

        items = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.promo_list_recylerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        adapter = new TemplePromoAdapter(activity,items,this);
        recyclerView.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.progress_async);
        // The spinner shows and the list stays hidden until a non-empty response arrives.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        TextView tryAgain = rootView.findViewById(R.id.dash_tryagain);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });

        contactContainer = rootView.findViewById(R.id.contact_container);
        contactTypeText = rootView.findViewById(R.id.contact_type_text);
        contactIcon = rootView.findViewById(R.id.contact_img_type);

        // Runs on every view creation, and each view starts with a new, empty items list.
        loadPromoConfig();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onTempleSelect(TempleItem2 item, int pos) {

        // Only the view types "NA" and "WA" do anything; a tap on any other type is ignored.
        if(item.getViewType().equalsIgnoreCase("NA")){
            if(pos != RecyclerView.NO_POSITION){
                // This must run before indexOf so the index matches the freshly rebuilt
                // AudioPlaylist.items.
                prepareTempleList();
                Intent intent = new Intent(activity, TempleContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("itemType","ListItem");
                // The index is the item's position in AudioPlaylist.items, which holds only NA
                // temples; indexOf gives -1 if the item is not there.
                bundle.putInt("templeIndex",AudioPlaylist.items.indexOf(item));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }else if(item.getViewType().equalsIgnoreCase("WA")){
            Intent intent = new Intent(rootView.getContext(), TemplesInfo.class);
            // Trims the webUrl before passing it as the "url" extra.
            intent.putExtra("url",item.getWebUrl().trim());
            rootView.getContext().startActivity(intent);
        }

    }

    @Override
    public void onTempleClick(TempleItem2 item, int pos) {

        if(item.getViewType().equalsIgnoreCase("NA")){
            if(pos != RecyclerView.NO_POSITION){
                prepareTempleList();
                Intent intent = new Intent(activity, TempleContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("itemType","ListItem");
                // This is the index of the item in the rebuilt AudioPlaylist.items, which holds
                // only "NA" items.
                bundle.putInt("templeIndex",AudioPlaylist.items.indexOf(item));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }else if(item.getViewType().equalsIgnoreCase("WA")){
            Intent intent = new Intent(rootView.getContext(), TemplesInfo.class);
            intent.putExtra("url",item.getWebUrl().trim());
            rootView.getContext().startActivity(intent);
        }
    }

    /**
     * Chooses one contact action from the response's contact JSON. Phone wins over email. Web,
     * when shown, then overwrites either of them. For example, phone "Y" with web "Y" ends with
     * the web text, icon and tag. If no entry is "Y", the container's visibility is left as it
     * was.
     */
    private void bindContact(String contactData){

        JSONObject jsonRoot;
        JSONObject phoneRoot;
        JSONObject emailRoot;
        JSONObject webRoot;

        try{
            jsonRoot = new JSONObject(contactData);
            // All three keys must be present. If any is missing, getJSONObject throws before any
            // view changes, and the exception is only logged.
            phoneRoot = jsonRoot.getJSONObject("phone");
            emailRoot = jsonRoot.getJSONObject("email");
            webRoot = jsonRoot.getJSONObject("web");

            if(phoneRoot.getString("show").equalsIgnoreCase("Y")){
                contactContainer.setVisibility(RelativeLayout.VISIBLE);
                contactTypeText.setText(phoneRoot.getString("btnText"));
                contactIcon.setImageResource(R.drawable.promo_call);
                // The tag stores the chosen entry's JSON text, which the click listener below
                // parses again.
                contactContainer.setTag(phoneRoot.toString());
            }else if(emailRoot.getString("show").equalsIgnoreCase("Y")){
                contactContainer.setVisibility(RelativeLayout.VISIBLE);
                contactTypeText.setText(emailRoot.getString("btnText"));
                contactIcon.setImageResource(R.drawable.promo_email);
                contactContainer.setTag(emailRoot.toString());
            }

            if(webRoot.getString("show").equalsIgnoreCase("Y")){
                contactContainer.setVisibility(RelativeLayout.VISIBLE);
                contactTypeText.setText(webRoot.getString("btnText"));
                contactIcon.setImageResource(R.drawable.promo_web);
                contactContainer.setTag(webRoot.toString());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // The listener is attached even when parsing failed. On a click it needs the tag's JSON to
        // contain "promoData". Only a promoData type of "PROMO" passes actionType and the "data"
        // object to PromoFunction; other types do nothing.
        contactContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    JSONObject parseTag = new JSONObject(v.getTag().toString());
                    JSONObject promoData = parseTag.getJSONObject("promoData");
                    if(promoData.getString("type").equalsIgnoreCase("PROMO")){
                        PromoFunction promo = new PromoFunction();
                        promo.setPromotion(promoData.getString("actionType"),promoData.getJSONObject("data").toString(),getActivity());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Bad JSON or a missing url, pData or canPost key is only logged. No request is sent and
     * showLoadError is not called, so the spinner keeps showing.
     */
    private void loadPromoConfig(){
        try{
            JSONObject parseData = new JSONObject(configJson);
            fetchPromoList(parseData.getString("url"),parseData.getString("pData"),parseData.getString("canPost"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void fetchPromoList(final String url,final String postData,String canPost){

        // Uses POST when canPost equals "Y" in any case, and GET otherwise. Volley sends the
        // getParams body only for POST and PUT, so pData reaches the server only with POST.
        StringRequest promoRequest = new StringRequest(
                (canPost.equalsIgnoreCase("Y")?Request.Method.POST:Request.Method.GET),
                url.trim(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A null activity means the fragment has been detached, so the response is
                        // dropped.
                        if(activity != null){
                            if(response != null && !response.isEmpty()){
                                // The spinner hides before parsing. If parsing then fails after
                                // earlier loads, the list stays visible with its old contents.
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                JSONObject jsonRoot;
                                JSONObject jsonItem;
                                JSONArray jsonArray;

                                TempleItem2 temple;

                                try{
                                    jsonRoot = new JSONObject(response);
                                    // The contact object is read first, so a response without
                                    // "contact" throws before any item is added.
                                    String contactData = jsonRoot.getJSONObject("contact").toString();
                                    jsonArray = jsonRoot.getJSONArray("list");
                                    // Every entry must carry all the keys read below. A missing
                                    // key throws and stops the loop. Entries already added stay in
                                    // items, but notifyDataSetChanged and bindContact are skipped.
                                    // For example, if the third entry lacks "btnText", two items
                                    // are in the list but the adapter is not told about them.
                                    for (int i=0; i<jsonArray.length(); i++) {
                                        temple = new TempleItem2();
                                        jsonItem = jsonArray.getJSONObject(i);
                                        temple.setCode(jsonItem.getString("code"));
                                        temple.setTempleName(jsonItem.getString("templeName"));
                                        temple.setLocation(jsonItem.getString("location"));
                                        temple.setWebUrl(jsonItem.getString("webUrl"));
                                        temple.setInfo(jsonItem.getString("info"));
                                        temple.setImageUrl(jsonItem.getString("t_img"));
                                        temple.setViewsCount(jsonItem.getString("viewsCount"));
                                        temple.setViewType(jsonItem.getString("viewType"));

                                        //Tracking Config
                                        temple.setTrackingUrl(jsonItem.getString("temple_tracking_url"));
                                        temple.setApiCanTrack(jsonItem.getString("temple_api_cantrack"));
                                        temple.setACanTrack(jsonItem.getString("temple_a_cantrack"));
                                        temple.setAData(jsonItem.getString("temple_a_data"));
                                        //End of tracking config

                                        temple.setBtnText(jsonItem.getString("btnText"));

                                        // Items are appended, not replaced. retryLoad calls for a
                                        // new load only when the list is empty.
                                        items.add(temple);
                                    }

                                    adapter.notifyDataSetChanged();
                                    bindContact(contactData);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    // The error panel appears only if nothing was loaded at all.
                                    if(items.size() == 0){
                                        showLoadError();
                                    }
                                }
                            }else {
                                if(items.size() == 0){
                                    showLoadError();
                                }
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error shows the error panel only while attached and
                        // while nothing has loaded.
                        if(activity != null && items.size() == 0){
                            showLoadError();
                        }
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                // This uses the activity field, which is non-null only while the fragment is
                // attached.
                UserInfoProvider deviceInfo = new UserInfoProvider(activity);
                Map<String, String> params = new HashMap<>();
                params.put("pData", postData);
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());
                return params;
            }
        };


        // Clears every cached response in the shared request queue, not only this URL, so the list
        // is always fetched from the network.
        VolleyManager.getInstance(activity).getRequestQueue().getCache().clear();
        // The request is tagged "PROMO_LIST".
        VolleyManager.getInstance(activity).addRequestWithTag(promoRequest, "PROMO_LIST");
    }

    /**
     * Replaces the contents of the static AudioPlaylist.items with this fragment's "NA" items, in
     * display order. For example, items [NA a, WA b, NA c] give [a, c], so tapping c sends
     * templeIndex 1.
     */
    public void prepareTempleList(){
        ArrayList<TempleItem2> templeList = new ArrayList<TempleItem2>();
        for( Object item: items){
            if(item instanceof TempleItem2){
                TempleItem2 temple = (TempleItem2) item;
                if(temple.getViewType().equalsIgnoreCase("NA")){

                    templeList.add(temple);

                }
            }
        }

        // The list is cleared and refilled in place rather than reassigned, so any code holding
        // the same list sees the new contents.
        AudioPlaylist.items.clear();
        AudioPlaylist.items.addAll(templeList);

    }

    public void retryLoad(){
        // This does nothing once any item has loaded, which keeps items from being added twice.
        if(items.size() == 0){
            recyclerView.setVisibility(RecyclerView.GONE);
            // Restores the loading state that onCreateView set up, then repeats the config parse
            // and request.
            rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.dash_onloaderror).setVisibility(View.GONE);
            loadPromoConfig();
        }
    }

    /**
     * Requires a non-null activity for its resources. All its callers in fetchPromoList check for
     * that first.
     */
    public void showLoadError(){
        rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
        rootView.findViewById(R.id.dash_onloaderror).setVisibility(View.VISIBLE);
        TextView errorMsg = rootView.findViewById(R.id.dash_set_error_msg);
        TextView tryAgain = rootView.findViewById(R.id.dash_tryagain);

        // The English flag read in onCreateView selects either the English strings or the otc_
        // strings.
        errorMsg.setText(activity.getResources().getString(englishView?R.string.NOINTERNET_EN:R.string.OTC_NOINTERNET));
        tryAgain.setText(activity.getResources().getString(englishView?R.string.tryagain_en:R.string.otc_tryagain));
    }

}
