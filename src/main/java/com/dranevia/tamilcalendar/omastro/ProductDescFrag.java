/*
 * Shows a product description screen and turns the user's choices into an order. On view creation
 * it POSTs the product id, with app and user details, to a server endpoint through Volley. On a
 * success status it copies the price and display flags from the JSON into fields, then walks
 * data.list and appends one view per row type to detailContainer. Service checkboxes and a
 * location radio group fill selectedServices, unselectedServices and selectedCode, while
 * updatePrice and the payment-type listener keep basePrice, payableAmount and the book button's
 * [PRICE] text in step. Tapping book runs onBookClicked's checks, then submitOrder hands a JSON of
 * the choices to the host activity's OrderFormListener.
 */
package com.dranevia.tamilcalendar.omastro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import app.astro.OrderFormListener;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_renderviews.ContentViewFactory;
import com.dranevia.tamilcalendar.otc_renderviews.RowViewFactory;
import com.dranevia.tamilcalendar.otc_renderviews.ImageViewFactory;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding all product, price and selection state as mutable fields; the network callback
 * and the click listeners both read and write them.
 */
public class ProductDescFrag extends Fragment {
    private View rootView;
    private String title = "";
    /**
     * Flags copied from the server response and compared case-insensitively with "Y", "N" or "PP";
     * they stay empty until a successful load, so every flag check fails before then.
     */
    private String payType = "", canShowPartial="", canShowFull="", partialBasePrice="", minOrderRequired="",
            serviceSelectRequired="", canShowOrderButton="";
    private String contactType = "", phone = "";
    private String buttonText = "";
    private String formType = "";
    private String productId = "";
    /**
     * Starts as "N", but a successful load replaces it with optString, which yields an empty
     * string when the key is absent.
     */
    private String isEnquiry = "N";
    /**
     * Whole-number percentage for partial payment; 25 means a quarter of basePrice is paid now.
     */
    private int partialPercent = 0;
    /**
     * Amount due now: basePrice for full payment, partialPercent of basePrice for partial. It is
     * shown on the book button and logged by logViewItem.
     */
    private double payableAmount = 0;
    private double minOrderValue = 0;
    /**
     * Update prompt, kept so onDestroyView can dismiss it.
     */
    AlertDialog updateDialog;
    private ProgressBar progressBar;
    private TextView tryAgainText, sectionTitle, bookServiceView, contactServiceView, paymentNoteView;
    private View errorMessageLayout;
    private LinearLayout noDataLayout, errorLoadLayout;
    private UrlProvider appConfig;
    private RelativeLayout descContainer;
    private LinearLayout detailContainer, paymentTypeContainer;
    private RadioGroup radioGroup, paymentTypeGroup;
    private FrameLayout serviceContainer;
    ScrollView scrollView;
    /**
     * One map per service checkbox row, with the keys enable, isChk, title, price and code.
     * updatePrice searches it by code.
     */
    ArrayList<HashMap<String, String>> serviceItems;
    /**
     * Parallel to serviceItems: index i is the checkbox built from serviceItems.get(i).
     */
    private AppCompatCheckBox[] serviceCheckBoxes;
    /**
     * selectedServices holds the codes the user can toggle plus pre-checked enabled ones.
     * unselectedServices holds pre-checked but disabled codes, which submitOrder merges back in.
     */
    private ArrayList<String> selectedServices, unselectedServices;
    private AnalyticsTracker analytics;
    private ContentViewFactory contentRenderer;
    private OrderFormListener orderListener;
    /**
     * Read from the arguments; when non-blank it hides the menu and share icons and is passed to
     * saveOrder.
     */
    private String cancelledOrderId = "";
    private String shareText = "";
    /**
     * Starts as the server's bprice, then each checked service's price is added to it and each
     * unchecked one's subtracted.
     */
    private double basePrice = 0;
    /**
     * Code of the checked radio button, sent as sLoc; it stays empty when the data has no radio
     * group or nothing is pre-checked.
     */
    private String selectedCode = "";
    /**
     * Casts the host to OrderFormListener. If the host does not implement it, the
     * ClassCastException is swallowed and orderListener stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            orderListener = (OrderFormListener) context;
        } catch(ClassCastException cce) {
        }
    }
    /**
     * Inflates the layout, reads the arguments, caches views, starts the load and wires the click
     * listeners. getArguments must not be null, since getString is called on it directly.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        rootView =  inflater.inflate( R.layout.omastro_description, container, false );
        selectedServices = new ArrayList<>();
        unselectedServices = new ArrayList<>();
        ImageView backButton = rootView.findViewById(R.id.close);
        backButton.setImageResource(R.drawable.back);
        serviceContainer = rootView.findViewById(R.id.service_container);
        Bundle bundle = getArguments();
        productId = bundle.getString("productId");
        cancelledOrderId = bundle.getString("cancelledOrderId");
        if(cancelledOrderId != null && !cancelledOrderId.trim().isEmpty()) {
            rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
            rootView.findViewById(R.id.open_share).setVisibility(View.GONE);
        }
        sectionTitle = rootView.findViewById(R.id.section_title);
        bookServiceView = rootView.findViewById(R.id.book_service);
        contactServiceView = rootView.findViewById(R.id.contact_service);
        descContainer = rootView.findViewById(R.id.desc_container);
        paymentTypeGroup = rootView.findViewById(R.id.payment_type);
        paymentTypeContainer = rootView.findViewById(R.id.payment_type_container);
        paymentNoteView = rootView.findViewById(R.id.payment_note);
        // Runs before any data arrives, so it shows the empty title and button text and sets the
        // contact label from an empty contactType; the load callback calls it again with real
        // values.
        refreshPriceLabels();
        appConfig = new UrlProvider(getActivity());
        tryAgainText = rootView.findViewById(R.id.dash_tryagain);
        progressBar = rootView.findViewById(R.id.dash_progress_async);
        errorMessageLayout = rootView.findViewById(R.id.error_message_layout);
        noDataLayout = rootView.findViewById(R.id.dash_no_data_layout);
        errorLoadLayout = rootView.findViewById(R.id.dash_onloaderror);
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
        detailContainer = rootView.findViewById(R.id.product_detail_description);
        // The request completes asynchronously, so scrollView and the listeners below are set
        // before its callback can run.
        loadProductDesc();
        scrollView = rootView.findViewById(R.id.scroll_view_desc);
        bookServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBookClicked();
            }
        });
        contactServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact behaviour depends on contactType: "P" opens the dialer prefilled with
                // phone, and only if phone is non-empty. "C" opens the contact screen, and any
                // other value does nothing.
                if(contactType.equalsIgnoreCase("P")) {
                    if(!phone.isEmpty()) {
                        try {
                            // ACTION_DIAL only fills the dialer and needs no call permission; a
                            // failure to start it is only printed.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phone));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if(contactType.equalsIgnoreCase("C")) {
                    Intent profileIntent = new Intent(requireActivity(), OmAstroCommonActivity.class);
                    profileIntent.putExtra("url", "");
                    profileIntent.putExtra("viewType", "CONTACT");
                    profileIntent.putExtra("title", "Contact Us");
                    startActivity(profileIntent);
                }
            }
        });
        analytics = new AnalyticsTracker(getActivity());
        // productId comes from the arguments and may be null, so the view event is skipped in that
        // case.
        if(productId != null) {
            analytics.logUnused("OMASTRO_DESCRIPTION_"+productId);
        }
        ImageView shareImageView = rootView.findViewById(R.id.open_share);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logCustomEvent("OMASTRO", "omastro_action", "OMASTRO_SHARE_"+productId,
                        0);
                // The server's shareText wins. When it is empty, the OMASTRO_SHARE preference is
                // used, falling back to the omastro_share string resource.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
                startActivity( new Intent( android.content.Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(android.content.Intent.EXTRA_TEXT, shareText.isEmpty()?prefs.getString("OMASTRO_SHARE", getActivity().getResources().getString(R.string.omastro_share)):shareText));
            }
        });
        // Recomputes the amount due whenever the payment type changes. With basePrice 1000 and
        // partialPercent 25, partial gives 0.25 × 1000 = 250 on the button and a balance of 750,
        // while full gives 1000 and hides the note.
        paymentTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String baseText = buttonText;
                if(group.getCheckedRadioButtonId() == R.id.pay_partial) {
                    // Dividing by 100f keeps the fraction; an int division would make 25/100 zero.
                    payableAmount = (partialPercent/100f)*basePrice;
                    bookServiceView.setText(baseText.replace("[PRICE]", String.valueOf((int)Math.round(payableAmount))));
                    paymentNoteView.setText(Html.fromHtml("Balance amount to pay : <b>Rs "+String.valueOf((int)Math.round(basePrice-payableAmount))+"</b>"));
                    paymentNoteView.setVisibility(View.VISIBLE);
                } else if(group.getCheckedRadioButtonId() == R.id.pay_full) {
                    payableAmount = basePrice;
                    bookServiceView.setText(baseText.replace("[PRICE]", String.valueOf((int)Math.round(basePrice))));
                    paymentNoteView.setText("");
                    paymentNoteView.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismiss the update dialog when the view is destroyed.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog= null;
        }
    }

    /**
     * Validates before submitting. When pbprice is "Y", only the service-selection rule applies
     * and no minimum is checked. Otherwise, when service selection is required, at least one
     * selected code is needed, and the minimum is checked only if chkmoVal is "Y".
     */
    private void onBookClicked() {
        if(partialBasePrice.equalsIgnoreCase("Y")) {
            if(serviceSelectRequired.equalsIgnoreCase("Y")) {
                // Only selectedServices counts here; pre-checked disabled services sit in
                // unselectedServices and do not satisfy this rule.
                if(selectedServices.size()>0) {
                    submitOrder();
                } else {
                    showValidationMessage("Please select atleast one service");
                }
            } else {
                submitOrder();
            }
        } else {
            if(serviceSelectRequired.equalsIgnoreCase("Y")) {
                if(selectedServices.size()>0) {
                    if(minOrderRequired.equalsIgnoreCase("Y")) {
                        // The order total (not a partial payment's share) is compared. Both sides
                        // are rounded to whole rupees before comparing, so 499.6 meets a minimum of 500.
                        if((int)Math.round(basePrice)>=(int)Math.round(minOrderValue)) {
                            submitOrder();
                        } else {
                            showValidationMessage("Please select minimum order of Rs "+((int)Math.round(minOrderValue)));
                        }
                    } else {
                        submitOrder();
                    }
                } else {
                    showValidationMessage("Please select atleast one service");
                }
            } else {
                // With no service selection required, the minimum is always compared with the
                // order total. A missing morderVal is NaN, which rounds to 0 and always passes.
                if((int)Math.round(basePrice)>=(int)Math.round(minOrderValue)) {
                    submitOrder();
                } else {
                    // This branch shows a generic toast instead of the minimum amount, and it does
                    // not scroll to the checkboxes.
                    Toast.makeText(requireActivity(), "Error in processing", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the order payload and passes it to the host. Any exception, including one from a null
     * orderListener, is printed and the order is dropped silently.
     */
    private void submitOrder() {
        try {
            // Pre-checked disabled codes are folded into selectedServices so they are always sent.
            // The list keeps them afterwards, so later validation sees them as selected.
            if(selectedServices != null && unselectedServices != null && unselectedServices.size()>0) {
                for(String unselectedService: unselectedServices) {
                    if(!selectedServices.contains(unselectedService.trim())) {
                        selectedServices.add(unselectedService);
                    }
                }
            }
            HashMap<String, String> params = new HashMap<>();
            //services details
            if(selectedServices.size()>0) {
                // ArrayList.toString gives a bracketed, comma-separated text rather than a JSON
                // array; codes A1 and B2 become "[A1, B2]".
                params.put("selectedChk", selectedServices.toString());
            } else {
                params.put("selectedChk", "[]");
            }
            //location details
            params.put("sLoc", selectedCode);
            // With payType "PP", the checked radio decides PP or FP, and no check at all (id -1)
            // gives FP. Any other payType always sends FP.
            if(payType.equalsIgnoreCase("PP")) {
                if(paymentTypeGroup != null) {
                    params.put("payType", paymentTypeGroup.getCheckedRadioButtonId() == R.id.pay_partial?"PP":"FP");
                }
            } else {
                params.put("payType", "FP");
            }
            params.put("isEnquiry", isEnquiry);
            // Every value is a string, so the payload is a flat JSON object of strings.
            JSONObject jsonObject = new JSONObject(params);
            orderListener.saveOrder(formType, productId, cancelledOrderId, jsonObject.toString());
            // Logged after saveOrder returns, using payableAmount as it stands, so a partial order
            // logs the partial amount.
            logViewItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast and brings the first service checkbox into view. The focus request is posted
     * to scrollView so it runs after pending layout passes; when there are no checkboxes, only the
     * toast appears.
     */
    private void showValidationMessage(String msg) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if(serviceCheckBoxes != null && serviceCheckBoxes.length>0)
                    serviceCheckBoxes[0].getParent().requestChildFocus(serviceCheckBoxes[0], serviceCheckBoxes[0]);
            }
        });
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds a PDF row whose click forwards its action JSON to handleAction through rootView's tag.
     * Malformed JSON, or an actionType of "NO", leaves the row without a click listener, but the
     * row is still added.
     */
    private void addPdfItem(final String actionJson, String title) {
        View descPDFLink = LayoutInflater.from(getActivity()).inflate(R.layout.pdf_layout, null, false);
        TextView titleView = descPDFLink.findViewById(R.id.pdf_title);
        titleView.setText(title);
        LinearLayout pdfContainer = descPDFLink.findViewById(R.id.pdf_container);
        try {
            JSONObject action = new JSONObject(actionJson);
            String actionType = action.getString("actionType");
            if(!actionType.equalsIgnoreCase("NO")) {
                pdfContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!actionJson.isEmpty()) {
                            rootView.setTag(actionJson);
                            handleAction(rootView);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        detailContainer.addView(descPDFLink);
    }

    /**
     * Fetches the description. The progress bar is shown and the content is INVISIBLE, not GONE,
     * so its layout space is kept while loading.
     */
    private void loadProductDesc()
    {
        progressBar.setVisibility(View.VISIBLE);
        descContainer.setVisibility(View.INVISIBLE);
        String url = appConfig.resolveUrl("OTC");
        url = url+"/apps/api/get_omastro_productdesc.php";
        // method 1 = POST
        StringRequest loadContentRequest = new StringRequest(1, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {

                                JSONObject responseJson = new JSONObject(response);
                                // Any status other than "S" shows a toast and finishes the host
                                // activity, rather than showing the retry state.
                                if (responseJson.getString("status").equalsIgnoreCase("S")) {
                                    logItemEvent(responseJson.optString("analytics"));
                                    productId = responseJson.getString("productId");
                                    title = responseJson.getString("title");
                                    buttonText = responseJson.getString("btnText");
                                    formType = responseJson.getString("formType");
                                    shareText = responseJson.optString("shareText");
                                    phone = responseJson.optString("phone");
                                    contactType = responseJson.optString("contactType");
                                    // Missing keys are not errors here: optDouble gives NaN,
                                    // optString gives "" and optInt gives 0.
                                    basePrice = responseJson.optDouble("bprice");//actual base price
                                    partialBasePrice = responseJson.optString("pbprice");//price based on partial payment
                                    minOrderValue = responseJson.optDouble("morderVal");
                                    minOrderRequired = responseJson.optString("chkmoVal");
                                    serviceSelectRequired = responseJson.optString("vchkBox");
                                    payType = responseJson.optString("payType");
                                    partialPercent = responseJson.optInt("percentage");
                                    canShowFull = responseJson.optString("canShowFP");
                                    canShowPartial = responseJson.optString("canShowPP");
                                    canShowOrderButton = responseJson.optString("canShowOrderBtn");
                                    isEnquiry = responseJson.optString("isEnquiry");
                                    // Reset before refreshPriceLabels, which scales payableAmount
                                    // in place when partial is checked. Without the reset, a
                                    // reload would apply the percentage to an already reduced
                                    // amount.
                                    payableAmount = basePrice;// reset
                                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    sharedPrefs.edit().putString("OMASTRO_CDIALOG", responseJson.optString("cDialog")).apply();
                                    // Visibility order matters: the enquiry check below runs last,
                                    // so it overrides the payment container shown here.
                                    paymentTypeContainer.setVisibility(payType.equalsIgnoreCase("PP")?View.VISIBLE:View.GONE);
                                    rootView.findViewById(R.id.pay_partial).setVisibility(canShowPartial.equalsIgnoreCase("Y")?View.VISIBLE:View.GONE);
                                    rootView.findViewById(R.id.pay_full).setVisibility(canShowFull.equalsIgnoreCase("Y")?View.VISIBLE:View.GONE);
                                    refreshPriceLabels();
                                    serviceContainer.setVisibility(canShowOrderButton.equalsIgnoreCase("N")?View.GONE:View.VISIBLE);
                                    if(isEnquiry.equalsIgnoreCase("Y")) {
                                        paymentTypeContainer.setVisibility(View.GONE);
                                    }
                                    // Must follow the field assignments, because checkbox rows
                                    // call updatePrice, which reads buttonText, payType and
                                    // basePrice.
                                    renderContent(response);
                                    progressBar.setVisibility(View.GONE);
                                    descContainer.setVisibility(View.VISIBLE);
                                    // Shown after the content is visible; the dialog cannot be
                                    // cancelled, so the user must choose one of its buttons.
                                    if(responseJson.optString("isDown").equalsIgnoreCase("Y")) {
                                        showUpdateDialog("Please update this app to the newest version to continue");
                                    }
                                } else {
                                    Toast.makeText(requireActivity(), R.string.exit_section, Toast.LENGTH_SHORT)
                                            .show();
                                    requireActivity().finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorState();
                            }
                        } else {
                            showErrorState();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorState();
                    }
                }
        ) {
            // Volley builds the parameters when it sends the request, so a retry posts whatever
            // productId holds at that moment, including an id set by an earlier response.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                // the POST parameters:
                UserInfoProvider devInfo = new UserInfoProvider(getActivity());
                params.put("appDetails", devInfo.getAppInfoJson());
                params.put("userDetails", devInfo.getUserInfoJson());
                params.put("productId", productId);
                return params;
            }
        };
        // The tag groups this request with other product description requests in the shared queue,
        // so they can be cancelled together.
        VolleyManager.getInstance(getActivity()).addRequestWithTag(loadContentRequest, "OMASTRO_PRODUCT_DESC");
    }

    /**
     * Appends a divider of the given height; the colour argument is "line" or "Gap", depending on
     * the row type.
     */
    public void addSpacer(int height, String colour) {
        RowViewFactory dividerRender = new RowViewFactory(getActivity());
        detailContainer.addView(dividerRender.createDivider(height, colour));
    }

    /**
     * Logs a product view from the response's analytics object. An empty string is skipped, and
     * optString never yields null. Any missing key or non-numeric price aborts the whole event.
     */
    public void logItemEvent(String analyticsFields) {
        try {
            if(!analyticsFields.trim().isEmpty()) {
                JSONObject jsonObject = new JSONObject(analyticsFields);
                Bundle bundle = new Bundle();
                bundle.putString("item_id", jsonObject.getString("pId"));
                bundle.putString("item_name", jsonObject.getString("pName"));
                bundle.putString("campaign", jsonObject.getString("offerType"));
                bundle.putDouble("price", jsonObject.getDouble("price"));
                bundle.putString("currency", jsonObject.getString("currency"));
                analytics.logAstroProductViewed(bundle);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs the order with the product id, payableAmount and a fixed INR currency, nested under an
     * "items" bundle.
     */
    public void logViewItem() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", productId);

        bundle.putDouble("price", payableAmount);
        bundle.putString("currency", "INR");

        Bundle paramBundle = new Bundle();
        paramBundle.putBundle("items", bundle);
        analytics.logEventIfOnline("view_item", paramBundle);
    }

    /**
     * Depends on contentRenderer, which renderContent creates before it dispatches rows, as do the
     * other add methods that use it.
     */
    public void addHeader(String title, String subTitle, String titleColour, String subTileColour) {
        detailContainer.addView(contentRenderer.createTitledBlock(title, subTitle, titleColour, subTileColour));
    }

    /**
     * Adds a horizontally scrolling block, followed by a note view only when isFooter is "Y".
     */
    public void addHorizontalSection(String section, String sectionItems, String title, String isFooter, String footer) {
        detailContainer.addView(contentRenderer.createScrollableText(section, sectionItems, title));
        if(isFooter.equalsIgnoreCase("Y")) {
            detailContainer.addView(contentRenderer.createNoteView(footer));
        }
    }

    /**
     * Passes every field, footer included, to the factory, which decides how to lay them out.
     */
    public void addParagraph(String section, String sectionItems, String title, String style, String isFooter, String footer) {
        detailContainer.addView(contentRenderer.createTextBlock(section, sectionItems, title, style, isFooter, footer));
    }

    /**
     * Adds a banner image with its own click handler. Unlike the PDF row, the action JSON is
     * stored on the clicked view's tag, and a non-empty caption adds a centred title below the
     * image.
     */
    public void addImage(String canResize, int width, int height, String imageUrl, final String caption, final String actionJson, String isDrawable, boolean animateFlag) {
        ImageViewFactory imageViewBuilder = new ImageViewFactory(getActivity());
        View descImage = imageViewBuilder.createBannerImageView(canResize, width, height, imageUrl, caption, actionJson, isDrawable, animateFlag);
        try {
            JSONObject action = new JSONObject(actionJson);
            String actionType = action.getString("actionType");
            if(!actionType.equalsIgnoreCase("NO")) {
                descImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!actionJson.isEmpty()) {
                            v.setTag(actionJson);
                            handleAction(v);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        detailContainer.addView(descImage);
        if(!caption.isEmpty()) {
            detailContainer.addView(contentRenderer.createCenteredTitle(caption));
        }
    }

    /**
     * Hides the progress bar and no-data layout and shows the no-internet message with a retry
     * link; any content already added stays in place.
     */
    public void showErrorState() {
        progressBar.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        errorMessageLayout.setVisibility(View.VISIBLE);
        errorLoadLayout.setVisibility(View.VISIBLE);
        TextView errorMessageView = rootView.findViewById(R.id.dash_set_error_msg);
        errorMessageView.setText(R.string.OTC_NOINTERNET);
        tryAgainText.setText(R.string.otc_tryagain);
    }

    /**
     * Builds the service checkboxes. All rows are parsed before any view is created, so one
     * malformed row means no checkboxes are shown. Each pre-checked row adds its price: with
     * bprice 500 and a pre-checked service at 200, basePrice becomes 700.
     */
    public void addCheckboxes(String data) {
        if(serviceItems != null) {
            serviceItems.clear();
        }
        serviceItems = new ArrayList<>();
        try {
            JSONArray rowArray = new JSONArray(data);
            int rowCount = rowArray.length();
            for (int k = 0; k < rowCount; k++) {
                HashMap<String, String> map = new HashMap<>();
                JSONObject rowObj = rowArray.getJSONObject(k);
                map.put("enable", rowObj.getString("enable"));
                map.put("isChk", rowObj.getString("isChk"));
                map.put("title", rowObj.getString("title"));
                map.put("price", rowObj.getString("price"));
                map.put("code", rowObj.getString("code"));
                serviceItems.add(map);
            }

            if (serviceItems != null && !serviceItems.isEmpty()) {
                int storeCount = serviceItems.size();
                serviceCheckBoxes = new AppCompatCheckBox[storeCount];
                final float scale = getResources().getDisplayMetrics().density;
                for (int i = 0; i < storeCount; i++) {
                    serviceCheckBoxes[i] = new AppCompatCheckBox(requireActivity());
                    serviceCheckBoxes[i].setEnabled(serviceItems.get(i).get("enable").equalsIgnoreCase("Y"));
                    serviceCheckBoxes[i].setChecked(serviceItems.get(i).get("isChk").equalsIgnoreCase("Y"));
                    // Pre-checked rows are sorted by enable: enabled codes can later be unticked,
                    // while disabled ones go to unselectedServices and are merged in at submit.
                    if(serviceItems.get(i).get("isChk").equalsIgnoreCase("Y")) {
                        if(serviceItems.get(i).get("enable").equalsIgnoreCase("Y")) {
                            selectedServices.add(serviceItems.get(i).get("code"));
                        } else {
                            unselectedServices.add(serviceItems.get(i).get("code"));
                        }
                        updatePrice(serviceItems.get(i).get("code"), "ADD");
                    }
                    serviceCheckBoxes[i].setTag(serviceItems.get(i).get("code"));
                    serviceCheckBoxes[i].setText(serviceItems.get(i).get("title"));
                    serviceCheckBoxes[i].setTextSize(18);
                    serviceCheckBoxes[i].setBackgroundColor(Color.WHITE);
                    serviceCheckBoxes[i].setTextColor(Color.BLACK);
                    serviceCheckBoxes[i].setGravity(Gravity.TOP);
                    // Adds 10dp of left padding converted to pixels and rounded with +0.5; at
                    // density 2, that is 20.5, truncated to 20.
                    serviceCheckBoxes[i].setPadding(serviceCheckBoxes[i].getPaddingLeft() + (int) (10.0f * scale + 0.5f), 5, 5, 5);
                    LinearLayout.LayoutParams servicesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    servicesParams.bottomMargin = 4;
                    serviceCheckBoxes[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The list stores the trimmed tag, but updatePrice gets the raw tag,
                            // which must equal the map's code exactly to change the price.
                            if(((CheckBox)v).isChecked()) {
                                selectedServices.add(v.getTag().toString().trim());
                                updatePrice(v.getTag().toString(), "ADD");
                            } else {
                                selectedServices.remove(v.getTag().toString().trim());
                                updatePrice(v.getTag().toString(), "REMOVE");
                            }
                        }
                    });
                    detailContainer.addView(serviceCheckBoxes[i], servicesParams);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the location radio group, giving the buttons the ids 0 to n-1. When several rows are
     * pre-checked, the last one sets selectedCode.
     */
    public void addRadioGroup(String data) {
        try {
            JSONArray rowArray = new JSONArray(data);
            int rowCount = rowArray.length();
            float scale = getResources().getDisplayMetrics().density;
            radioGroup = new RadioGroup(getActivity());
            radioGroup.clearCheck();                       //clear previously set radio button
            radioGroup.setId(R.id.omastro_radio_group);
            radioGroup.setOrientation(LinearLayout.VERTICAL);
            for (int k = 0; k < rowCount; k++) {
                JSONObject rowObj = rowArray.getJSONObject(k);
                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setEnabled(rowObj.getString("enable").equalsIgnoreCase("Y"));
                radioButton.setChecked(rowObj.getString("isChk").equalsIgnoreCase("Y"));
                if(rowObj.getString("isChk").equalsIgnoreCase("Y")) {
                    selectedCode = rowObj.getString("code");
                }
                radioButton.setText(rowObj.getString("title"));
                radioButton.setTag(rowObj.getString("code"));
                radioButton.setId(k);
                radioButton.setTextSize(18);
                radioButton.setPadding(radioButton.getPaddingLeft() + (int) (10.0f * scale + 0.5f), 5, 5, 5);
                radioGroup.addView(radioButton);
            }
            detailContainer.addView(radioGroup);
            // The listener is attached only after all buttons exist, so their initial checked
            // states do not trigger it.
            RadioGroup radioGroupView = detailContainer.findViewById(R.id.omastro_radio_group);
            radioGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = group.findViewById(group.getCheckedRadioButtonId());
                    selectedCode = radioButton.getTag().toString();
                    // The code "support" replaces the book button with the contact button and
                    // hides the payment options; any other code restores them from the server
                    // flags.
                    if(radioButton.getTag().toString().equalsIgnoreCase("support")) {
                        contactServiceView.setVisibility(View.VISIBLE);
                        bookServiceView.setVisibility(View.GONE);
                        paymentTypeContainer.setVisibility(View.GONE);
                    } else {
                        contactServiceView.setVisibility(View.GONE);
                        bookServiceView.setVisibility(View.VISIBLE);
                        paymentTypeContainer.setVisibility(payType.equalsIgnoreCase("PP")?View.VISIBLE:View.GONE);
                        rootView.findViewById(R.id.pay_partial).setVisibility(canShowPartial.equalsIgnoreCase("Y")?View.VISIBLE:View.GONE);
                        rootView.findViewById(R.id.pay_full).setVisibility(canShowFull.equalsIgnoreCase("Y")?View.VISIBLE:View.GONE);
                        serviceContainer.setVisibility(canShowOrderButton.equalsIgnoreCase("N")?View.GONE:View.VISIBLE);
                    }
                    // An enquiry never shows the payment options, whichever location is chosen.
                    if(isEnquiry.equalsIgnoreCase("Y")) {
                        paymentTypeContainer.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the service by exact code and adds or subtracts its integer price, then recomputes
     * payableAmount and the button text. With basePrice 700, partial at 25% and removing a 200
     * item, the button shows 125 and the note shows 375. An unknown code or action changes
     * nothing.
     */
    public void updatePrice(String code, String action) {
        //find the price and add to base price
        String baseText = buttonText;
        for(HashMap map: serviceItems) {
            if(code.equals(map.get("code"))) {
                if (action.equalsIgnoreCase("ADD")) {
                    basePrice = basePrice + Integer.parseInt(map.get("price").toString());
                    payableAmount = basePrice;
                    if(payType.equalsIgnoreCase("PP")) {
                        if(paymentTypeGroup.getCheckedRadioButtonId() == R.id.pay_partial) {
                            payableAmount = (partialPercent/100f)*payableAmount;
                            paymentNoteView.setText(Html.fromHtml("Balance amount to pay : <b>Rs "+String.valueOf((int)Math.round(basePrice-payableAmount))+"</b>"));
                        }
                    }
                    bookServiceView.setText(baseText.replace("[PRICE]", String.valueOf((int)Math.round(payableAmount))));
                } else if (action.equalsIgnoreCase("REMOVE")) {
                    basePrice = basePrice - Integer.parseInt(map.get("price").toString());
                    payableAmount = basePrice;//if opt for full payment
                    if(payType.equalsIgnoreCase("PP")) {
                        if(paymentTypeGroup.getCheckedRadioButtonId() == R.id.pay_partial) {
                            payableAmount = (partialPercent/100f)*payableAmount;
                            paymentNoteView.setText(Html.fromHtml("Balance amount to pay : <b>Rs "+String.valueOf((int)Math.round(basePrice-payableAmount))+"</b>"));
                        }
                    }
                    bookServiceView.setText(baseText.replace("[PRICE]", String.valueOf((int)Math.round(payableAmount))));
                }
            }
        }
    }

    public void addSubHeader(String section, String sectionItems) {
        detailContainer.addView(contentRenderer.createSubHeader(section, "SubHead", sectionItems));
    }

    public void addTable(String headerText, String visibility, String displayHeader, int displayWidth, String dataHeader, String dataRowValue) {
        detailContainer.addView(contentRenderer.createListBlock(headerText, visibility, displayHeader, displayWidth, dataHeader, dataRowValue));
    }

    /**
     * Stores the places and YouTube keys in preferences, each only when it is non-empty. A missing
     * places_api_key throws before the YouTube key is read, so neither is saved.
     */
    public void saveApiKeys(String response) {
        try {
            JSONObject apiKeys = new JSONObject(response);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if(!apiKeys.getString("places_api_key").isEmpty()) {
                prefs.edit().putString("otc_places_api_key", apiKeys.getString("places_api_key")).apply();
            }
            if(!apiKeys.getString("youtube_api_key").isEmpty()) {
                prefs.edit().putString("otc_youtube_api_key", apiKeys.getString("youtube_api_key")).apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Refreshes the title, the button price and the contact label from the current fields. When
     * partial is checked, it relabels the partial button with the percentage, for example "(25%)",
     * and scales payableAmount in place. Callers must therefore reset payableAmount to basePrice
     * first, as the load callback does.
     */
    public void refreshPriceLabels() {
        sectionTitle.setText(title);
        String baseText = buttonText;
        bookServiceView.setText(baseText.replace("[PRICE]", String.valueOf((int)Math.round(basePrice))));
        if(payType.equalsIgnoreCase("PP")) {
            if(paymentTypeGroup.getCheckedRadioButtonId() == R.id.pay_partial) {
                RadioButton button = rootView.findViewById(R.id.pay_partial);
                button.setText(getResources().getString(R.string.pp_text)+" ("
                        .concat(String.valueOf(partialPercent)).concat("%)"));
                payableAmount = (partialPercent/100f)*payableAmount;
                paymentNoteView.setText(Html.fromHtml("Balance amount to pay : <b>Rs "+String.valueOf((int)Math.round(basePrice-payableAmount))+"</b>"));
                bookServiceView.setText(baseText.replace("[PRICE]", String.valueOf((int)Math.round(payableAmount))));
            }
        }
        // Any contactType other than "P" gets the generic contact label, even though the click
        // handler ignores values other than "C".
        contactServiceView.setText(contactType.equalsIgnoreCase("P")?"Call Us":"Contact US");
    }

    /**
     * Hides the error layout and repeats the request; loadProductDesc shows the progress bar
     * again.
     */
    public void retryLoad() {
        errorMessageLayout.setVisibility(View.GONE);
        loadProductDesc();
    }

    /**
     * Shows a non-cancellable update prompt. The buttons are fetched after show(), because
     * AlertDialog creates them only then. Their listeners are set directly on the buttons, so a
     * click does not dismiss the dialog: Update Now opens the store page and leaves the prompt up,
     * and Later triggers the activity's back action.
     */
    public void showUpdateDialog(String msg) {
        if(updateDialog != null) {
            updateDialog = null;
        }
        AlertDialog.Builder updateBuilder = new AlertDialog.Builder(getActivity());
        updateBuilder.setMessage(msg);
        updateBuilder.setPositiveButton("Update Now", null);
        updateBuilder.setNegativeButton("Later", null);
        updateBuilder.setCancelable(false);

        updateDialog = updateBuilder.create();
        updateDialog.show();


        Button updateBtn = updateDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        updateBtn.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requireActivity().startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + requireActivity().getApplicationContext().getPackageName())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        Button notNowBtn = updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        notNowBtn.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
        notNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requireActivity().onBackPressed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Renders data.list row by row, dispatching on "type" and ignoring unknown types. Text fields
     * decode [NL], [TAB], [SQ] and [DQ] to a newline, a tab and single and double quotes. A
     * JSONException stops the remaining rows but keeps views already added, while other exceptions
     * reach the caller.
     */
    public void renderContent(String response) {
        if(response != null && !response.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            contentRenderer = new ContentViewFactory(getActivity());
            try {
                JSONObject displayData = new JSONObject(response);
                // apiKey is optional, but data.list is required: without it no rows render.
                if(displayData.has("apiKey")) {
                    saveApiKeys(displayData.getJSONObject("apiKey").toString());
                }
                JSONArray rowArray = displayData.getJSONObject("data").getJSONArray("list");

                int rowCount = rowArray.length();

                for (int k = 0; k < rowCount; k++) {
                    JSONObject rowObj = rowArray.getJSONObject(k);
                    if (rowObj.getString("type").equalsIgnoreCase("head")) {
                        addHeader(rowObj.getString("title").replace("[NL]","\n").replace("[TAB]","\t")
                                        .replace("[SQ]","'").replace("[DQ]","\""), rowObj.getString("subTitle").replace("[NL]","\n").replace("[TAB]","\t")
                                        .replace("[SQ]","'").replace("[DQ]","\""),
                                rowObj.getString("titleAlign"), rowObj.getString("subTitleAlign"));
                    } else if (rowObj.getString("type").equalsIgnoreCase("subHead")) {
                        addSubHeader(rowObj.getString("align"), rowObj.getString("title").replace("[NL]","\n").replace("[TAB]","\t")
                                .replace("[SQ]","'").replace("[DQ]","\""));
                    } else if (rowObj.getString("type").equalsIgnoreCase("image")) {
                        addImage(rowObj.getString("canResize"), Integer.parseInt(rowObj.getString("imgWidth")),
                                Integer.parseInt(rowObj.getString("imgHeight")),
                                rowObj.getString("imgurl"),
                                rowObj.getString("imgCaption").replace("[NL]","\n").replace("[TAB]","\t")
                                        .replace("[SQ]","'").replace("[DQ]","\""),
                                rowObj.getString("action"),
                                rowObj.getString("isDrawable"),
                                rowObj.optString("isAnimate").equalsIgnoreCase("Y"));
                    } else if (rowObj.getString("type").equalsIgnoreCase("line")) {
                        // "line" and "gap" rows use the same divider helper with different colour
                        // arguments.
                        addSpacer(Integer.parseInt(rowObj.getString("height")), "line");
                    }  else if (rowObj.getString("type").equalsIgnoreCase("table")) {
                        addTable(rowObj.getString("titleStyle"), rowObj.getString("showHeader"),
                                rowObj.getString("divider"),
                                Integer.parseInt(rowObj.getString("weight")),
                                rowObj.getString("header"),
                                rowObj.getString("rows"));
                    } else if (rowObj.getString("type").equalsIgnoreCase("para")) {
                        addParagraph(rowObj.getString("desc").replace("[NL]","\n").replace("[TAB]","\t")
                                        .replace("[SQ]","'").replace("[DQ]","\""), rowObj.getString("cType"),
                                rowObj.getString("align"), rowObj.getString("style"), rowObj.getString("isFooter"), rowObj.getString("footer")
                                        .replace("[NL]","\n").replace("[TAB]","\t")
                                        .replace("[SQ]","'").replace("[DQ]","\""));
                    } else if (rowObj.getString("type").equalsIgnoreCase("pdf")) {
                        addPdfItem(rowObj.getString("action"), rowObj.getString("title"));
                    } else if (rowObj.getString("type").equalsIgnoreCase("horizontalSV")) {
                        addHorizontalSection(rowObj.getString("style"),
                                rowObj.getString("desc").replace("[NL]","\n").replace("[TAB]","\t")
                                        .replace("[SQ]","'").replace("[DQ]","\""), rowObj.getString("cType"),
                                rowObj.getString("isFooter"), rowObj.getString("footer"));
                    } else if (rowObj.getString("type").equalsIgnoreCase("table")) {
                        addTable(rowObj.getString("titleStyle"), rowObj.getString("showHeader"),
                                rowObj.getString("divider"),
                                Integer.parseInt(rowObj.getString("weight")),
                                rowObj.getString("header"),
                                rowObj.getString("rows"));
                    } else if (rowObj.getString("type").equalsIgnoreCase("gap")) {
                        addSpacer(Integer.parseInt(rowObj.getString("height")),"Gap");
                    } else if (rowObj.getString("type").equalsIgnoreCase("fixedGap")) {
                        addFixedGap();
                    } else if (rowObj.getString("type").equalsIgnoreCase("checkbox")) {
                        // The checkbox and radio handlers receive the nested data array
                        // re-serialised, and parse it again themselves.
                        addCheckboxes(rowObj.getJSONArray("data").toString());
                    } else if (rowObj.getString("type").equalsIgnoreCase("radiogroup")) {
                        addRadioGroup(rowObj.getJSONArray("data").toString());
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Appends a spacer of the factory's default size, unlike "gap", which takes a height from the
     * row.
     */
    public void addFixedGap() {
        RowViewFactory dividerRender = new RowViewFactory(getActivity());
        detailContainer.addView(dividerRender.createSpacerView());
    }

    /**
     * Reads the action JSON from the view's tag and hands its actionType and data to
     * PromoFunction.setPromotion. A tag without a data key throws JSONException, which is only
     * printed.
     */
    public void handleAction(View descLayout) {
        try {
            JSONObject action = new JSONObject(descLayout.getTag().toString());
            String actionType = action.getString("actionType");
            String data = action.getString("data");
            if (!actionType.equalsIgnoreCase("N0")) {
                PromoFunction setActivity = new PromoFunction();
                setActivity.setPromotion(actionType, data, getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
