/*
 * Root Dagger component for the whole application: @Singleton bindings from its modules get one
 * instance for the process, and every subcomponent below it can use them. It injects the
 * application class through CalendarApp_GeneratedInjector. Through its two builder entry points it
 * creates the retained and service components that form the next level.
 */
package com.dranevia.tamilcalendar;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.dranevia.virtualpooja.data.remote.RetrofitInstance;
import com.dranevia.virtualpooja.di.AppModule;
import com.dranevia.virtualpooja.di.DbModule;
import com.dranevia.virtualpooja.utils.UpdateCoinWorker_HiltModule;

import dagger.Component;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Every class in this list must be a Dagger module, RetrofitInstance included. The worker factory
 * and UpdateCoinWorker modules let WorkManager workers be built with injected dependencies.
 */
@Component(modules = {AppModule.class, ApplicationContextModule.class, ActivityRetainedBuilderModule.class, ServiceBuilderModule.class, DbModule.class,
        HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, HiltWrapper_WorkerFactoryModule.class,
        RetrofitInstance.class, UpdateCoinWorker_HiltModule.class})
@Singleton
public abstract class CalendarApp_HiltComponents$SingletonC implements CalendarApp_GeneratedInjector,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {}
