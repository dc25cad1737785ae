package com.dranevia.tamilcalendar;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

/**
 * Lets the parent component create CalendarApp_HiltComponents$ViewModelC through Hilt's ViewModelComponentBuilder.
 */
@Module(subcomponents = CalendarApp_HiltComponents$ViewModelC.class)
interface ViewModelBuilderModule {
  @Binds
  ViewModelComponentBuilder bind(CalendarApp_HiltComponents$ViewModelC.Builder builder);
}
