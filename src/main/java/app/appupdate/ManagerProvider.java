/*
 * Assembles an AppUpdateManagerImpl from the update service, install source and context providers.
 */
package app.appupdate;

import android.content.Context;

import app.updatecore.ValueProvider;

public final class ManagerProvider implements ValueProvider {
    private final ValueProvider updateServiceProvider;
    private final ValueProvider installSourceProvider;
    private final ValueProvider contextProvider;


    public ManagerProvider(ValueProvider updateServiceProvider, ValueProvider installSourceProvider, ValueProvider contextProvider) {
        this.updateServiceProvider = updateServiceProvider;
        this.installSourceProvider = installSourceProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        // Builds a new manager on each call. The casts require the second provider to yield an
        // InstallSource and the first an UpdateService, and the third provider must itself be a
        // ContextProvider.
        Object updateService = updateServiceProvider.get();
        InstallSource installSource = (InstallSource) installSourceProvider.get();
        Context context = ((ContextProvider)contextProvider).getContext();
        return new AppUpdateManagerImpl((UpdateService) updateService, installSource, context);

    }
}
