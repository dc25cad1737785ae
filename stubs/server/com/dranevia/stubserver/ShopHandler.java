// Stands in for the Om Spiritual Shop server's endpoints (/omspritualshop/apps/api/*.php) that com.dranevia.omspiritualshop calls: home sections, products, pincode check, addresses, payment order, order history.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data: data/shop/categories.json, featured.json, products.json (categoryId, images), pincodes.json
 * (served pincodes), addresses.json and orders.json (in memory; what is posted stays until reset).
 * <p>
 * listCategory.php, listFeaturedNews.php: POST appDetails, userDetails → {status:"success",
 * categories:[..]} / {status:"success", news_infos:[..]}.
 * <p>
 * listProduct.php: POST categoryId, page (0-based), count → {status:"success", products:[that page of
 * the category's products]}. getProductDetails.php: POST productId → {status:"success", product} or
 * {status:"failed"} for an unknown id.
 * <p>
 * validatePincode.php: POST pincode → {status:"S", available:"Y", msg, city, state} for a served
 * pincode, {status:"S", available:"N", msg} for another six digits, {status:"E"} otherwise.
 * addAddress.php: POST addressId, name, email, mobile, address_1, address_2, pincode, city, State →
 * stores the address (a new one when addressId is empty) and answers {status:"S", addressId};
 * {status:"E"} when a field is empty or the pincode is not served.
 * <p>
 * pay.php: POST checkoutDetails {products:[{productId, amount}], addressId} → opens an unpaid order
 * (status "pending": nothing is paid until a test's own call pays) and answers {status:"S", oId,
 * omsUrl} (the order's payment page); an unknown address or product, or an out-of-stock one, answers
 * {status:"E"}.
 * <p>
 * getOrderHistory.php: POST loadMore, endIndex → the paid orders from endIndex, 10 a page:
 * {oList:[{oId, oDate, oAmt, oTrackerUrl, oProducts}], loadMore:"Y"/"N", endIndex, ossUserId}.
 */
public final class ShopHandler {
    private static final String API = "/omspritualshop/apps/api/";
    private static final int ORDERS_PAGE = 10;

    private ShopHandler() {
    }

    static void register(StubServer server) {
        server.route(API + "listCategory.php", r -> new JSONObject().put("status", "success")
                .put("categories", StubData.array("shop/categories")).toString().replace("{base}", server.url()));
        server.route(API + "listFeaturedNews.php", r -> new JSONObject().put("status", "success")
                .put("news_infos", StubData.array("shop/featured")).toString().replace("{base}", server.url()));
        server.route(API + "listProduct.php", r -> new JSONObject().put("status", "success")
                .put("products", StubData.page(StubData.where(StubData.array("shop/products"), "categoryId", r.param("categoryId")),
                        r.intParam("page", 0) * r.intParam("count", 10), r.intParam("count", 10)))
                .toString().replace("{base}", server.url()));
        server.route(API + "getProductDetails.php", r -> {
            JSONObject p = product(r.param("productId"));
            if (p == null) return new JSONObject().put("status", "failed").toString();
            return new JSONObject().put("status", "success").put("product", p).toString().replace("{base}", server.url());
        });
        server.route(API + "validatePincode.php", ShopHandler::validatePincode);
        server.route(API + "addAddress.php", ShopHandler::addAddress);
        server.route(API + "pay.php", r -> pay(server, r));
        server.route(API + "getOrderHistory.php", r -> orders(server, r));
    }

    static JSONObject product(String id) throws Exception {
        JSONArray found = StubData.where(StubData.array("shop/products"), "id", id.trim());
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    static JSONObject pincode(String pincode) throws Exception {
        JSONArray found = StubData.where(StubData.array("shop/pincodes"), "pincode", pincode.trim());
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    static String validatePincode(StubRequest r) throws Exception {
        String pin = r.param("pincode").trim();
        if (!pin.matches("\\d{6}")) return new JSONObject().put("status", "E").put("msg", "Invalid pincode").toString();
        JSONObject served = pincode(pin);
        if (served == null)
            return new JSONObject().put("status", "S").put("available", "N").put("msg", "Delivery is not available to " + pin).toString();
        return new JSONObject().put("status", "S").put("available", "Y").put("msg", "Delivery available")
                .put("city", served.getString("city")).put("state", served.getString("state")).toString();
    }

    static String addAddress(StubRequest r) throws Exception {
        String[] fields = {"name", "email", "mobile", "address_1", "address_2", "pincode", "city", "State"};
        JSONObject address = new JSONObject();
        for (String f : fields) {
            if (r.param(f).trim().isEmpty()) return new JSONObject().put("status", "E").put("msg", f + " missing").toString();
            address.put(f, r.param(f).trim());
        }
        if (pincode(r.param("pincode")) == null) return new JSONObject().put("status", "E").put("msg", "pincode not served").toString();
        JSONArray all = StubData.array("shop/addresses");
        synchronized (all) {
            String id = r.param("addressId").trim();
            if (id.isEmpty()) id = String.valueOf(StubData.nextId(all, "addressId"));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("addressId").equals(id)) all.remove(i);
            }
            all.put(address.put("addressId", Integer.parseInt(id)));
            return new JSONObject().put("status", "S").put("addressId", id).toString();
        }
    }

    static String pay(StubServer server, StubRequest r) throws Exception {
        JSONObject checkout = r.jsonParam("checkoutDetails");
        JSONArray items = checkout.optJSONArray("products");
        if (StubData.where(StubData.array("shop/addresses"), "addressId", checkout.optString("addressId")).length() == 0
                || checkout.optString("addressId").isEmpty() || items == null || items.length() == 0)
            return new JSONObject().put("status", "E").put("msg", "no address or no products").toString();
        JSONArray lines = new JSONArray();
        double total = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject p = product(items.getJSONObject(i).optString("productId"));
            if (p == null || p.optString("status").equalsIgnoreCase("OUT_OF_STOCK"))
                return new JSONObject().put("status", "E").put("msg", "product not available").toString();
            double price = p.optDouble("price_discount") > 0 ? p.optDouble("price_discount") : p.optDouble("price");
            int amount = Math.max(1, items.getJSONObject(i).optInt("amount", 1));
            total += price * amount;
            lines.put(new JSONObject().put("product_name", p.getString("name")).put("price_item", price)
                    .put("amount", amount).put("image", p.optString("image")));
        }
        JSONArray orders = StubData.array("shop/orders");
        synchronized (orders) {
            String id = "OSS" + (1000 + orders.length() + 1);
            orders.put(new JSONObject().put("oId", id).put("oDate", java.time.LocalDate.now().toString())
                    .put("oAmt", String.format(java.util.Locale.ROOT, "%.2f", total)).put("status", "pending")
                    .put("oTrackerUrl", "{base}/omspritualshop/track.html?order=" + id).put("oProducts", lines));
            return new JSONObject().put("status", "S").put("oId", id)
                    .put("omsUrl", server.url() + "/omspritualshop/pages/pay.html?order=" + id).toString();
        }
    }

    static String orders(StubServer server, StubRequest r) throws Exception {
        JSONArray paid = StubData.where(StubData.array("shop/orders"), "status", "paid");
        int from = r.intParam("endIndex", 0);
        JSONArray page = StubData.page(paid, from, ORDERS_PAGE);
        int end = from + page.length();
        return new JSONObject().put("oList", page).put("loadMore", end < paid.length() ? "Y" : "N")
                .put("endIndex", end).put("ossUserId", "1").toString().replace("{base}", server.url());
    }
}
