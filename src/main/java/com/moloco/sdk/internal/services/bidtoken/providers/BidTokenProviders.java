/*
 * Defines the bid token provider type and a factory that assembles the full provider set.
 * createProviders pulls context and services from ServiceLocator modules and builds twelve
 * providers, each from its own service. It returns them wrapped in one CompositeProvider in a
 * fixed order. Every call builds new provider instances, while the services come from the locator.
 */
package com.moloco.sdk.internal.services.bidtoken.providers;

import android.app.ActivityManager;
import android.content.Context;

import com.moloco.sdk.internal.ilrd.IlrdService;
import com.moloco.sdk.internal.services.AdvertisingIdService;
import com.moloco.sdk.internal.services.AudioService;
import com.moloco.sdk.internal.services.LocationService;
import com.moloco.sdk.internal.services.NetworkService;
import com.moloco.sdk.internal.services.PreferencesService;
import com.moloco.sdk.internal.services.SafeAreaService;
import com.moloco.sdk.internal.services.ScreenService;
import com.moloco.sdk.internal.services.bidtoken.PrivacyTokenProvider;
import com.moloco.sdk.publisher.privacy.InternalMolocoPrivacySettingsImpl;
import com.moloco.sdk.service_locator.ServiceLocator;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/** Bid token provider; its [Factory] builds the composite of all providers. */
public interface BidTokenProviders extends CardFragment<TextResource> {
  /**
   * Same object as Factory.INSTANCE.
   */
  @NotNull
  public static final Factory factory = Factory.INSTANCE;

  /** Factory */
  final class Factory {
    public static final Factory INSTANCE = new Factory();

    /**
     * Looks up the service through ServiceLocator on each call rather than caching it.
     */
    public static final IlrdService getLogger() {
      return ServiceLocator.IlrdModule.INSTANCE.getProvider().getService();
    }

    @NotNull
    public final BidTokenProviders createProviders() {
      DeviceProvider deviceProvider = new DeviceProvider();
      Context appContext = ServiceLocator.INSTANCE.getContext();
      InternalMolocoPrivacySettingsImpl privacySettings = new InternalMolocoPrivacySettingsImpl(appContext);
      
      // Privacy settings feed a token provider, which in turn feeds the provider placed in the
      // list.
      PrivacyTokenProvider privacyTokenProvider = new PrivacyTokenProvider(privacySettings);
      PrivacyProvider sessionProvider = new PrivacyProvider(privacyTokenProvider);
      
      ServiceLocator.AndroidModule hardwareLocator = ServiceLocator.AndroidModule.INSTANCE;
      ActivityManager activityManager = hardwareLocator.getActivityManager();
      MemoryProvider memoryProvider = new MemoryProvider(activityManager);
      
      Context context = ServiceLocator.INSTANCE.getContext();
      AppContextProvider permissionsProvider = new AppContextProvider(context);
      
      PreferencesService prefs = ServiceLocator.PreferencesModule.INSTANCE.getPreferencesService();
      PreferencesProvider contextProvider = new PreferencesProvider(prefs);
      
      ServiceLocator.DeviceModule deviceLocator = ServiceLocator.DeviceModule.INSTANCE;
      NetworkService networkService = deviceLocator.getNetworkService();
      NetworkProvider timeProvider = new NetworkProvider(networkService);
      
      LocationService locationService = hardwareLocator.getLocationService();
      CompletionCallback locationProvider = new CompletionCallback(locationService);
      
      ScreenService screenService = deviceLocator.getScreenService();
      SafeAreaService safeAreaService = deviceLocator.getSafeAreaService();
      ScreenProvider screenProvider = new ScreenProvider(screenService, safeAreaService);
      
      AudioService audioService = deviceLocator.getAudioService();
      AudioProvider privacyProvider = new AudioProvider(audioService);
      
      AdvertisingIdService advertisingIdService = deviceLocator.getAdvertisingIdService();
      AdvertisingIdProvider advertisingIdProvider = new AdvertisingIdProvider(advertisingIdService);
      
      // Passes a function instead of the service itself, so the lookup in getLogger happens each
      // time the function is invoked, not when the providers are built.
      Function0<IlrdService> loggerProvider = new Function0<IlrdService>() {
        @NotNull
        public final IlrdService invoke() {
          return getLogger();
        }
      };
      
      ListFragment2 errorProvider = new ListFragment2(loggerProvider);
      
      ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
      FavouriteApiClient gppProvider = new FavouriteApiClient(serviceLocator.getContext(), null, null, 6, null);
      
      // This order is the order handed to CompositeProvider, so adding, removing or moving an
      // entry changes what it receives and in which sequence.
      List<CardFragment<?>> providers = CollectionsKt.listOf(new CardFragment<?>[]{
        deviceProvider,
        sessionProvider,
        memoryProvider,
        permissionsProvider,
        contextProvider,
        timeProvider,
        locationProvider,
        screenProvider,
        privacyProvider,
        advertisingIdProvider,
        errorProvider,
        gppProvider
      });
      // The composite is returned as the BidTokenProviders the factory promises.
      return new CompositeProvider(providers);
    }
  }
}
