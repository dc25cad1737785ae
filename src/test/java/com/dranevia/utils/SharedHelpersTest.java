package com.dranevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.dranevia.stubserver.SharedApiHandler;
import com.dranevia.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import api2.ApiCallback;
import api2.ApiClient;

/** The shared request API, request context and the text/image helpers. */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static ApiCallback into(AtomicReference<String> body, AtomicBoolean failed) {
        return new ApiCallback() {
            @Override
            public void ApiSuccess(String response) {
                body.set(response);
            }

            @Override
            public void ApiError() {
                failed.set(true);
            }
        };
    }

    /** ApiClient.requestTempleSearch posts the words and the request context to OTC. */
    @Test
    public void templeSearchGoesThroughApiClientToTheServer() throws Exception {
        SharedApiHandler.register(Backend.start());
        HashMap<String, String> params = new HashMap<>();
        params.put("search", "madurai");
        params.put("startIndex", "0");
        AtomicReference<String> body = new AtomicReference<>();
        AtomicBoolean failed = new AtomicBoolean();

        new ApiClient(app).requestTempleSearch(params, into(body, failed));

        assertTrue(Backend.await(() -> body.get() != null || failed.get(), 10000));
        JSONObject data = new JSONObject(body.get()).getJSONObject("data");
        JSONArray list = data.getJSONArray("list");
        assertEquals(1, list.length());
        assertEquals("Arulmigu Meenakshi Amman Temple", list.getJSONObject(0).getString("templeName"));
        assertEquals(1, data.getInt("endIndex"));
        // the requester added the app and user context to the caller's parameters
        assertTrue(params.containsKey("appDetails") && params.containsKey("userDetails"));
    }

    /** Error path: an unreachable server ends in ApiError, not ApiSuccess. */
    @Test
    public void unreachableServerEndsInApiError() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("URL_OTC", "http://127.0.0.1:1").commit();
        AtomicReference<String> body = new AtomicReference<>();
        AtomicBoolean failed = new AtomicBoolean();

        new ApiClient(app).requestTempleSearch(new HashMap<>(), into(body, failed));

        assertTrue(Backend.await(failed::get, 10000));
        assertNull(body.get());
    }

    /** A key set in the default preferences wins; an unset one keeps the code's own default. */
    @Test
    public void urlProviderReadsTheSettingsElseItsDefaults() {
        UrlProvider urls = new UrlProvider(app);
        assertEquals("https://prime.app-portal.example", urls.resolveUrl("URL_PRIME"));
        assertEquals("https://www.app-portal.example", urls.resolveUrl("unknown"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("URL_PRIME", "http://127.0.0.1:9").commit();
        assertEquals("http://127.0.0.1:9", urls.resolveUrl("url_prime"));
    }

    /** The app context sent with requests follows the language setting. */
    @Test
    public void appInfoCarriesTheLanguageSetting() throws Exception {
        assertEquals("tm", new JSONObject(new UserInfoProvider(app).getAppInfoJson()).getString("lang"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ENGLISH_VIEW", true).commit();
        assertEquals("en", new JSONObject(new UserInfoProvider(app).getAppInfoJson()).getString("lang"));
    }

    /** An empty required field is refused and marked with the message; a filled one passes. */
    @Test
    public void inputValidatorRefusesAnEmptyField() {
        EditText field = new EditText(app);
        assertFalse(InputValidator.validateRequiredView("", field, "Enter your place of birth"));
        assertEquals("Enter your place of birth", String.valueOf(field.getError()));
        assertTrue(InputValidator.validateRequiredView("Chennai", field, "Enter your place of birth"));
        assertFalse(InputValidator.validateEmailEditText("name@", field));
    }

    /** Unicode Tamil is turned into the Bamini font's encoding for the Bamini.ttf views. */
    @Test
    public void tamilTextIsEncodedForTheBaminiFont() {
        assertEquals("jkpo;", TextConverter.convert("தமிழ்"));
        assertEquals("nfhQ;rk;", TextConverter.convert("கொஞ்சம்"));
        assertEquals("G+I", TextConverter.convert("பூஐ"));
        assertEquals("=uq;fk;> 2026", TextConverter.convert("ஸ்ரீரங்கம், 2026"));
        assertNotNull(com.dranevia.tamilcalendar.TypefaceCache.getTypeface("fonts/Bamini.ttf", app));
    }

    /** Glide hands out the project's request manager, so GlideHolder's chains run. */
    @Test
    public void glideHolderGivesTheProjectRequestManager() {
        assertTrue(GlideHolder.getRequestManagerForContext(app) instanceof CustomRequestManager);
    }
}
