/*
 * Wires the update providers into a graph. The context feeds the service factory, update service
 * and install source, those feed the manager, and getUpdateManager returns the manager after the
 * null-checking wrapper has passed it.
 */
package app.appupdate;

import app.updatecore.CachingProvider;
import app.updatecore.ValueProvider;

final class UpdateComponentImpl implements UpdateComponent {
    private final UpdateComponentImpl self = this;
    private final ValueProvider contextProvider;
    private final ValueProvider serviceFactoryProvider;
    private final ValueProvider updateServiceProvider;
    private final ValueProvider installSourceProvider;
    private final ValueProvider managerProvider;
    private final ValueProvider checkedManagerProvider;

    /**
     * Each provider is created after the providers it receives, because they are handed over as
     * references at construction. Every provider except the context provider is wrapped by
     * CachingProvider.of.
     */
    UpdateComponentImpl(ContextModule contextModule, AuspiciousEvent auspiciousEvent) {
        this.contextProvider = new ContextProvider(contextModule);
        this.serviceFactoryProvider = CachingProvider.of(new ServiceFactory(contextProvider));
        this.updateServiceProvider = CachingProvider.of(new UpdateServiceProvider(contextProvider, serviceFactoryProvider));
        this.installSourceProvider = CachingProvider.of(new InstallSourceProvider(contextProvider));
        this.managerProvider = CachingProvider.of(new ManagerProvider(updateServiceProvider, installSourceProvider, contextProvider));
        this.checkedManagerProvider = CachingProvider.of(new CheckedManagerProvider(managerProvider));
    }

    @Override
    public final AppUpdateManager getUpdateManager() {
        // The cast holds because the checked provider returns an AppUpdateManagerImpl.
        return (AppUpdateManager) checkedManagerProvider.get();
    }
}
