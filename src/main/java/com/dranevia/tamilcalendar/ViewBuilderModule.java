package com.dranevia.tamilcalendar;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;

/**
 * Lets the parent component create CalendarApp_HiltComponents$ViewC through Hilt's ViewComponentBuilder.
 */
@Module(subcomponents = CalendarApp_HiltComponents$ViewC.class)
interface ViewBuilderModule {
  @Binds
  ViewComponentBuilder bind(CalendarApp_HiltComponents$ViewC.Builder builder);
}
