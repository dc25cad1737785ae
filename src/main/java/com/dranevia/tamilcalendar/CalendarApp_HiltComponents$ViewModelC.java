/*
 * Dagger subcomponent created by the Hilt view model factory for each view model instance, so
 * @ViewModelScoped bindings are shared only inside one view model's object graph.
 * ViewModelFactoriesEntryPoint lets the factory pull from it the map of view model providers that
 * the nine BindsModules fill. The factory then builds the requested class with its constructor
 * dependencies.
 */
package com.dranevia.tamilcalendar;

import com.dranevia.virtualpooja.di.SongModule;
import com.dranevia.virtualpooja.ui.coinHistory.CoinHistoryViewModel_HiltModules$BindsModule;
import com.dranevia.virtualpooja.ui.coinStore.CoinStoreViewModel_HiltModules$BindsModule;
import com.dranevia.virtualpooja.ui.coinsPayment.VirtualPoojaPaymentViewModel_HiltModules$BindsModule;
import com.dranevia.virtualpooja.ui.godListing.GodListingViewModel_HiltModules$BindsModule;
import com.dranevia.virtualpooja.ui.homeScreen.PoojaRoomViewModel_HiltModules$BindsModule;
import com.dranevia.virtualpooja.ui.homeScreen.PoojaViewModel_HiltModules$BindsModule;
import com.dranevia.virtualpooja.ui.homeScreen.VirtualPoojaViewModel_HiltModules$BindsModule;
import com.dranevia.virtualpooja.ui.poojaSongs.PoojaSongsViewModel_HiltModules$BindsModule;
import com.dranevia.virtualpooja.ui.poojaStatsHistory.PoojaStatsViewModel_HiltModules$BindsModule;

import dagger.Subcomponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.internal.GeneratedComponent;

/**
 * SongModule and its nested AudioModule are installed only here, so their bindings can be injected
 * into view models but not into activities, fragments or the singleton graph.
 */
@Subcomponent(modules = {CoinHistoryViewModel_HiltModules$BindsModule.class,
        CoinStoreViewModel_HiltModules$BindsModule.class, GodListingViewModel_HiltModules$BindsModule.class,
        HiltWrapper_HiltViewModelFactory_ViewModelModule.class, PoojaRoomViewModel_HiltModules$BindsModule.class,
        PoojaSongsViewModel_HiltModules$BindsModule.class, PoojaStatsViewModel_HiltModules$BindsModule.class,
        PoojaViewModel_HiltModules$BindsModule.class, SongModule.class, SongModule.AudioModule.class,
        VirtualPoojaPaymentViewModel_HiltModules$BindsModule.class, VirtualPoojaViewModel_HiltModules$BindsModule.class})
@ViewModelScoped
public abstract class CalendarApp_HiltComponents$ViewModelC implements ViewModelComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
  // Builder the Hilt view model factory calls once for each view model it creates.
  @Subcomponent.Builder
  interface Builder extends dagger.hilt.android.internal.builders.ViewModelComponentBuilder {}
}
