package app.core;

import android.content.Context;

/** Holds the application context for the classes that Koin injects it into. */
public class AppContextHolder {
    private final Context context;

    public AppContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
