/*
 * Dagger subcomponent for the ActivityRetainedComponent, which Hilt keeps across configuration
 * changes such as rotation, so its @ActivityRetainedScoped bindings survive while the activity
 * object is recreated. It sits between SingletonC and ActivityC, handing out the activity
 * component builder through its entry point, and it carries the saved-state and lifecycle modules
 * that view model creation relies on.
 */
package com.dranevia.tamilcalendar;

import com.dranevia.virtualpooja.ui.coinHistory.CoinHistoryViewModel_HiltModules$KeyModule;
import com.dranevia.virtualpooja.ui.coinStore.CoinStoreViewModel_HiltModules$KeyModule;
import com.dranevia.virtualpooja.ui.coinsPayment.VirtualPoojaPaymentViewModel_HiltModules$KeyModule;
import com.dranevia.virtualpooja.ui.godListing.GodListingViewModel_HiltModules$KeyModule;
import com.dranevia.virtualpooja.ui.homeScreen.PoojaRoomViewModel_HiltModules$KeyModule;
import com.dranevia.virtualpooja.ui.homeScreen.PoojaViewModel_HiltModules$KeyModule;
import com.dranevia.virtualpooja.ui.homeScreen.VirtualPoojaViewModel_HiltModules$KeyModule;
import com.dranevia.virtualpooja.ui.poojaSongs.PoojaSongsViewModel_HiltModules$KeyModule;
import com.dranevia.virtualpooja.ui.poojaStatsHistory.PoojaStatsViewModel_HiltModules$KeyModule;

import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Each KeyModule adds one view model class to the set of keys the Hilt view model factory accepts.
 * There are nine, matching the nine BindsModules listed on ViewModelC, and a view model added to
 * one list needs its module in the other too.
 */
@Subcomponent(modules = {ActivityBuilderModule.class, ViewModelBuilderModule.class, CoinHistoryViewModel_HiltModules$KeyModule.class,
        CoinStoreViewModel_HiltModules$KeyModule.class, GodListingViewModel_HiltModules$KeyModule.class,
        HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, HiltWrapper_SavedStateHandleModule.class,
        PoojaRoomViewModel_HiltModules$KeyModule.class, PoojaSongsViewModel_HiltModules$KeyModule.class,
        PoojaStatsViewModel_HiltModules$KeyModule.class, PoojaViewModel_HiltModules$KeyModule.class,
        VirtualPoojaPaymentViewModel_HiltModules$KeyModule.class, VirtualPoojaViewModel_HiltModules$KeyModule.class})
@ActivityRetainedScoped
public abstract class CalendarApp_HiltComponents$ActivityRetainedC implements ActivityRetainedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
  // Builder reached from SingletonC through its retained component builder entry point.
  @Subcomponent.Builder
  interface Builder extends dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {}
}
