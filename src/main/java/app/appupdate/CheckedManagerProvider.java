/*
 * Takes the value from the wrapped manager provider, casts it to AppUpdateManagerImpl and passes
 * it through Checks.notNull before returning it. A value of any other type fails with
 * ClassCastException.
 */
package app.appupdate;

import app.updatecore.Checks;
import app.updatecore.ValueProvider;

public final class CheckedManagerProvider implements ValueProvider {
    private final ValueProvider managerProvider;

    public CheckedManagerProvider(ValueProvider managerProvider) {
        this.managerProvider = managerProvider;
    }

    @Override
    public final Object get() {
        AppUpdateManagerImpl manager = (AppUpdateManagerImpl) this.managerProvider.get();
        Checks.notNull(manager);
        return manager;
    }
}
