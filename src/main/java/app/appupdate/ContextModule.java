/*
 * Holds the Context that the update component's providers read through ContextProvider.
 */
package app.appupdate;

import android.content.Context;

final class ContextModule {
    private final Context context;

    ContextModule(Context context) {
        this.context = context;
    }

    final Context getContext() {
        return this.context;
    }
}
