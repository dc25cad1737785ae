package com.dranevia.tamilcalendar;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;

/**
 * Lets the parent component create CalendarApp_HiltComponents$FragmentC through Hilt's FragmentComponentBuilder.
 */
@Module(subcomponents = CalendarApp_HiltComponents$FragmentC.class)
interface FragmentBuilderModule {
  @Binds
  FragmentComponentBuilder bind(CalendarApp_HiltComponents$FragmentC.Builder builder);
}
