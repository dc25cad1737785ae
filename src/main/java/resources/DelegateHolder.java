/*
 * Singleton giving access to one ComponentDelegate kept in a static field. Every caller going
 * through INSTANCE reads and replaces the same value, which is null until setDelegate is called.
 */
package resources;

import upicallback.ComponentDelegate;

public final class DelegateHolder {
    public static final DelegateHolder INSTANCE = new DelegateHolder();
    private static ComponentDelegate delegate;

    private DelegateHolder() {
    }

    public final ComponentDelegate getDelegate() {
        return delegate;
    }

    public final void setDelegate(ComponentDelegate componentDelegate) {
        delegate = componentDelegate;
    }
}
