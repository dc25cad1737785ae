/*
 * Lazily builds one process-wide update component from the resolved context and returns it on
 * every later call. The method is synchronized, so concurrent first calls build only one. Context
 * arguments on later calls are ignored.
 */
package app.appupdate;

import app.updatecore.ContextUtils;

import android.content.Context;

public abstract class UpdateComponentHolder {
    private static UpdateComponent instance = null;

    static synchronized UpdateComponent getComponent(Context context) {
        if (instance == null) {
            UpdateComponentBuilder builder = new UpdateComponentBuilder(null);
            builder.setContextModule(new ContextModule(ContextUtils.resolve(context)));
            instance = builder.build();
        }
        return instance;
    }
}
