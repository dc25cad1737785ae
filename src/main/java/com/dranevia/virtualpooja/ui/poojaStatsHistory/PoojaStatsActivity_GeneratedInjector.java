package com.dranevia.virtualpooja.ui.poojaStatsHistory;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point on the activity component that injects PoojaStatsActivity's fields.
 * Hilt_PoojaStatsActivity.inject() casts its component to this type.
 */
@OriginatingElement(
    topLevelClass = PoojaStatsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface PoojaStatsActivity_GeneratedInjector {
  void injectPoojaStatsActivity(PoojaStatsActivity poojaStatsActivity);
}
