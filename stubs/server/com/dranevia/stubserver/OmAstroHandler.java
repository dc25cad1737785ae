// Stands in for the OTC server's OmAstro endpoints (/apps/api/get_omastro_*.php): the dashboard (OmAstroDashboard), the product list (app.astro.ProductListFragment), my orders (OmAstroOrders), cancelled orders (OmAstroCancledOrders) and the contact form (app.astro.ContactFormFragment).
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST appDetails, userDetails → {status, list[{title, subTitle, productId, sectionImg, viewType
 * (HV header, FVL/FVR/FVB cards), landing (D description, L product list, PA promo), priceText,
 * isAnimate, action}], hSettings, shareText, isDown} from data/omastro/dashboard.json. A request
 * without appDetails answers status E (the app closes the screen).
 * <p>
 * get_omastro_productlist.php: POST productId (a group id; empty = every group) → {status, productGroupName,
 * list[{productId, title, desc, productImg, salesPrice, mrpPrice, currency, vType, btnText, isAnimate}]}
 * from data/omastro/products.json; a group with no products answers status E.
 * <p>
 * get_omastro_productdesc.php: POST productId → {status S, productId, title, btnText ([PRICE] placeholder),
 * formType, bprice, payType FP, canShowFP/canShowPP/canShowOrderBtn, isEnquiry, contactType, data{list
 * [head, para rows]}} from the product; an unknown product answers status E.
 * get_omastro_orders.php / get_omastro_cancelledorders.php: POST userDetails (email), startIndex → the
 * signed-in user's orders (data/omastro/orders.json / cancelled.json) from startIndex, PAGE a page:
 * {status, loadMore, endIndex, list}; no email answers status E.
 * get_omastro_pdf_ccnt.php: POST userDetails, orderId → counts a read of that order's report (readCount).
 * get_omastro_buyproduct.php: POST userDetails, productId, fType, fDetails, cancelledOrderId → a new
 * unpaid order of the user (statusType "P": nothing is paid until a test's own call pays) and
 * {status S, title, isEnquiry, omAstroUrl} the order's payment page with the app's placeholders
 * [EMAIL] [SKEY]; an unknown product or no email answers status E.
 * get_omastro_formdetails.php: POST userDetails, editOrderId → {status S, fDetails} the birth details
 * of the user's order; get_omastro_save_orderdetails.php: POST userDetails, editOrderId, fType, fDetails →
 * stores them on that order. An order of another user, or none, answers status E.
 * remove_omastro_order.php: POST userDetails, cancelledOrderId → removes that cancelled order of the user.
 * get_omastro_contactus.php: POST cDetails {name, phone, email, areaCode, questions} → stored in
 * data/omastro/enquiries.json (in memory); empty questions answer status E.
 */
public final class OmAstroHandler {
    private OmAstroHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_omastro_dashboard.php", r -> dashboard(server, r));
        server.route("/apps/api/get_omastro_productlist.php", OmAstroHandler::productList);
        server.route("/apps/api/get_omastro_productdesc.php", OmAstroHandler::productDescription);
        server.route("/apps/api/get_omastro_orders.php", r -> userOrders(server, r, "omastro/orders"));
        server.route("/apps/api/get_omastro_cancelledorders.php", r -> userOrders(server, r, "omastro/cancelled"));
        server.route("/apps/api/remove_omastro_order.php", OmAstroHandler::removeCancelled);
        server.route("/apps/api/get_omastro_pdf_ccnt.php", OmAstroHandler::reportRead);
        server.route("/apps/api/get_omastro_formdetails.php", OmAstroHandler::formDetails);
        server.route("/apps/api/get_omastro_buyproduct.php", r -> buy(server, r));
        server.route("/apps/api/get_omastro_save_orderdetails.php", OmAstroHandler::saveOrderDetails);
        server.route("/apps/api/get_omastro_contactus.php", OmAstroHandler::contact);
    }

    static final int PAGE = 10;

    static String productList(StubRequest r) throws Exception {
        String group = r.param("productId").trim();
        JSONArray products = StubData.where(StubData.array("omastro/products"), "groupId", group);
        if (products.length() == 0) return new JSONObject().put("status", "E").toString();
        String name = group.isEmpty() ? "ஓம் ஆஸ்ட்ரோ சேவைகள்" : products.getJSONObject(0).optString("groupName");
        return new JSONObject().put("status", "S").put("productGroupName", name).put("list", products).toString();
    }

    static String productDescription(StubRequest r) throws Exception {
        JSONArray products = StubData.where(StubData.array("omastro/products"), "productId", r.param("productId").trim());
        if (r.param("productId").trim().isEmpty() || products.length() == 0) return new JSONObject().put("status", "E").toString();
        JSONObject p = products.getJSONObject(0);
        JSONArray rows = new JSONArray()
                .put(new JSONObject().put("type", "head").put("title", p.optString("title")).put("subTitle", p.optString("desc"))
                        .put("titleAlign", "C").put("subTitleAlign", "C"))
                .put(new JSONObject().put("type", "para").put("desc", p.optString("desc")).put("cType", "").put("align", "L")
                        .put("style", "N").put("isFooter", "N").put("footer", ""));
        return new JSONObject().put("status", "S").put("productId", p.optString("productId")).put("title", p.optString("title"))
                .put("btnText", p.optString("btnText") + " ₹[PRICE]").put("formType", p.optString("formType"))
                .put("bprice", p.optString("salesPrice")).put("pbprice", "N").put("chkmoVal", "N").put("vchkBox", "N")
                .put("payType", "FP").put("canShowFP", "Y").put("canShowPP", "N").put("canShowOrderBtn", "Y")
                .put("isEnquiry", "N").put("contactType", "C").put("data", new JSONObject().put("list", rows)).toString();
    }

    static String userOrders(StubServer server, StubRequest r, String file) throws Exception {
        String email = r.jsonParam("userDetails").optString("email").trim();
        if (email.isEmpty()) return new JSONObject().put("status", "E").put("loadMore", "N").put("endIndex", 0).toString();
        JSONArray mine = StubData.where(StubData.array(file), "email", email);
        int start = r.intParam("startIndex", 0);
        JSONArray page = StubData.page(mine, start, PAGE);
        int end = start + page.length();
        return new JSONObject().put("status", "S").put("loadMore", end < mine.length() ? "Y" : "N").put("endIndex", end)
                .put("list", page).toString().replace("{base}", server.url());
    }

    static String removeCancelled(StubRequest r) throws Exception {
        String email = r.jsonParam("userDetails").optString("email").trim();
        String id = r.param("cancelledOrderId").trim();
        JSONArray all = StubData.array("omastro/cancelled");
        synchronized (all) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (!email.isEmpty() && o.optString("email").equalsIgnoreCase(email) && o.optString("orderId").equals(id)) {
                    all.remove(i);
                    return new JSONObject().put("status", "S").toString();
                }
            }
        }
        return new JSONObject().put("status", "E").toString();
    }

    static String reportRead(StubRequest r) throws Exception {
        String email = r.jsonParam("userDetails").optString("email").trim();
        JSONArray all = StubData.array("omastro/orders");
        synchronized (all) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (o.optString("email").equalsIgnoreCase(email) && o.optString("orderId").equals(r.param("orderId").trim())) {
                    o.put("readCount", o.optInt("readCount") + 1);
                    return new JSONObject().put("status", "S").toString();
                }
            }
        }
        return new JSONObject().put("status", "E").toString();
    }

    static String buy(StubServer server, StubRequest r) throws Exception {
        String email = r.jsonParam("userDetails").optString("email").trim();
        JSONArray products = StubData.where(StubData.array("omastro/products"), "productId", r.param("productId").trim());
        if (email.isEmpty() || r.param("productId").trim().isEmpty() || products.length() == 0)
            return new JSONObject().put("status", "E").toString();
        JSONObject product = products.getJSONObject(0);
        JSONArray orders = StubData.array("omastro/orders");
        synchronized (orders) {
            int id = StubData.nextId(orders, "orderId");
            orders.put(new JSONObject().put("email", email).put("orderId", String.valueOf(id)).put("orderIdStr", "OA" + id)
                    .put("productId", product.optString("productId")).put("productName", product.optString("title")).put("statusType", "P")
                    .put("purchasedDate", "").put("btnName", "").put("downloadUrl", "").put("productImg", product.optString("productImg"))
                    .put("price", product.optString("salesPrice")).put("purchasedName", r.jsonParam("fDetails").optString("name"))
                    .put("deliveryDate", "").put("fType", r.param("fType")).put("canEdit", "Y").put("bAmt", "0")
                    .put("pAmt", product.optString("salesPrice")).put("vType", "L").put("eDate", "").put("isExpired", "N")
                    .put("fDetails", r.jsonParam("fDetails")).put("cancelledOrderId", r.param("cancelledOrderId")));
            return new JSONObject().put("status", "S").put("title", product.optString("title")).put("isEnquiry", "N")
                    .put("omAstroUrl", server.url() + "/omastro/pages/checkout.html?order=" + id + "&email=[EMAIL]&skey=[SKEY]").toString();
        }
    }

    static JSONObject userOrder(StubRequest r) throws Exception {
        String email = r.jsonParam("userDetails").optString("email").trim();
        JSONArray all = StubData.array("omastro/orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (!email.isEmpty() && o.optString("email").equalsIgnoreCase(email) && o.optString("orderId").equals(r.param("editOrderId").trim()))
                return o;
        }
        return null;
    }

    static String formDetails(StubRequest r) throws Exception {
        synchronized (StubData.array("omastro/orders")) {
            JSONObject order = userOrder(r);
            if (order == null) return new JSONObject().put("status", "E").toString();
            JSONObject details = order.optJSONObject("fDetails");
            return new JSONObject().put("status", "S").put("fDetails", details == null ? new JSONObject() : details).toString();
        }
    }

    static String saveOrderDetails(StubRequest r) throws Exception {
        synchronized (StubData.array("omastro/orders")) {
            JSONObject order = userOrder(r);
            JSONObject details = r.jsonParam("fDetails");
            if (order == null || details.length() == 0 || !order.optString("canEdit").equals("Y"))
                return new JSONObject().put("status", "E").toString();
            order.put("fDetails", details);
            return new JSONObject().put("status", "S").toString();
        }
    }

    static String contact(StubRequest r) throws Exception {
        JSONObject details = r.jsonParam("cDetails");
        if (details.optString("questions").trim().isEmpty()) return new JSONObject().put("status", "E").toString();
        JSONArray all = StubData.array("omastro/enquiries");
        synchronized (all) {
            int id = StubData.nextId(all, "id");
            all.put(new JSONObject(details.toString()).put("id", id));
            return new JSONObject().put("status", "S").put("id", id).toString();
        }
    }

    static String dashboard(StubServer server, StubRequest r) throws Exception {
        if (r.param("appDetails") == null || r.param("appDetails").isEmpty()) {
            return new JSONObject().put("status", "E").toString();
        }
        JSONObject answer = StubData.copy("omastro/dashboard");
        answer.put("status", "S");
        return answer.toString().replace("{base}", server.url());
    }
}
