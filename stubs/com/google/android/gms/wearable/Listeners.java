/*
 * Part of the loopback stand-in for the Wearable data layer: the listeners that each application
 * (each process) added, and their delivery on the main looper.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

final class Listeners<T> {

    private final Map<Context, Set<T>> mByApplication = new HashMap<Context, Set<T>>();

    synchronized void add(GoogleApiClient client, T listener) {
        mByApplication.computeIfAbsent(client.getContext(), c -> new LinkedHashSet<T>()).add(listener);
    }

    synchronized void remove(GoogleApiClient client, T listener) {
        Set<T> listeners = mByApplication.get(client.getContext());
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    synchronized void deliver(GoogleApiClient client, final Consumer<T> call) {
        Set<T> listeners = mByApplication.get(client.getContext());
        if (listeners == null) {
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final T listener : new ArrayList<T>(listeners)) {
            mainHandler.post(() -> call.accept(listener));
        }
    }
}
