/*
 * Service-scoped subcomponent with no modules or injectors of its own, built through this Builder
 * from SingletonC's ServiceComponentBuilderEntryPoint.
 */
package com.dranevia.tamilcalendar;

import dagger.Subcomponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.internal.GeneratedComponent;

@Subcomponent
@ServiceScoped
public abstract class CalendarApp_HiltComponents$ServiceC implements ServiceComponent, GeneratedComponent {
  @Subcomponent.Builder
  interface Builder extends dagger.hilt.android.internal.builders.ServiceComponentBuilder {}
}
