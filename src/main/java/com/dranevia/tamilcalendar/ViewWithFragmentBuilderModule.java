/*
 * Dagger module that binds Hilt's builder interface to this app's subcomponent builder.
 */
package com.dranevia.tamilcalendar;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;

/**
 * Lets the parent component create CalendarApp_HiltComponents$ViewWithFragmentC through Hilt's ViewWithFragmentComponentBuilder.
 */
@Module(subcomponents = CalendarApp_HiltComponents$ViewWithFragmentC.class)
interface ViewWithFragmentBuilderModule {
  @Binds
  ViewWithFragmentComponentBuilder bind(CalendarApp_HiltComponents$ViewWithFragmentC.Builder builder);
}
