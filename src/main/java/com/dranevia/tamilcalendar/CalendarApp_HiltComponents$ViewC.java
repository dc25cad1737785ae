/*
 * View-scoped subcomponent with no modules, created for views in an activity through the builder
 * that ActivityC exposes via ViewComponentBuilderEntryPoint.
 */
package com.dranevia.tamilcalendar;

import dagger.Subcomponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.internal.GeneratedComponent;

@Subcomponent
@ViewScoped
public abstract class CalendarApp_HiltComponents$ViewC implements ViewComponent, GeneratedComponent {
  @Subcomponent.Builder
  interface Builder extends dagger.hilt.android.internal.builders.ViewComponentBuilder {}
}
