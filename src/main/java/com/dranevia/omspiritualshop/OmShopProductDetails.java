package com.dranevia.omspiritualshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.omspiritualshop.model.Product;
import com.dranevia.omspiritualshop.model.ProductImage;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.adapter.ProductImagePagerAdapter;
import utils.ShopUtils;

/**
 * One product from getProductDetails.php: its pictures, name, price and description. "Buy now"
 * asks for the delivery address (AddAddress), then pays for one piece to that address
 * (OmShopPayment).
 */
public class OmShopProductDetails extends AppCompatActivity {

    private static final int REQUEST_ADDRESS = 100;
    private static final int REQUEST_PAYMENT = 200;

    private long productId;
    private Product product;
    private ProgressBar progressBar;
    private Button buyButton;

    /** fromCart: opened from the cart rather than from a list (kept with the screen's extras). */
    public static void navigate(Activity activity, long productId, boolean fromCart) {
        Intent intent = new Intent(activity, OmShopProductDetails.class);
        intent.putExtra("productId", productId);
        intent.putExtra("fromCart", fromCart);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omshop_product_details);
        productId = getIntent().getLongExtra("productId", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            ShopUtils.styleToolbar(this);
        }
        progressBar = findViewById(R.id.loader);
        buyButton = findViewById(R.id.buy_button);
        buyButton.setOnClickListener(v ->
                startActivityForResult(new Intent(this, AddAddress.class), REQUEST_ADDRESS));
        loadProduct();
    }

    private void loadProduct() {
        String url = new UrlProvider(this).resolveUrl("URL_SHOP") + "/omspritualshop/apps/api/getProductDetails.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> onProduct(response),
                error -> onProduct(null)) {
            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider userInfo = new UserInfoProvider(OmShopProductDetails.this);
                Map<String, String> params = new HashMap<>();
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());
                params.put("productId", String.valueOf(productId));
                return params;
            }
        };
        VolleyManager.getInstance(this).addRequestWithTag(request, "OM_SHOP_PRODUCT");
    }

    private void onProduct(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getString("status").equalsIgnoreCase("success")) {
                JSONObject jsonProduct = json.getJSONObject("product");
                product = new Gson().fromJson(jsonProduct.toString(), Product.class);
                JSONArray images = jsonProduct.optJSONArray("images");
                showProduct(images == null ? new ProductImage[0]
                        : new Gson().fromJson(images.toString(), ProductImage[].class));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showMessage(R.string.oss_msg_failed_load_data);
    }

    private void showProduct(ProductImage[] images) {
        getSupportActionBar().setTitle(product.name);
        ((TextView) findViewById(R.id.name)).setText(product.name);
        double price = product.price_discount > 0 ? product.price_discount : product.price;
        ((TextView) findViewById(R.id.amount)).setText(ShopUtils.formatPrice(price, this));
        ((TextView) findViewById(R.id.description)).setText(product.description);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new ProductImagePagerAdapter(this, Arrays.asList(images)));
        boolean outOfStock = "OUT_OF_STOCK".equalsIgnoreCase(product.status);
        buyButton.setText(outOfStock ? R.string.oss_out_of_stock : R.string.oss_buy_now);
        buyButton.setEnabled(!outOfStock);
        buyButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
            Bundle address = data.getBundleExtra("addressBundle");
            try {
                JSONObject item = new JSONObject().put("productId", productId).put("amount", 1);
                JSONObject checkout = new JSONObject()
                        .put("products", new JSONArray().put(item))
                        .put("addressId", address.getString("id"));
                Intent intent = new Intent(this, OmShopPayment.class);
                intent.putExtra("checkoutDetails", checkout.toString());
                startActivityForResult(intent, REQUEST_PAYMENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_PAYMENT && data != null) {
            showMessage("Y".equalsIgnoreCase(data.getStringExtra("paymentStatus"))
                    ? R.string.oss_order_placed : R.string.oss_payment_not_completed);
        }
    }

    private void showMessage(int messageId) {
        Snackbar.make(findViewById(R.id.product_root), messageId, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("OM_SHOP_PRODUCT");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
