// Stands in for the OTC server's phone verification (/apps/api/otc_phone_acknowledge.php, otc_phone_check.php, otc_verify_otp.php, otc_phone_verification.php) that utils/PhoneLoginActivity calls for Indian (+91) numbers.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * The account is the posted userDetails' userId (or email, or appDetails' deviceId when signed out).
 * data/phone/phones.json holds verified {account, cCode, phone} and pending {account, cCode, phone,
 * otp, sent} codes, in memory. acknowledge → {status S, hasPhone Y, phone, msg} when the account has
 * a verified number, else {status S, hasPhone N}. check (phone, cCode) → hasPhone N for a new number,
 * hasPhone Y isValid Y when the account verified it, hasPhone Y isValid N (msg) when another account
 * did. verify_otp (phone, cCode, otp): an empty otp sends a new 4-digit code (otpStatus OTP_SEND, or
 * LIMIT_EXCEED after 5 sends); a code answers SUCCESS when it is the last one sent (the number becomes
 * the account's), else INVALID_OTP. phone_verification records the number for the account → {status S}.
 */
public final class PhoneHandler {
    static final int DAILY_SENDS = 5;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PhoneHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/otc_phone_acknowledge.php", PhoneHandler::acknowledge);
        server.route("/apps/api/otc_phone_check.php", PhoneHandler::check);
        server.route("/apps/api/otc_verify_otp.php", PhoneHandler::verifyOtp);
        server.route("/apps/api/otc_phone_verification.php", PhoneHandler::record);
    }

    static String account(StubRequest r) {
        JSONObject user = r.jsonParam("userDetails");
        if (!user.optString("userId").isEmpty()) return user.optString("userId");
        if (!user.optString("email").isEmpty()) return user.optString("email");
        return r.jsonParam("appDetails").optString("deviceId");
    }

    static JSONObject find(JSONArray rows, String field, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(field).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    static synchronized String acknowledge(StubRequest r) throws Exception {
        JSONObject mine = find(StubData.object("phone/phones").getJSONArray("verified"), "account", account(r));
        if (mine == null) return new JSONObject().put("status", "S").put("hasPhone", "N").toString();
        return new JSONObject().put("status", "S").put("hasPhone", "Y").put("phone", mine.getString("phone"))
                .put("msg", "Your number +" + mine.getString("cCode") + " " + mine.getString("phone") + " is verified").toString();
    }

    static synchronized String check(StubRequest r) throws Exception {
        JSONObject owner = find(StubData.object("phone/phones").getJSONArray("verified"), "phone", r.param("phone"));
        if (owner == null || !owner.getString("cCode").equals(r.param("cCode"))) {
            return new JSONObject().put("status", "S").put("hasPhone", "N").toString();
        }
        boolean mine = owner.getString("account").equals(account(r));
        return new JSONObject().put("status", "S").put("hasPhone", "Y").put("isValid", mine ? "Y" : "N")
                .put("phone", r.param("phone")).put("msg", mine ? "" : "This number is linked to another account").toString();
    }

    static synchronized String verifyOtp(StubRequest r) throws Exception {
        JSONObject phones = StubData.object("phone/phones");
        JSONArray pending = phones.getJSONArray("pending");
        String phone = r.param("phone"), otp = r.param("otp");
        JSONObject entry = find(pending, "phone", phone);
        if (otp.isEmpty()) {
            if (entry == null) {
                entry = new JSONObject().put("phone", phone).put("sent", 0);
                pending.put(entry);
            }
            if (entry.getInt("sent") >= DAILY_SENDS) return otpStatus("LIMIT_EXCEED");
            entry.put("account", account(r)).put("cCode", r.param("cCode"))
                    .put("otp", String.format("%04d", RANDOM.nextInt(10000))).put("sent", entry.getInt("sent") + 1);
            return otpStatus("OTP_SEND");
        }
        if (entry == null || !otp.equals(entry.optString("otp")) || !account(r).equals(entry.optString("account"))) {
            return otpStatus("INVALID_OTP");
        }
        entry.remove("otp");
        phones.getJSONArray("verified").put(new JSONObject().put("account", account(r)).put("cCode", entry.getString("cCode")).put("phone", phone));
        return otpStatus("SUCCESS");
    }

    static synchronized String record(StubRequest r) throws Exception {
        JSONArray verified = StubData.object("phone/phones").getJSONArray("verified");
        if (find(verified, "phone", r.param("phone")) == null) {
            verified.put(new JSONObject().put("account", account(r)).put("cCode", r.param("cCode")).put("phone", r.param("phone")));
        }
        return new JSONObject().put("status", "S").toString();
    }

    private static String otpStatus(String status) throws Exception {
        return new JSONObject().put("status", "S").put("otpStatus", status).toString();
    }
}
