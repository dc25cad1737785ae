/*
 * Hosts a single order form fragment so an existing order can be edited and resubmitted. onCreate
 * takes the product id, order id and form type from the intent, or from saved state after
 * recreation, and openServiceForm picks the fragment for that type. The fragment reports back
 * through OrderFormListener. Only editOrder acts on its call, posting the form details with
 * submitEditForm, and the reply closes the screen through onBackPressed.
 */
package com.dranevia.tamilcalendar.omastro;

import app.astro.AstroFormData;
import app.astro.OmastroFormFragment;
import app.astro.OmastroFormFragment3;
import app.astro.OrderFormFragment3;
import app.astro.OrderFormListener;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.VolleyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class OmAstroEditOrders extends AppCompatActivity implements OrderFormListener {
    /**
     * Kept across recreation by onSaveInstanceState. fType selects the form fragment, and
     * editOrderId is the order being changed.
     */
    private String productId="", editOrderId="", fType="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontScaleHelper fontScaleHelper=new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_om_astro_formsection);
        if(savedInstanceState!=null){
            this.productId=savedInstanceState.getString("productId");
            this.editOrderId=savedInstanceState.getString("editOrderId");
            this.fType=savedInstanceState.getString("fType");
        }else {
            this.productId=getIntent().getStringExtra("productId");
            this.editOrderId=getIntent().getStringExtra("editOrderId");
            this.fType=getIntent().getStringExtra("fType");
        }
        openServiceForm(fType,productId,editOrderId);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("productId",productId);
        outState.putString("editOrderId",editOrderId);
        outState.putString("fType",fType);
    }
    /**
     * Posts the edited form to the save-order endpoint under the "OTC" base URL. It sends app and
     * user info, the product, the form details as "fDetails", the form type, and, as
     * "editOrderId", the order id the form passed in.
     */
    private void submitEditForm(String fType, String productId, String selectedService, String cancelledOrderId) {
        UrlProvider urlConfig = new UrlProvider(this);
        String url = urlConfig.getUrlForKey("OTC") + "/apps/api/get_omastro_save_orderdetails.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> onSubmitSuccess(response), error -> onSubmitError(error)) {
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                UserInfoProvider userInfo = new UserInfoProvider(OmAstroEditOrders.this);
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());
                params.put("productId", productId);
                params.put("fDetails", selectedService);
                params.put("fType", fType);
                params.put("editOrderId", cancelledOrderId);
                return params;
            }
        };
        VolleyManager.getInstance(this).addRequestWithTag(request, "OMASTRO_EDIT_FORM");
    }

    /**
     * Any non-null reply shows the success toast and goes back through onBackPressed, which
     * finishes the activity when only the form is on the back stack.
     */
    private void onSubmitSuccess(String response) {
        if (response != null) {
            try {
                Toast.makeText(this, "Submitted Successfully", Toast.LENGTH_SHORT).show();
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a network or HTTP failure the user sees a toast, and the screen is left the same way as
     * on success.
     */
    private void onSubmitError(VolleyError e) {
        Toast.makeText(this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        onBackPressed();
    }
    @Override
    public void onFormDetailsLoaded(AstroFormData data, String selectedRecord) {

    }

    @Override
    public void saveOrder(String fType, String productId, String selectedService, String cancelledOrderId) {

    }
    /**
     * The only OrderFormListener callback with a body; the other callbacks are empty on this
     * screen.
     */
    @Override
    public void editOrder(String fType, String productId, String selectedService, String cancelledOrderId) {
        submitEditForm(fType,productId,selectedService,cancelledOrderId);
    }

    @Override
    public void cancelOrder(String fType, String productId, String selectedService, String cancelledOrderId) {

    }
    /**
     * Runs only when NetworkUtils reports "ONLINE"; otherwise it shows a no-internet toast and no
     * form appears. The cancelledOrderId parameter carries the order to edit and reaches the
     * fragment as "editOrderId". The fragment's "cancelledOrderId" is left empty and "canEdit" is
     * set to "Y".
     */
    public void openServiceForm(String fType, String productId, String cancelledOrderId) {
        if(NetworkUtils.getNetworkStatus(this).equals("ONLINE")) {
            try {
                Bundle serviceArgs = new Bundle();
                serviceArgs.putString("productId", productId);
                serviceArgs.putString("fType", fType);
                serviceArgs.putString("cancelledOrderId", "");
                serviceArgs.putString("editOrderId", cancelledOrderId);
                serviceArgs.putString("canEdit","Y");
                serviceArgs.putString("selectedService","");
                FragmentManager fm = getSupportFragmentManager();
                Fragment serviceFormFragment = fm.findFragmentByTag("service_form");

                if (serviceFormFragment != null) {
                    fm.beginTransaction().remove(serviceFormFragment);
                    serviceFormFragment = fm.findFragmentByTag("service_form");
                }
                if (serviceFormFragment == null) {
                    // Form types "AP", "MM" and "ADP" map to their fragments, ignoring case. Any
                    // other value leaves the fragment null, so requireNonNull throws, the catch
                    // prints the exception and no form is added.
                    if(fType.equalsIgnoreCase("AP")) {
                        serviceFormFragment = new OrderFormFragment3();
                    }else if(fType.equalsIgnoreCase("MM")){
                        serviceFormFragment = new OmastroFormFragment();
                    }else if(fType.equalsIgnoreCase("ADP")){
                        serviceFormFragment = new OmastroFormFragment3();
                    }
                    Objects.requireNonNull(serviceFormFragment).setArguments(serviceArgs);
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(R.id.fragment_form_section, serviceFormFragment);
                    // onBackPressed counts this back-stack entry. When it is the only entry, back
                    // closes the activity instead of popping to an empty screen.
                    transaction.addToBackStack("service_form");
                    transaction.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    public void finishSection(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A count of 1 means only the form added by openServiceForm is on the stack, so the
        // activity finishes. Deeper stacks pop one entry as usual.
        int count=getSupportFragmentManager().getBackStackEntryCount();
        if(count==1){
            finish();
        }else{
            super.onBackPressed();
        }

    }

}
