/*
 * Opens a named private SharedPreferences file off the calling thread. loadPreferences wraps a
 * callable in a FutureTask, passes it to a single-thread executor and returns the task as a
 * Future. The optional callback runs on the worker thread before the future completes. One
 * executor serves every call on this loader, so loads run one at a time in the order they were
 * submitted.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Loads SharedPreferences on a single background thread and runs an optional callback there.
 */ /* package */ class PreferencesLoader {

    interface PreferencesCallback {
        void onLoaded(SharedPreferences preferences);
    }

    public PreferencesLoader() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    public Future<SharedPreferences> loadPreferences(Context context, String preferencesName, PreferencesCallback callback) {
        final PreferencesCallable toLoad = new PreferencesCallable(context, preferencesName, callback);
        final FutureTask<SharedPreferences> task = new FutureTask<>(toLoad);
        executor.execute(task);
        // Returning the FutureTask lets get() block until the load ends and rethrow any callback
        // exception wrapped in ExecutionException.
        return task;
    }

    private static class PreferencesCallable implements Callable<SharedPreferences> {

        public PreferencesCallable(Context context, String preferencesName, PreferencesCallback callback) {
            this.context = context;
            this.preferencesName = preferencesName;
            this.callback = callback;
        }

        @Override
        public SharedPreferences call() throws Exception {
            return load();
        }

        public SharedPreferences load() {
            final SharedPreferences preferences = context
                    .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            // A null callback is allowed, and the preferences are then reachable only through the
            // future.
            if (null != callback) {
                // The callback runs before the value is returned, so the future is not done until
                // onLoaded finishes.
                callback.onLoaded(preferences);
            }
            return preferences;
        }

        private final Context context;
        private final String preferencesName;
        private final PreferencesCallback callback;
    }

    private final Executor executor;
}
