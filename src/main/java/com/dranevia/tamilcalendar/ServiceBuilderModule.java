package com.dranevia.tamilcalendar;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

/**
 * Lets the parent component create CalendarApp_HiltComponents$ServiceC through Hilt's ServiceComponentBuilder.
 */
@Module(subcomponents = CalendarApp_HiltComponents$ServiceC.class)
interface ServiceBuilderModule {
  @Binds
  ServiceComponentBuilder bind(CalendarApp_HiltComponents$ServiceC.Builder builder);
}
