/*
 * Lazily creates one shared AppService on first request and returns that same instance to every
 * later caller.
 */
package app.text;

import common.AppService;

import android.content.Context;

public final class ClientHolder {
    public static final ClientHolder INSTANCE = new ClientHolder();
    public AppService client = null;

    public static AppService getClient(Context context) {
        // Locking on INSTANCE makes the null check and the creation one step, so concurrent first
        // calls still build only one client.
        synchronized (INSTANCE) {
            if (INSTANCE.client == null) {
                // Use application context to avoid activity reference leaks
                Context ctx = context.getApplicationContext() != null
                        ? context.getApplicationContext() : context;
                INSTANCE.client =
                        new AppService(ctx, false);
            }
            return INSTANCE.client;
        }
    }
}
