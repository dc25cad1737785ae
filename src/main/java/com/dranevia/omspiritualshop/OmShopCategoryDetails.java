/*
 * Lists the products of one shop category page by page. navigate hands the category over as Gson
 * JSON in the intent, and onCreate decodes it, sets up the toolbar and asks for page 0. After
 * that, the adapter's load-more callback asks for each further page while loadMore holds. Each
 * listProduct.php answer or error goes to onProducts, which appends the decoded products, judges
 * from the page size whether more may follow, and shows an empty or a failure message when nothing
 * is listed. All requests share one tag so that onDestroy can cancel them together, and a tapped
 * product opens OmShopProductDetails.
 */
package com.dranevia.omspiritualshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.omspiritualshop.model.Category;
import com.dranevia.omspiritualshop.model.Product;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ProductAdapter;
import config.ImageUrls;
import utils.ShopUtils;

/**
 * The products of one category, a page (ImageUrls.PAGE_SIZE) at a time from listProduct.php; a tap
 * opens the product.
 */
public class OmShopCategoryDetails extends AppCompatActivity {

    private Category category;
    private ProductAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;
    /** A page shorter than PAGE_SIZE was the last one. */
    private boolean loadMore = true;

    public static void navigate(Activity activity, Category category) {
        Intent intent = new Intent(activity, OmShopCategoryDetails.class);
        // The whole category travels as JSON, and onCreate reads it back with the same class; its
        // name and id are used there.
        intent.putExtra("category", new Gson().toJson(category));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omshop_category_details);
        category = new Gson().fromJson(getIntent().getStringExtra("category"), Category.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(category.name);
            // Styled only when an action bar exists, together with the title and up arrow.
            ShopUtils.styleToolbar(this);
        }
        progressBar = findViewById(R.id.loader);
        emptyView = findViewById(R.id.txt_msg_empty_view);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProductAdapter(this, recyclerView, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.setOnProductClickListener((v, product, position) ->
                OmShopProductDetails.navigate(this, product.id, false));
        // The adapter supplies the page number. A loading row is added before each request, and
        // once a short page has been seen nothing more is requested.
        adapter.setLoadMoreListener(page -> {
            if (!loadMore) return;
            adapter.addLoadingItem();
            loadProducts(page);
        });
        // The first page is 0; the loader bar hidden by the first answer is not shown again here.
        loadProducts(0);
    }

    private void loadProducts(int page) {
        String url = new UrlProvider(this).resolveUrl("URL_SHOP") + "/omspritualshop/apps/api/listProduct.php";
        // Errors arrive as a null response, so onProducts handles success and failure in one
        // place.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> onProducts(response),
                error -> onProducts(null)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the app and user info
                // are read at that point.
                UserInfoProvider userInfo = new UserInfoProvider(OmShopCategoryDetails.this);
                Map<String, String> params = new HashMap<>();
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());
                params.put("categoryId", String.valueOf(category.id));
                params.put("page", String.valueOf(page));
                // count tells the server the page size that the loadMore check in onProducts
                // compares against.
                params.put("count", String.valueOf(ImageUrls.PAGE_SIZE));
                return params;
            }
        };
        VolleyManager.getInstance(this).addRequestWithTag(request, "OM_SHOP_PRODUCTS");
    }

    private void onProducts(String response) {
        progressBar.setVisibility(View.GONE);
        List<Product> products = new ArrayList<>();
        boolean failed = true;
        try {
            // A null response from the error path makes this throw, and the catch leaves failed
            // true with no products.
            JSONObject json = new JSONObject(response);
            // A status other than "success", compared ignoring case, keeps the empty list and
            // counts as a failure.
            if (json.getString("status").equalsIgnoreCase("success")) {
                products = Arrays.asList(new Gson().fromJson(json.getJSONArray("products").toString(), Product[].class));
                failed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a PAGE_SIZE of 10, a page of 10 keeps loading on, while a page of 7 or a failed
        // call (0 items) stops later pages.
        loadMore = products.size() >= ImageUrls.PAGE_SIZE;
        adapter.appendProducts(products);
        // The check uses the adapter's total count, so when a later page fails, the earlier
        // products stay on screen without a message.
        if (adapter.getItemCount() == 0) {
            emptyView.setText(failed ? R.string.oss_msg_failed_load_data : R.string.oss_no_products);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by the tag set in loadProducts keeps late answers from reaching onProducts
        // after the views are gone.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("OM_SHOP_PRODUCTS");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes, returning to whatever started this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
