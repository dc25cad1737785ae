/*
 * Declaring the subcomponent makes its Builder injectable to the parent component.
 */
package com.dranevia.tamilcalendar;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;

/**
 * Lets the parent component create CalendarApp_HiltComponents$ActivityRetainedC through Hilt's ActivityRetainedComponentBuilder.
 */
@Module(subcomponents = CalendarApp_HiltComponents$ActivityRetainedC.class)
interface ActivityRetainedBuilderModule {
  /**
   * Needs no body: Dagger supplies this Builder wherever an ActivityRetainedComponentBuilder is
   * requested.
   */
  @Binds
  ActivityRetainedComponentBuilder bind(CalendarApp_HiltComponents$ActivityRetainedC.Builder builder);
}
