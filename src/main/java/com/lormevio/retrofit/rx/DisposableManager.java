/*
 * Keeps the subscriptions of running requests in one process-wide CompositeDisposable, so that all
 * of them can be disposed together with clear.
 */
package com.lormevio.retrofit.rx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableManager {

    private static final CompositeDisposable compositeDisposable;

    static {
        compositeDisposable = new CompositeDisposable();
    }

    public static void add(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /** Drops a finished subscription, so that only pending ones stay. */
    public static void remove(Disposable disposable) {
        if (disposable != null) {
            // delete drops the entry without disposing it, unlike CompositeDisposable.remove.
            compositeDisposable.delete(disposable);
        }
    }

    public static void clear() {
        if (compositeDisposable.size() > 0) {
            // Disposes each held subscription; the set stays usable for later adds.
            compositeDisposable.clear();
        }
    }
}
