/*
 * Dagger subcomponent that lives as long as one activity: bindings marked @ActivityScoped get one
 * instance per component, and the four activity injector interfaces it implements let those
 * activities receive their fields from it. Its modules install the fragment and view builder
 * modules, so fragment and view components are created as its children and can see its bindings.
 * Its entry points hand out those builders and the default view model factory.
 */
package com.dranevia.tamilcalendar;

import com.dranevia.virtualpooja.ui.coinHistory.CoinHistoryActivity_GeneratedInjector;
import com.dranevia.virtualpooja.ui.coinsPayment.VirtualPoojaPayment_GeneratedInjector;
import com.dranevia.virtualpooja.ui.homeScreen.VirtualPoojaActivity_GeneratedInjector;
import com.dranevia.virtualpooja.ui.poojaStatsHistory.PoojaStatsActivity_GeneratedInjector;

import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.internal.GeneratedComponent;

@Subcomponent(modules = {FragmentBuilderModule.class, ViewBuilderModule.class, HiltWrapper_ActivityModule.class,
        HiltWrapper_DefaultViewModelFactories_ActivityModule.class})
@ActivityScoped
public abstract class CalendarApp_HiltComponents$ActivityC implements CoinHistoryActivity_GeneratedInjector,
        VirtualPoojaPayment_GeneratedInjector, VirtualPoojaActivity_GeneratedInjector,
        PoojaStatsActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
        HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
  // Builder that ActivityRetainedC exposes through ActivityComponentBuilderEntryPoint, so each
  // activity component is a child of the retained component.
  @Subcomponent.Builder
  interface Builder extends dagger.hilt.android.internal.builders.ActivityComponentBuilder {}
}
