/*
 * Asks Play's review manager for a ReviewInfo as soon as the helper is built, and keeps the result
 * for a later requestReview call. The context passed in must be an Activity, because the
 * constructor casts it to one. requestReview does nothing until the asynchronous request has
 * succeeded. Once the request succeeds, it launches the review flow and records inapp_review_shown
 * in the default preferences.
 */
package com.dranevia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class InAppReviewHelper {

    private Activity activity;
    SharedPreferences preferences;
    ReviewManager reviewManager;
    ReviewInfo reviewInfo;

    public InAppReviewHelper(Context context) {
        this.activity =  ((Activity) context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        reviewManager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(this::onReviewInfoReady);
    }

    /**
     * A failed request leaves reviewInfo null, which makes requestReview a no-op.
     */
    private void onReviewInfoReady(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            reviewInfo = task.getResult();
        } else {
            // The request failed, so no review can be launched.
            reviewInfo = null;
        }
    }

    private static void onReviewFinished(Void v) {

    }

    private static void onLaunchComplete(Task<Void> task) {

    }

    public void requestReview() {
        // reviewInfo is null until the constructor's request completes successfully, so an early
        // call does nothing.
        if(reviewInfo != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
            // The flag is written when the flow is launched, not when the user finishes it.
            preferences.edit().putBoolean("inapp_review_shown", true).apply();
            flow.addOnCompleteListener(InAppReviewHelper::onLaunchComplete);
            flow.addOnSuccessListener(InAppReviewHelper::onReviewFinished);
        }
    }
}
