/*
 * Creates a new InstallSource from the context on each call. The provider it is given must be a
 * ContextProvider, or get throws ClassCastException.
 */
package app.appupdate;

import android.content.Context;

import app.updatecore.ValueProvider;

public final class InstallSourceProvider implements ValueProvider {
    private final ValueProvider contextProvider;

    public InstallSourceProvider(ValueProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        Context context = ((ContextProvider) contextProvider).getContext();
        return new InstallSource(context);
    }
}
