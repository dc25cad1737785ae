package com.dranevia.tamilcalendar;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

/**
 * Lets the parent component create CalendarApp_HiltComponents$ActivityC through Hilt's ActivityComponentBuilder.
 */
@Module(subcomponents = CalendarApp_HiltComponents$ActivityC.class)
interface ActivityBuilderModule {
  @Binds
  ActivityComponentBuilder bind(CalendarApp_HiltComponents$ActivityC.Builder builder);
}
