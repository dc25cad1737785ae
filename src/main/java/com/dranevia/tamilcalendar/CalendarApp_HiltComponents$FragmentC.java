/*
 * Dagger subcomponent with one instance per fragment, a child of ActivityC, injecting the four
 * fragments whose injector interfaces it implements. ViewWithFragmentBuilderModule and the
 * matching entry point let it create ViewWithFragmentC for views inside those fragments, and
 * FragmentEntryPoint gives fragments the default view model factory.
 */
package com.dranevia.tamilcalendar;

import com.dranevia.virtualpooja.ui.coinStore.CoinStoreFragment_GeneratedInjector;
import com.dranevia.virtualpooja.ui.godListing.GodListFragment_GeneratedInjector;
import com.dranevia.virtualpooja.ui.homeScreen.PoojaFragment_GeneratedInjector;
import com.dranevia.virtualpooja.ui.poojaItems.PoojaItemListFragment_GeneratedInjector;

import dagger.Subcomponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.internal.GeneratedComponent;

@Subcomponent(modules = ViewWithFragmentBuilderModule.class)
@FragmentScoped
public abstract class CalendarApp_HiltComponents$FragmentC implements CoinStoreFragment_GeneratedInjector,
        GodListFragment_GeneratedInjector, PoojaFragment_GeneratedInjector, PoojaItemListFragment_GeneratedInjector,
        FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
        ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
  /**
   * Builder that ActivityC hands out through FragmentComponentBuilderEntryPoint.
   */
  @Subcomponent.Builder
  interface Builder extends dagger.hilt.android.internal.builders.FragmentComponentBuilder {}
}
