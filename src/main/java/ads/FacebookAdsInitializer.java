/*
 * Starts the Audience Network SDK when it reports not yet initialized, enabling its debugger and a
 * test device in debug builds, and logs the init result through a fresh instance of this class as
 * listener.
 */
package ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BuildConfig;

public class FacebookAdsInitializer implements AudienceNetworkAds.InitListener {
    public static void initialize2(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            // DEBUG comes from the SDK's BuildConfig, per the import, not the app's.
            if (BuildConfig.DEBUG) {
                AdSettings.turnOnSDKDebugger(context);
                AdSettings.addTestDevice("00000000-0000-0000-0000-000000000000");
            }
            AudienceNetworkAds.buildInitSettings(context).withInitListener(new FacebookAdsInitializer()).initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
        Log.d("FBAudienceNetwork", initResult.getMessage());
    }
}
