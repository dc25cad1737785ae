package storage;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

/**
 * Clears what the shop's payment pages leave in the web view: the session cookies, the pages'
 * stored data and the remembered form entries.
 */
public class ShopPreferences {
    private final Context context;

    public ShopPreferences(Context context) {
        this.context = context;
    }

    public void clearSession() {
        CookieManager.getInstance().removeSessionCookies(null);
    }

    public void clearCache() {
        WebStorage.getInstance().deleteAllData();
    }

    public void clearTempData() {
        WebViewDatabase.getInstance(context).clearFormData();
    }
}
