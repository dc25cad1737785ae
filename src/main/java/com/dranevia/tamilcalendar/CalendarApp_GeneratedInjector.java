/*
 * Entry point in the singleton component through which Hilt injects the fields of CalendarApp,
 * such as its worker factory.
 */
package com.dranevia.tamilcalendar;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CalendarApp.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface CalendarApp_GeneratedInjector {
  void injectCalendarApp(CalendarApp calendarApp);
}
