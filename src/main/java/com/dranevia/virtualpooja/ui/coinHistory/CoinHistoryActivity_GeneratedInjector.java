/*
 * Declares the injection method for CoinHistoryActivity; the activity component includes this
 * interface, and Hilt_CoinHistoryActivity casts that component to it to inject fields.
 */
package com.dranevia.virtualpooja.ui.coinHistory;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CoinHistoryActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CoinHistoryActivity_GeneratedInjector {
  void injectCoinHistoryActivity(CoinHistoryActivity coinHistoryActivity);
}
