/*
 * Shows the user's Om Astro orders as a paged list loaded by POST requests, and handles row taps:
 * opening a download link or copying a code, paying again, editing, and sending star-rated
 * feedback. loadOrders sends the current startIndex; onOrdersLoaded drops the trailing loading
 * row, turns each JSON item into an AstroReport appended to orderList, and stores loadMore and
 * endIndex for the next page. When the adapter asks for more, onLoadMore appends a null loading
 * row and posts loadNextPage, so orderList, startIndex and loadMore are state shared by these
 * callbacks. A successful return from the payment screen clears that state and reloads from the
 * first page, and onDestroy cancels pending posts and tagged requests.
 */
package com.dranevia.tamilcalendar.omastro;

import app.astro.AstroReport;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.ImageLoaderUtils;
import com.dranevia.utils.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives row callbacks from OrderListAdapter; each one uses the row position to read the
 * AstroReport back out of orderList.
 */
public class OmAstroOrders extends AppCompatActivity implements OrderListAdapter.OrderClickListener {

    private UrlProvider config;
    private RecyclerView rv;
    private OrderListAdapter adapter;
    /**
     * Holds AstroReport rows plus, while a later page loads, one trailing null that stands for the
     * loading row; the raw type is why every reader casts.
     */
    private ArrayList orderList;
    private AnalyticsTracker FBA;
    private View emptyView;
    private LinearLayout errorLinear, holders;
    private TextView titletext, retryButton;
    private ProgressBar progressBar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_om_astro_orders);
        titletext = findViewById(R.id.titletext);
        FBA = new AnalyticsTracker(this);
        config = new UrlProvider(this);
        orderList = new ArrayList();
        rv = findViewById(R.id.orderList);
        WrapContentLinearLayoutManager VerticalLayout = new WrapContentLinearLayoutManager(OmAstroOrders.this);
        rv.setLayoutManager(VerticalLayout);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        // orderList is handed to the adapter and then changed in place here, so each add or remove
        // below is paired with a notify call on adapter.
        adapter = new OrderListAdapter(OmAstroOrders.this, rv, orderList, OmAstroOrders.this);
        rv.setAdapter(adapter);
        retryButton = findViewById(R.id.retry);
        progressBar = findViewById(R.id.progress);
        emptyView = findViewById(R.id.linearloading);
        holders =  findViewById(R.id.holders);
        errorLinear = findViewById(R.id.linearError);
        retryButton.setOnClickListener(v -> retryLoad());
        ((ImageView) findViewById(R.id.omastro_img)).setImageResource(R.drawable.om_red);
        titletext.setText(R.string.om_astro_title);
        // The first page is requested with startIndex 0, and the spinner shows because the list is
        // still empty.
        loadOrders();
        adapter.setOnLoadMoreListener(this::onLoadMore);
        findViewById(R.id.activityBack).setOnClickListener(view -> onBackPressed());
    }

    /**
     * Offset sent to the server; it is replaced by endIndex after each parsed response and reset
     * to 0 when the list is reloaded.
     */
    private int startIndex = 0;
    /**
     * While this is "Y" (case ignored), onLoadMore fetches another page; any other value from the
     * server stops paging.
     */
    private String loadMore = "Y";

    /**
     * Created with the constructing thread's looper and used only to defer loadNextPage; onDestroy
     * clears its pending posts.
     */
    private Handler handler = new Handler();

    private void loadOrders() {
        // Only the first page uses the full-screen spinner; later pages rely on the null loading
        // row instead.
        if (orderList.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String requestUrl = config.getUrlForKey("OTC") + "/apps/api/get_omastro_orders.php";
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                Request.Method.POST, requestUrl,
                this::onOrdersLoaded, this::onOrdersError) {

            @Override
            protected Map getParams() {
                Map params = new HashMap<>();
                UserInfoProvider userInfo = new UserInfoProvider(OmAstroOrders.this);
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());
                // For example, after a response with endIndex 20, the next request sends "20".
                params.put("startIndex", String.valueOf(startIndex));

                return params;
            }

        };

        // The tag lets onDestroy cancel this request if the screen goes away first.
        com.dranevia.utils.VolleyManager.getInstance(OmAstroOrders.this).addRequestWithTag(request, "OMASTRO_ORDER_LIST");

    }

    private void onOrdersLoaded(String result) {
        if (orderList.size() == 0) {
            progressBar.setVisibility(View.GONE);
        }
        // When rows exist, the last entry is taken to be the null loading row from onLoadMore and
        // removed before new rows arrive; after removal the size equals the removed index, which
        // is why it is passed to notifyItemRemoved.
        if (orderList.size() != 0) {
            orderList.remove(orderList.size() - 1);
            adapter.notifyItemRemoved(orderList.size());
        }

        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                // getString and getInt throw when a key is missing, so a response without loadMore
                // or endIndex jumps to the catch before status is read and adds no rows.
                loadMore = obj.getString("loadMore");
                startIndex = obj.getInt("endIndex");

                String status = obj.getString("status");
                if (status.equalsIgnoreCase("S")) {
                    // The flag is written to default shared preferences only when the server sends
                    // Y; nothing here resets it.
                    if (obj.optString("isPurchasedUser").equalsIgnoreCase("Y")) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                        pref.edit().putString("isPurchasedUser", "Y").apply();
                    }

                    JSONArray jsArray = obj.getJSONArray("list");
                    for (int i = 0, L = jsArray.length(); i < L; i++) {
                        JSONObject orderJson = jsArray.getJSONObject(i);
                        // Server fields go into AstroReport setters and the click handlers read
                        // them back: getAscendant is statusType, getYoga downloadUrl, getTithi
                        // btnName, getSunSign orderId, getPlanetPosition productId, getDashaEnd
                        // fType, getMoonSign productName, getKarana productImg.
                        app.astro.AstroReport report = new app.astro.AstroReport();
                        report.setAscendant(orderJson.getString("statusType"));
                        report.setMoonSign(orderJson.getString("productName"));
                        report.setNakshatra(orderJson.getString("purchasedDate"));
                        report.setTithi(orderJson.getString("btnName"));
                        report.setYoga(orderJson.getString("downloadUrl"));
                        report.setKarana(orderJson.getString("productImg"));
                        report.setRashi(orderJson.getString("price"));
                        report.setLagna(orderJson.getString("purchasedName"));

                        report.setDashaStart(orderJson.getString("deliveryDate"));
                        report.setDashaEnd(orderJson.getString("fType"));
                        report.setBirthWeekday(orderJson.getString("canEdit"));
                        report.setSunSign(orderJson.getString("orderId"));
                        report.setPanchangam(orderJson.getString("orderIdStr"));
                        report.setPlanetPosition(orderJson.getString("productId"));
                        report.setHoroscopeSummary(orderJson.getString("bAmt"));
                        report.setPrediction(orderJson.getString("pAmt"));
                        report.setRemedies(orderJson.getString("vType"));
                        report.setLuckyNumber(orderJson.getString("eDate"));

                        // Only isExpired is optional (optString gives "" when absent); any other
                        // missing key throws, leaving rows already added in this loop in the list.
                        report.setLuckyColor(orderJson.optString("isExpired"));

                        orderList.add(report);
                    }

                } else {
                    // A status other than S is treated as a failed load and closes the screen.
                    Toast.makeText(OmAstroOrders.this, R.string.error_order_loading, Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
                updateEmptyView();
            }

            // Runs after both success and the catch, so an empty result swaps the loading view for
            // the "lin" view.
            updateEmptyView();

        } else {
            updateEmptyView();
        }

        // A full refresh covers both the removed loading row and the appended rows; setLoaded then
        // lets the adapter raise the next load-more.
        adapter.notifyDataSetChanged();
        adapter.setLoaded();
    }

    private void onOrdersError(VolleyError error) {
        // With no rows yet the full-screen error with retry is shown. Otherwise the trailing
        // loading row is dropped; the adapter stays marked loading, since the relayout would at
        // once request the failing page again.
        if (orderList.size() == 0) {
            showEmptyState();
        } else {
            if (orderList.get(orderList.size() - 1) == null) {
                orderList.remove(orderList.size() - 1);
                adapter.notifyItemRemoved(orderList.size());
            }
        }
    }

    /**
     * The null placeholder was just appended, so size - 1 is its index.
     */
    private void loadNextPage() {
        adapter.notifyItemInserted(orderList.size() - 1);
        loadOrders();
    }

    private void onLoadMore() {
        if (loadMore.equalsIgnoreCase("Y")) {
            // null entry is shown as the loading row
            orderList.add(null);
            // Posting runs loadNextPage on a later main-thread pass instead of inside the
            // adapter's own callback.
            handler.post(this::loadNextPage);
        }
    }

    @Override
    public void onDetailClick(View v, int position) {
        AstroReport af = (AstroReport) orderList.get(position);

        // An empty download URL or a view tagged OTP takes the copy path, which acts only when
        // statusType is "O" and the tag is OTP; for example, status "B" with an empty URL does
        // nothing. Otherwise the URL is opened with ACTION_VIEW.
        if (af.getYoga().isEmpty() || v.getTag().toString().equalsIgnoreCase("OTP")) {
            if (af.getAscendant().equalsIgnoreCase("O") && v.getTag().toString().equalsIgnoreCase("OTP")) {
                FBA.logCustomEvent("OMASTRO", "omastro_action", "COPY_OTP", 0L);
                // The value copied is the row's btnName field.
                copyTextAsync(OmAstroOrders.this, af.getTithi());
            }
        } else {

            if (af.getAscendant().equalsIgnoreCase("D") || af.getAscendant().equalsIgnoreCase("B") || af.getAscendant().equalsIgnoreCase("O")) {
                FBA.logCustomEvent("OMASTRO", "omastro_action", "DOWNLOAD", 0L);
            }

            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(af.getYoga())));
            // Only status "D" also reports the opening to the server through readStatus with the
            // order id.
            if (af.getAscendant().equalsIgnoreCase("D")) {
                readStatus(af.getSunSign());
            }
        }

    }

    /**
     * Posts the order id with app and user details under its own tag; the static callbacks do not
     * act on the reply.
     */
    private void readStatus(String orderId) {
        String mydomain = config.getUrlForKey("OTC");
        String requestUrl = mydomain + "/apps/api/get_omastro_pdf_ccnt.php";
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                Request.Method.POST, requestUrl,
                OmAstroOrders::handleStatusResponse, OmAstroOrders::onStatusError) {
            @Override
            protected Map getParams() {

                Map params = new HashMap();
                UserInfoProvider userInfo = new UserInfoProvider(OmAstroOrders.this);

                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());
                params.put("orderId", orderId);

                return params;
            }

        };

        com.dranevia.utils.VolleyManager.getInstance(OmAstroOrders.this).addRequestWithTag(request, "OMASTRO_READ_STATUS");

    }

    private static void handleStatusResponse(String result) {
    }

    private static void onStatusError(VolleyError error) {
    }


    /**
     * Builds a full-width, centred dialog showing the product image, name and order id; submit
     * validates before sending feedback with the row's productId and status. The later
     * setCancelable(true) is the one that holds, so back or outside taps can close it.
     */
    public void showFeedbackDialog(Context mContext, final String orderId, String desc, String image, final String productId, final String status) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_custom_feedback_dialog);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final EditText feedbackText = dialog.findViewById(R.id.feedback);
        ImageView product = dialog.findViewById(R.id.productimg);

        // Uses the tag background drawable as the placeholder while the product image loads.
        ImageLoaderUtils.loadImageWithPlaceholder(this, image, product, R.drawable.prasadam_tag_bg, false);

        TextView productname = dialog.findViewById(R.id.productname);
        productname.setText(desc);
        TextView order_id = dialog.findViewById(R.id.orderidFeedback);
        order_id.setText(orderId);

        final TextView rateLabel = dialog.findViewById(R.id.labelid);
        ImageView cls = dialog.findViewById(R.id.close_dialog);
        cls.setOnClickListener(view -> dismissDialog(dialog, view));
        RatingBar rb = dialog.findViewById(R.id.ratingBar);
        rb.setOnRatingBarChangeListener((ratingBar, rating, fromTouch) -> updateRatingText(rateLabel, ratingBar, rating, fromTouch));

        TextView submit = dialog.findViewById(R.id.submitEnquiry);
        submit.setOnClickListener(view -> validateAndSubmitFeedback(feedbackText, rb, orderId, productId, status, dialog, view));
        dialog.show();
    }


    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Ratings below 1 are pushed back to 1 on the bar; the label is chosen by exact whole-number
     * match on the incoming value, so a value such as 2.5 leaves the label unchanged.
     */
    private void updateRatingText(TextView labelid, RatingBar ratingbar, float rating, boolean fromTouch) {
        if (rating < 1.0f) {
            ratingbar.setRating(1.0f);
        }
        if (rating == 1) {
            labelid.setText(getResources().getString(R.string.excellent_review));
        } else if (rating == 2) {
            labelid.setText(getResources().getString(R.string.more_than_ok));
        } else if (rating == 3) {
            labelid.setText(getResources().getString(R.string.ok));
        } else if (rating == 4) {
            labelid.setText(getResources().getString(R.string.good));
        } else if (rating == 5) {
            labelid.setText(getResources().getString(R.string.excellent));
        }
    }

    private void validateAndSubmitFeedback(EditText feedbackText, RatingBar rb, String orderId, String productId, String status, Dialog dialog, View view) {
        // Both a non-blank comment and a non-zero rating are required; trimming is only for this
        // check, and the untrimmed text is what gets sent.
        if ((feedbackText.getText().toString().trim().isEmpty()) || (rb.getRating() == 0.0f)) {
            Toast.makeText(OmAstroOrders.this, "Please give you rating & feedback ", Toast.LENGTH_SHORT).show();
        } else {
            // The rating is passed as a float string, for example 4.0 becomes "4.0", and rounded
            // later in getParams.
            submitFeedback(orderId, feedbackText.getText().toString(), String.valueOf(rb.getRating()), productId, status);
            dialog.dismiss();
        }
    }

    private void submitFeedback(final String orderId, final String feed_Back, final String ratings, final String productId, final String status) {
        String mydomain = config.getUrlForKey("OTC");
        String requestUrl = mydomain + "/apps/api/get_omastro_enquiry.php";
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                Request.Method.POST, requestUrl,
                this::onFeedbackSuccess, this::onFeedbackError) {
            @Override
            protected Map getParams() {

                Map params = new HashMap();

                UserInfoProvider userInfo = new UserInfoProvider(OmAstroOrders.this);
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());

                params.put("feedBack", feed_Back);
                params.put("productId", productId);
                params.put("orderId", orderId);
                params.put("status", status);
                // For example, "3.5" rounds to 4 and "4.0" to 4, so the server always receives a
                // whole number.
                int round = (int) Math.round(Float.parseFloat(ratings));
                params.put("rating", String.valueOf(round));

                return params;
            }

        };
        com.dranevia.utils.VolleyManager.getInstance(OmAstroOrders.this).addRequestWithTag(request, "OMASTRO_FEEDBACK");

    }

    private void onFeedbackSuccess(String result) {
        Toast.makeText(OmAstroOrders.this, "Submitted Successfully", Toast.LENGTH_SHORT).show();
    }

    private void onFeedbackError(VolleyError error) {
        Toast.makeText(OmAstroOrders.this, "Feedback could not be submitted. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached only when the first page fails; the retry button then calls retryLoad.
     */
    public void showEmptyState() {
        progressBar.setVisibility(View.GONE);
        holders.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorLinear.setVisibility(View.VISIBLE);
        TextView errorText = findViewById(R.id.error);
        errorText.setText(getResources().getString(R.string.error_orders));
        retryButton.setText(getResources().getString(R.string.retry));
    }

    /**
     * Does nothing once any row exists.
     */
    public void updateEmptyView() {
        if (orderList.size() == 0) {
            findViewById(R.id.linearloading).setVisibility(View.GONE);
            findViewById(R.id.lin).setVisibility(View.VISIBLE);
        }
    }

    public void finishSection(View view) {
        onBackPressed();
    }

    /**
     * Hides the error overlay and requests again with the current startIndex; the spinner
     * reappears because the list is empty.
     */
    public void retryLoad() {
        emptyView.setVisibility(View.GONE);
        loadOrders();
    }


    @Override
    public void onActionClick(View view, int position) {
        if (position != RecyclerView.NO_POSITION) {
            AstroReport af = (AstroReport) orderList.get(position);
            // Compared case-sensitively here, while onShareClick ignores case.
            if (NetworkUtils.getNetworkStatus(OmAstroOrders.this).equals("ONLINE")) {
                FBA.logCustomEvent("OMASTRO", "omastro_action", "ADV_PAYMENT_INITIATED", 0L);
                Intent pay = new Intent(OmAstroOrders.this, OmAstroWebview.class);
                pay.putExtra("productId", af.getPlanetPosition());
                pay.putExtra("fDetails", "");
                pay.putExtra("fType", af.getDashaEnd());
                pay.putExtra("cancelledOrderId", af.getSunSign());
                pay.putExtra("isFromOrderList", "Y");
                // Started for a result so onActivityResult can reload the list after the payment
                // screen returns.
                startActivityForResult(pay, requestCode);

            } else {
                Toast.makeText(OmAstroOrders.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRemindClick(View view, int position) {
        if (position != RecyclerView.NO_POSITION) {
            AstroReport af = (AstroReport) orderList.get(position);
            // Started without a result, so returning from the edit screen does not refresh this
            // list.
            Intent edit = new Intent(OmAstroOrders.this, OmAstroEditOrders.class);
            edit.putExtra("productId", af.getPlanetPosition());
            edit.putExtra("editOrderId", af.getSunSign());
            edit.putExtra("fType", af.getDashaEnd());
            startActivity(edit);

        }
    }

    /**
     * Must stay equal to the code checked in onActivityResult.
     */
    private int requestCode = 666;

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        if (requestcode == requestCode) {
            if (resultcode == RESULT_OK) {
                // Clearing the rows and resetting startIndex and loadMore before loadOrders makes
                // the reload start at the first page with the spinner, rather than append to old
                // rows.
                if (orderList != null) orderList.clear();
                adapter.notifyDataSetChanged();
                startIndex = 0;
                loadMore = "Y";
                loadOrders();
            }
        }
    }

    @Override
    public void onShareClick(View view, int position) {
        if (position != RecyclerView.NO_POSITION) {
            String networkStatus = NetworkUtils.getNetworkStatus(OmAstroOrders.this);
            if (networkStatus.equalsIgnoreCase("ONLINE")) {
                AstroReport af = (AstroReport) orderList.get(position);
                // Passes order id, product name, image URL, product id and statusType to the
                // dialog in that order.
                showFeedbackDialog(OmAstroOrders.this, af.getSunSign(), af.getMoonSign(), af.getKarana(), af.getPlanetPosition(), af.getAscendant());
            } else {
                Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending loadNextPage posts, and the three tag cancels stop in-flight
        // requests so their callbacks do not run against the destroyed screen.
        handler.removeCallbacksAndMessages(null);
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("OMASTRO_ORDER_LIST");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("OMASTRO_FEEDBACK");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("OMASTRO_READ_STATUS");
    }

    private static void copyToClipboard(String text, Context context, Handler handler) {
        // Null or empty text copies nothing and shows no toast.
        if (text != null && !text.isEmpty()) {
            try {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("text", text);
                if (clip != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clears only the handler passed in, which copyTextAsync creates fresh for this single
        // post.
        handler.removeCallbacksAndMessages(null);
    }
    private void copyTextAsync(Context context, String text) {
        // Posting to the main looper makes the clipboard call and toast run on the main thread
        // whatever thread calls this.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> copyToClipboard(text, context, h));
    }
}
