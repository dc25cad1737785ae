/*
 * Sends an in-house ad tracking request: setAdsTracking puts promoCode into the "promoData" extra
 * of an intent carrying the tracking action and hands that intent to OtcAdsService.startAdsWork.
 */
package com.dranevia.tamilcalendar.ads;

import android.content.Context;
import android.content.Intent;

import com.dranevia.tamilcalendar.OtcAdsService;

public class AdsTracking {
    public static final String ACTION_CALL_INHOUSE_ADS_TRACKING = "com.dranevia.tamilcalendar.ACTION_CALL_INHOUSE_ADS_TRACKING";
    public void setAdsTracking(String moduleCode,String promoCode, Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CALL_INHOUSE_ADS_TRACKING);
        intent.putExtra("promoData",promoCode);
        OtcAdsService.startAdsWork(context, intent);
    }
}
