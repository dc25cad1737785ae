/*
 * Supplies the module's Context to the update component, typed through getContext and untyped
 * through get. Both paths pass the value through Checks.notNull first. Other providers cast to
 * this class so they can call getContext.
 */
package app.appupdate;

import android.content.Context;

import app.updatecore.Checks;
import app.updatecore.ValueProvider;

public final class ContextProvider implements ValueProvider {
    private final ContextModule module;

    /**
     * @noinspection ClassEscapesDefinedScope
     */
    public ContextProvider(ContextModule module) {
        this.module = module;
    }

    public final Context getContext() {
        Context context = this.module.getContext();
        Checks.notNull(context);
        return context;
    }

    @Override
    public final Object get() {
        Context context = this.module.getContext();
        Checks.notNull(context);
        return context;
    }
}
