/*
 * View-scoped subcomponent with no modules, created for views hosted in a fragment through the
 * builder FragmentC exposes via ViewWithFragmentComponentBuilderEntryPoint.
 */
package com.dranevia.tamilcalendar;

import dagger.Subcomponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.internal.GeneratedComponent;

@Subcomponent
@ViewScoped
public abstract class CalendarApp_HiltComponents$ViewWithFragmentC implements ViewWithFragmentComponent,
        GeneratedComponent {
  @Subcomponent.Builder
  interface Builder extends dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder {}
}
