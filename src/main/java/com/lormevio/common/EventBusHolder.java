/*
 * Hands out one static Otto bus whose post is rerouted so subscribers always run on the main
 * thread, whichever thread posts.
 */
package com.lormevio.common;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one Otto bus. Events posted from another thread are delivered on the main thread.
 */
public class EventBusHolder {
    private static final Bus BUS = new MainThreadBus();

    public static Bus getInstance() {
        return BUS;
    }

    private static class MainThreadBus extends Bus {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            // ANY turns off Otto's own thread check, since posts may come from any thread before
            // being moved to the main thread.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            // On the main thread the event is delivered at once. From any other thread it is
            // queued to the main looper, so delivery happens after post has returned.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
