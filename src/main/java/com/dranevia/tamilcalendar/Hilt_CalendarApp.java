/*
 * Base application class that holds the Hilt singleton component and injects CalendarApp. The
 * component manager builds the component from the application context the first time
 * generatedComponent is called. onCreate performs the injection before the superclass setup runs.
 */
package com.dranevia.tamilcalendar;

import androidx.annotation.CallSuper;
import androidx.multidex.MultiDexApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_CalendarApp extends MultiDexApplication implements GeneratedComponentManagerHolder {
  private boolean injected = false;
  /**
   * The supplier runs only on demand, so the component is built on the first generatedComponent
   * call rather than at construction.
   */
  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerCalendarApp_HiltComponents$SingletonC.builder()
              .applicationContextModule(new ApplicationContextModule(Hilt_CalendarApp.this))
              .build();
        }
      });

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * The injected flag keeps injection to a single run, even if this method is called again.
   */
  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((CalendarApp_GeneratedInjector) generatedComponent()).injectCalendarApp(UnsafeCasts.<CalendarApp>unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injecting before super.onCreate means the injected fields are set before any onCreate code
    // that follows runs.
    hiltInternalInject();
    super.onCreate();
  }

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }
}
