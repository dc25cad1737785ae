// Stands in for the Om Matrimony server's endpoints (/ommatrimony/apps/api/*.php) that com.dranevia.matrimony calls: registration check, registration, phone verification, the registration form and profile edits, form lists, the dashboard, the profile lists, report (OmmReportActivity) and purchase (OmmPayment); and its FAQ page.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The profiles the stand-in holds are data/omm/profiles.json (registeredPId, name, ...).
 * <p>
 * omm_report_profile.php: POST reportedPId, abuseType, abuseComments, registeredPId, appDetails,
 * userDetails → stores the report (data/omm/reports.json, in memory; the latest is last) and answers
 * {status:"S", id}; a missing abuse type or a reported id that is no held profile answers
 * {status:"E", message} and stores nothing.
 * <p>
 * omm_purchase_profile.php: POST registeredPId, profileList {"list":[registeredPId...]}, appDetails,
 * userDetails → opens an unpaid order for the listed profiles (data/omm/orders.json, in memory;
 * status "pending": nothing is paid until a test's own call pays) and answers {status:"S", orderId,
 * ommUrl}, ommUrl the order's payment page with the app's placeholders [DID] [PID] [V] [DT] [SKEY];
 * an empty list, an unknown buyer or a listed id that is no held profile answers {status:"E"}.
 * <p>
 * The user is the profile whose registeredPId is posted, else the one whose email is the posted
 * userDetails' email.
 * omm_check_registration.php → {status S, isRegisteredUser, isPhoneNoVerified, isFormFullySubmitted,
 * ismfUser, registeredPId, gender, email, phone (support promos)}.
 * omm_registration.php: regData {name, gender, dob} → a new profile (age from dob, phone not verified,
 * form not submitted), {status S, gender, registeredPId}; a missing name or gender answers status E.
 * omm_phone_verification.php: phone, cCode → the user's phone is verified.
 * omm_reg_form_cachedetails.php → {status S, formData: what the registration form saved}.
 * omm_reg_form_details.php: formData (a registration step {FIELD:{name,id}}; a step with FVALUE ends
 * the form) or editedData (a profile section {sectionDetails:{..}}) → stored on the user's profile.
 * omm_get_form_listData.php: fType, subFilter → {status S, listData[{name, id}]} from data/omm/formlists.json.
 * omm_getDashboard_details.php → {status S, profileDetails, inboxCnt, gender, infoUrl, pService,
 * canShowPremium, pStatus}: profileDetails' age, height, education, salary, profession, religion, caste
 * and location as the profile sections give them (see section), percentage 20 + 20 a form step saved.
 * omm_getprofileList_matching.php (opposite gender), _shortlist_viewed.php (sortType shortlisted /
 * recently_viewed: the user's lists), _purchased.php (profiles of paid orders), _search.php
 * (searchData criteria)
 * omm_personal_profile_details.php → {status S, imgOp, displayImg, displayFullImg, basicDetails,
 * contactDetails, locationDetails, religiousDetails, aboutDetails, professionDetails, familyDetails}: a
 * section the user edited as stored, else as the registration form picked it, else from the profile
 * ("" where unknown); each picked field with its id as "&lt;field&gt;Id" (see section).
 * omm_delete_profile.php → the user's profile is removed.
 * omm_getprofilebyid.php: requestedPId → that profile's sections as above (contacts as
 * {header:{action:{data:{value}}}}, the value only when the user bought them) with isPurchased,
 * profilePrice, isShortlisted, imgReqStatus, pGallery (the profile's photos [{pImg}]).
 * GET /ommatrimony/pages/omm_faq.html → the FAQ page (data/files/omm_faq.html).
 * omm_profile_viewed.php: viewedPId / omm_shortlist.php: shortlistedPId, shortlisted Y|N → the
 * user's recently_viewed / shortlisted lists; answers {status S, isShortlisted}.
 * omm_inbox.php: startIndex → {status S, listData (the user's inboxItems), loadMore, endIndex}.
 * omm_img_requestop.php: requestedPId, imgAction → RA/RD answer that profile's photo request in the
 * user's inbox; any other action (a photo request) puts a request into the requested profile's inbox.: startIndex → {status S, listData, loadMore, endIndex, viewedTS, lastQueryId}.
 */
public final class OmmHandler {
    private OmmHandler() {
    }

    static void register(StubServer server) {
        server.route("/ommatrimony/apps/api/omm_report_profile.php", OmmHandler::report);
        server.route("/ommatrimony/apps/api/omm_purchase_profile.php", r -> purchase(server, r));
        server.route("/ommatrimony/apps/api/omm_check_registration.php", OmmHandler::checkRegistration);
        server.route("/ommatrimony/apps/api/omm_registration.php", OmmHandler::register);
        server.route("/ommatrimony/apps/api/omm_phone_verification.php", OmmHandler::verifyPhone);
        server.route("/ommatrimony/apps/api/omm_reg_form_cachedetails.php", OmmHandler::formCache);
        server.route("/ommatrimony/apps/api/omm_reg_form_details.php", OmmHandler::saveForm);
        server.route("/ommatrimony/apps/api/omm_get_form_listData.php", OmmHandler::formList);
        server.route("/ommatrimony/apps/api/omm_getDashboard_details.php", r -> dashboard(server, r));
        server.route("/ommatrimony/apps/api/omm_inbox.php", OmmHandler::inbox);
        server.route("/ommatrimony/apps/api/omm_personal_profile_details.php", OmmHandler::ownProfile);
        server.route("/ommatrimony/apps/api/omm_delete_profile.php", OmmHandler::deleteProfile);
        server.route("/ommatrimony/apps/api/omm_getprofilebyid.php", OmmHandler::profileById);
        server.route("/ommatrimony/apps/api/omm_profile_viewed.php", r -> mark(r, "viewedPId", "recently_viewed", "Y"));
        server.route("/ommatrimony/apps/api/omm_shortlist.php", r -> mark(r, "shortlistedPId", "shortlisted", r.param("shortlisted")));
        server.route("/ommatrimony/apps/api/omm_img_requestop.php", OmmHandler::photoRequest);
        server.route("/ommatrimony/pages/omm_faq.html", r -> {
            r.contentType = "text/html; charset=utf-8";
            return new String(java.nio.file.Files.readAllBytes(new java.io.File(StubData.dir(), "files/omm_faq.html").toPath()),
                    java.nio.charset.StandardCharsets.UTF_8);
        });
        for (String list : new String[]{"matching", "shortlist_viewed", "purchased", "search"}) {
            server.route("/ommatrimony/apps/api/omm_getprofileList_" + list + ".php", r -> profileList(r, list));
        }
    }

    static final int PAGE = 10;

    /** The requesting user's profile, or null. */
    static JSONObject user(StubRequest r) {
        JSONObject byId = profile(r.param("registeredPId"));
        if (byId != null || !r.param("registeredPId").trim().isEmpty()) return byId;
        String email = r.jsonParam("userDetails").optString("email").trim();
        if (email.isEmpty()) return null;
        JSONArray all = StubData.array("omm/profiles");
        synchronized (all) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.optJSONObject(i);
                if (p != null && p.optString("email").equalsIgnoreCase(email)) return p;
            }
        }
        return null;
    }

    static JSONObject support(String type, String value) throws Exception {
        return new JSONObject().put("header", new JSONObject().put("action", new JSONObject()
                .put("actionType", type).put("data", new JSONObject().put("value", value))));
    }

    static String checkRegistration(StubRequest r) throws Exception {
        JSONObject me = user(r);
        return new JSONObject().put("status", "S")
                .put("isRegisteredUser", me == null ? "N" : "Y")
                .put("isPhoneNoVerified", me == null ? "N" : me.optString("phoneVerified", "N"))
                .put("isFormFullySubmitted", me == null ? "N" : me.optString("formComplete", "N"))
                .put("ismfUser", me == null ? "N" : me.optString("blocked", "N"))
                .put("registeredPId", me == null ? "" : me.optString("registeredPId"))
                .put("gender", me == null ? "" : me.optString("gender"))
                .put("email", support("E", "support@ommatrimony.example"))
                .put("phone", support("C", "+914400000000")).toString();
    }

    static String register(StubRequest r) throws Exception {
        JSONObject regData = r.jsonParam("regData");
        String name = regData.optString("name").trim(), gender = regData.optString("gender").trim();
        if (name.isEmpty() || gender.isEmpty()) return new JSONObject().put("status", "E").toString();
        JSONArray all = StubData.array("omm/profiles");
        synchronized (all) {
            JSONObject me = user(r);
            if (me == null) {
                me = new JSONObject().put("registeredPId", "OM" + (1000 + all.length() + 1))
                        .put("email", r.jsonParam("userDetails").optString("email")).put("isMarried", "N")
                        .put("phoneVerified", "N").put("formComplete", "N").put("inbox", 0);
                all.put(me);
            }
            me.put("name", name).put("gender", gender).put("dob", regData.optString("dob")).put("age", age(regData.optString("dob")));
            return new JSONObject().put("status", "S").put("gender", gender).put("registeredPId", me.getString("registeredPId")).toString();
        }
    }

    /** The age in years today of a birth date dd-mm-yyyy, or "" for another form. */
    static String age(String dob) {
        try {
            return String.valueOf(java.time.Period.between(java.time.LocalDate.parse(dob.trim(),
                    java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy")), java.time.LocalDate.now()).getYears());
        } catch (java.time.DateTimeException e) {
            return "";
        }
    }

    static String verifyPhone(StubRequest r) throws Exception {
        JSONObject me = user(r);
        if (me == null || r.param("phone").trim().isEmpty()) return new JSONObject().put("status", "E").toString();
        synchronized (StubData.array("omm/profiles")) {
            me.put("phoneVerified", "Y").put("phone", r.param("cCode") + r.param("phone").trim());
        }
        return new JSONObject().put("status", "S").toString();
    }

    static String formCache(StubRequest r) throws Exception {
        JSONObject me = user(r);
        if (me == null) return new JSONObject().put("status", "E").toString();
        JSONObject form = me.optJSONObject("formData");
        return new JSONObject().put("status", "S").put("formData", form == null ? new JSONObject() : form).toString();
    }

    static String saveForm(StubRequest r) throws Exception {
        JSONObject me = user(r);
        JSONObject data = r.jsonParam(r.params.containsKey("editedData") ? "editedData" : "formData");
        if (me == null || data.length() == 0) return new JSONObject().put("status", "E").toString();
        synchronized (StubData.array("omm/profiles")) {
            if (r.params.containsKey("editedData")) {
                for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String section = it.next();
                    me.put(section, data.get(section));
                }
            } else {
                JSONObject form = me.optJSONObject("formData");
                if (form == null) me.put("formData", form = new JSONObject());
                for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String field = it.next();
                    form.put(field, data.get(field));
                }
                if (data.has("FVALUE")) me.put("formComplete", "Y");
            }
        }
        return new JSONObject().put("status", "S").toString();
    }

    static String formList(StubRequest r) throws Exception {
        JSONArray list = StubData.object("omm/formlists").optJSONArray(r.param("fType").trim());
        if (list == null) return new JSONObject().put("status", "E").toString();
        String parent = r.param("subFilter").trim();
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (parent.isEmpty() || !item.has("parent") || item.optString("parent").equals(parent))
                out.put(new JSONObject().put("name", item.optString("name")).put("id", item.optString("id")));
        }
        return new JSONObject().put("status", "S").put("listData", out).toString();
    }

    /** The section fields that the edit forms read with an id ("heightId" ...): field → its form list's code. */
    static final String[][] PICKED = {{"height", "HEIGHT"}, {"weight", "WEIGHT"}, {"mstatus", "MSTATUS"},
            {"children", "CHILDREN"}, {"physicalStatus", "PHYSICAL_STATUS"}, {"mlanguage", "MLANGUAGE"},
            {"eatingHabit", "EATINGTYPE"}, {"complexion", "COMPLEXION"}, {"bodyType", "BODYTYPE"},
            {"country", "COUNTRY"}, {"state", "STATE"}, {"city", "CITY"}, {"religion", "RELIGION"}, {"caste", "CASTE"},
            {"subCaste", "SUBCASTE"}, {"gothra", "GOTHRAM"}, {"star", "STAR"}, {"rasi", "RASI"},
            {"education", "EDUCATION"}, {"employedIn", "EMPLOYEDIN"}, {"occupation", "OCCUPATION"},
            {"annualIncome", "INCOME"}, {"fvalues", "FVALUE"}, {"fstatus", "FSTATUS"}, {"ffatherjob", "FOCCUPATION"},
            {"fmotherjob", "MOCCUPATION"}, {"fbrothers", "NO_OF_BRO"}, {"fbrothermarriage", "NO_OF_BRO_MARRIED"},
            {"fsisters", "NO_OF_SIS"}, {"fsistermarriage", "NO_OF_SIS_MARRIED"}};

    /**
     * A section's fields: as the user's edit stored them, else as the registration form picked them
     * ({name, id}), else from the profile ("" where unknown); a picked field also gets its id as
     * "&lt;field&gt;Id" (for a name only, the id of that name in data/omm/formlists.json, or "").
     */
    static JSONObject section(JSONObject me, String name, String... keys) throws Exception {
        JSONObject stored = me.optJSONObject(name);
        JSONObject form = me.optJSONObject("formData");
        JSONObject out = new JSONObject();
        for (String k : keys) {
            String own = k.equals("mstatus") ? "" : me.optString(k.equals("city") ? "location" : k.equals("annualIncome") ? "salary" : k.equals("occupation") ? "profession" : k);
            String list = null;
            for (String[] f : PICKED) if (f[0].equals(k)) list = f[1];
            JSONObject picked = list == null || form == null ? null : form.optJSONObject(list);
            out.put(k, stored != null && stored.has(k) ? stored.optString(k) : picked != null ? picked.optString("name") : own);
            if (list != null) out.put(k + "Id", stored != null && stored.has(k + "Id") ? stored.optString(k + "Id")
                    : picked != null ? picked.optString("id") : listId(list, out.getString(k)));
        }
        return out;
    }

    /** The id of the item called name in a list of data/omm/formlists.json, or "". */
    static String listId(String list, String name) {
        JSONArray items = StubData.object("omm/formlists").optJSONArray(list);
        for (int i = 0; items != null && i < items.length(); i++) {
            if (!name.isEmpty() && items.optJSONObject(i).optString("name").equalsIgnoreCase(name)) return items.optJSONObject(i).optString("id");
        }
        return "";
    }

    static String ownProfile(StubRequest r) throws Exception {
        JSONObject me = user(r);
        if (me == null) return new JSONObject().put("status", "E").toString();
        synchronized (StubData.array("omm/profiles")) {
            return details(me, new JSONObject().put("imgOp", ""));
        }
    }

    static String details(JSONObject p, JSONObject answer) throws Exception {
        return answer.put("status", "S").put("displayImg", p.optString("tImg")).put("displayFullImg", p.optString("tImg"))
                .put("basicDetails", section(p, "basicDetails", "registeredPId", "name", "age", "height", "weight", "mstatus", "children",
                        "physicalStatus", "mlanguage", "dob", "gender", "eatingHabit", "complexion", "bodyType"))
                .put("contactDetails", answer.has("isPurchased") ? contacts(p, answer.getString("isPurchased").equals("Y"))
                        : section(p, "contactDetails", "mobileNo", "email", "alternatemobileNo"))
                .put("locationDetails", section(p, "locationDetails", "country", "state", "city"))
                .put("religiousDetails", section(p, "religiousDetails", "religion", "caste", "subCaste", "gothra", "star", "rasi"))
                .put("aboutDetails", section(p, "aboutDetails", "aboutProfile"))
                .put("professionDetails", section(p, "professionDetails", "education", "employedIn", "occupation", "annualIncome"))
                .put("familyDetails", section(p, "familyDetails", "fvalues", "ffamilytype", "fstatus", "ffatherjob", "fmotherjob",
                        "fbrothers", "fbrothermarriage", "fsisters", "fsistermarriage")).toString();
    }

    /** Another profile's contacts, each as {header:{action:{actionType, data:{value}}}}: the value only when bought. */
    static JSONObject contacts(JSONObject p, boolean bought) throws Exception {
        JSONObject own = section(p, "contactDetails", "mobileNo", "email", "alternatemobileNo");
        return new JSONObject().put("mobileNo", support("C", bought ? own.getString("mobileNo") : ""))
                .put("email", support("E", bought ? own.getString("email") : ""))
                .put("alternatemobileNo", support("C", bought ? own.getString("alternatemobileNo") : ""));
    }

    static String profileById(StubRequest r) throws Exception {
        JSONObject me = user(r);
        JSONObject p = profile(r.param("requestedPId"));
        if (me == null || p == null) return new JSONObject().put("status", "E").toString();
        String id = p.optString("registeredPId");
        synchronized (StubData.array("omm/profiles")) {
            JSONArray shortlisted = me.optJSONArray("shortlisted");
            boolean isShortlisted = shortlisted != null && shortlisted.toString().contains("\"" + id + "\"");
            return details(p, new JSONObject().put("isPurchased", purchasedBy(me.optString("registeredPId"), id) ? "Y" : "N")
                    .put("profilePrice", "99").put("isShortlisted", isShortlisted ? "Y" : "N").put("imgReqStatus", "RP")
                    .put("pGallery", new JSONArray(p.optJSONArray("pGallery") == null ? "[]"
                            : p.getJSONArray("pGallery").toString().replace("{base}", StubServer.start().url()))));
        }
    }

    /** Adds (value Y) or removes the posted profile in one of the user's lists. */
    static String mark(StubRequest r, String param, String list, String value) throws Exception {
        JSONObject me = user(r);
        JSONObject p = profile(r.param(param));
        if (me == null || p == null) return new JSONObject().put("status", "E").toString();
        String id = p.optString("registeredPId");
        synchronized (StubData.array("omm/profiles")) {
            JSONArray old = me.optJSONArray(list);
            JSONArray now = new JSONArray();
            for (int i = 0; old != null && i < old.length(); i++) if (!old.optString(i).equals(id)) now.put(old.optString(i));
            if (value.equalsIgnoreCase("Y")) now.put(id);
            me.put(list, now);
        }
        return new JSONObject().put("status", "S").put("isShortlisted", value.equalsIgnoreCase("Y") ? "Y" : "N").toString();
    }

    static String deleteProfile(StubRequest r) throws Exception {
        JSONObject me = user(r);
        if (me == null) return new JSONObject().put("status", "E").toString();
        JSONArray all = StubData.array("omm/profiles");
        synchronized (all) {
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i) == me) {
                    all.remove(i);
                    break;
                }
            }
        }
        return new JSONObject().put("status", "S").toString();
    }

    static String inbox(StubRequest r) throws Exception {
        JSONObject me = user(r);
        if (me == null) return new JSONObject().put("status", "E").toString();
        JSONArray items = me.optJSONArray("inboxItems");
        if (items == null) items = new JSONArray();
        int start = r.intParam("startIndex", 0);
        JSONArray page = StubData.page(items, start, PAGE);
        int end = start + page.length();
        return new JSONObject().put("status", "S").put("listData", page).put("loadMore", end < items.length() ? "Y" : "N")
                .put("endIndex", end).toString();
    }

    static String photoRequest(StubRequest r) throws Exception {
        JSONObject me = user(r);
        JSONObject other = profile(r.param("requestedPId"));
        String action = r.param("imgAction").trim();
        if (me == null || other == null || action.isEmpty()) return new JSONObject().put("status", "E").toString();
        synchronized (StubData.array("omm/profiles")) {
            if (action.equals("RA") || action.equals("RD")) {
                JSONArray items = me.optJSONArray("inboxItems");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.optString("pId").equals(other.optString("registeredPId")) && item.optString("vType").equals("VO")) {
                        item.put("lastAction", action);
                        return new JSONObject().put("status", "S").toString();
                    }
                }
                return new JSONObject().put("status", "E").toString();
            }
            JSONArray theirs = other.optJSONArray("inboxItems");
            if (theirs == null) other.put("inboxItems", theirs = new JSONArray());
            theirs.put(new JSONObject().put("pId", me.optString("registeredPId")).put("vType", "VO")
                    .put("desc", me.optString("name") + " asks to see your photos").put("tImg", "").put("tStamp", "")
                    .put("vTime", "").put("lastAction", "").put("isMsgViewed", "N"));
            return new JSONObject().put("status", "S").toString();
        }
    }

    static String dashboard(StubServer server, StubRequest r) throws Exception {
        JSONObject me = user(r);
        if (me == null) return new JSONObject().put("status", "E").toString();
        JSONObject details = new JSONObject();
        synchronized (StubData.array("omm/profiles")) {
            JSONObject basic = section(me, "basicDetails", "age", "height"), work = section(me, "professionDetails", "education", "annualIncome", "occupation"),
                    faith = section(me, "religiousDetails", "religion", "caste"), place = section(me, "locationDetails", "city");
            details.put("age", basic.getString("age")).put("height", basic.getString("height")).put("education", work.getString("education"))
                    .put("salary", work.getString("annualIncome")).put("profession", work.getString("occupation"))
                    .put("religion", faith.getString("religion")).put("caste", faith.getString("caste")).put("location", place.getString("city"));
            for (String k : new String[]{"registeredPId", "name", "tImg"}) details.put(k, me.optString(k));
            // Registering is 20 %, each of the form's four steps saved (known by its first field) 20 % more.
            JSONObject form = me.optJSONObject("formData");
            int steps = 0;
            for (String first : new String[]{"MSTATUS", "RELIGION", "EDUCATION", "FVALUE"}) if (form != null && form.has(first)) steps++;
            details.put("percentage", steps == 0 ? me.optString("percentage", "20") : String.valueOf(20 + 20 * steps));
        }
        return new JSONObject().put("status", "S").put("profileDetails", details).put("inboxCnt", String.valueOf(me.optInt("inbox")))
                .put("gender", me.optString("gender")).put("infoUrl", "").put("pService", server.url() + "/ommatrimony/pages/omm_premium.html")
                .put("canShowPremium", "Y").put("pStatus", "A").toString();
    }

    static String profileList(StubRequest r, String list) throws Exception {
        JSONObject me = user(r);
        if (me == null) return new JSONObject().put("status", "E").toString();
        JSONArray all = StubData.array("omm/profiles");
        JSONArray picked = new JSONArray();
        synchronized (all) {
            JSONArray own = me.optJSONArray(r.param("sortType").trim());
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                String id = p.optString("registeredPId");
                boolean keep;
                if (list.equals("matching")) keep = !p.optString("gender").equalsIgnoreCase(me.optString("gender"));
                else if (list.equals("search")) keep = !p.optString("gender").equalsIgnoreCase(me.optString("gender"))
                        && matches(p, r.jsonParam("searchData"));
                else if (list.equals("purchased")) keep = purchasedBy(me.optString("registeredPId"), id);
                else keep = own != null && own.toString().contains("\"" + id + "\"");
                if (keep && !id.equals(me.optString("registeredPId"))) picked.put(new JSONObject(p.toString()).put("viewType", "L"));
            }
        }
        int start = r.intParam("startIndex", 0);
        JSONArray page = StubData.page(picked, start, PAGE);
        int end = start + page.length();
        return new JSONObject().put("status", "S").put("listData", page).put("loadMore", end < picked.length() ? "Y" : "N")
                .put("endIndex", end).put("viewedTS", "").put("lastQueryId", "").toString();
    }

    /** searchData {omm_id, from_age, to_age, religion, caste, city ...}: every filled criterion must hold. */
    static boolean matches(JSONObject p, JSONObject search) {
        String id = search.optString("omm_id").trim();
        if (!id.isEmpty() && !id.equalsIgnoreCase(p.optString("registeredPId"))) return false;
        for (String[] field : new String[][]{{"religion", "religion"}, {"caste", "caste"}, {"city", "location"}}) {
            String wanted = search.optString(field[0]).trim();
            if (!wanted.isEmpty() && !wanted.equalsIgnoreCase(p.optString(field[1]))) return false;
        }
        int age = p.optInt("age");
        if (!search.optString("from_age").trim().isEmpty() && age < search.optInt("from_age")) return false;
        if (!search.optString("to_age").trim().isEmpty() && age > search.optInt("to_age")) return false;
        return true;
    }

    static boolean purchasedBy(String buyer, String id) throws Exception {
        JSONArray orders = StubData.array("omm/orders");
        synchronized (orders) {
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (o.optString("registeredPId").equals(buyer) && o.optString("status").equals("paid")
                        && o.optJSONArray("profiles").toString().contains("\"" + id + "\"")) return true;
            }
        }
        return false;
    }

    static JSONObject profile(String registeredPId) {
        JSONArray profiles = StubData.array("omm/profiles");
        synchronized (profiles) {
            for (int i = 0; i < profiles.length(); i++) {
                JSONObject p = profiles.optJSONObject(i);
                if (p != null && p.optString("registeredPId").equalsIgnoreCase(registeredPId.trim())) return p;
            }
        }
        return null;
    }

    static String report(StubRequest r) throws Exception {
        String abuseType = r.param("abuseType").trim();
        String reported = r.param("reportedPId").trim();
        if (abuseType.isEmpty()) return new JSONObject().put("status", "E").put("message", "abuseType missing").toString();
        if (profile(reported) == null) return new JSONObject().put("status", "E").put("message", "no such profile").toString();
        JSONArray all = StubData.array("omm/reports");
        synchronized (all) {
            int id = StubData.nextId(all, "id");
            all.put(new JSONObject().put("id", id).put("reportedPId", reported).put("abuseType", abuseType)
                    .put("abuseComments", r.param("abuseComments")).put("registeredPId", r.param("registeredPId")));
            return new JSONObject().put("status", "S").put("id", id).toString();
        }
    }

    static String purchase(StubServer server, StubRequest r) throws Exception {
        String buyer = r.param("registeredPId").trim();
        JSONArray list = r.jsonParam("profileList").optJSONArray("list");
        if (list == null || list.length() == 0 || profile(buyer) == null)
            return new JSONObject().put("status", "E").put("message", "no buyer or no profiles").toString();
        for (int i = 0; i < list.length(); i++) {
            if (profile(list.optString(i)) == null)
                return new JSONObject().put("status", "E").put("message", "no such profile " + list.optString(i)).toString();
        }
        JSONArray orders = StubData.array("omm/orders");
        synchronized (orders) {
            int id = StubData.nextId(orders, "orderId");
            orders.put(new JSONObject().put("orderId", id).put("registeredPId", buyer).put("profiles", list).put("status", "pending"));
            String page = server.url() + "/ommatrimony/pages/omm_payment.html?order=" + id
                    + "&did=[DID]&pid=[PID]&v=[V]&dt=[DT]&skey=[SKEY]";
            return new JSONObject().put("status", "S").put("orderId", id).put("ommUrl", page).toString();
        }
    }
}
