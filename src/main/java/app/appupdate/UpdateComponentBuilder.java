/*
 * Collects the ContextModule the update component needs. If build is called before
 * setContextModule, it throws IllegalStateException naming that class.
 */
package app.appupdate;

public final class UpdateComponentBuilder {
    private ContextModule contextModule;

    UpdateComponentBuilder(ComponentModule componentModule) {
    }

    public final UpdateComponent build() {
        if (contextModule == null) {
            throw new IllegalStateException(String.valueOf(ContextModule.class.getCanonicalName()).concat(" must be set"));
        }
        return new UpdateComponentImpl(contextModule, null);
    }

    public final UpdateComponentBuilder setContextModule(ContextModule contextModule) {
        this.contextModule = contextModule;
        return this;
    }
}
