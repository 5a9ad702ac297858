package com.belnevio.compassx;

/**
 * Runnable that calls back into the MainActivity6 instance it was created with.
 */
public final class MainActivity6AdFailedRunnable implements Runnable {
    public final MainActivity6 adListener;

    public MainActivity6AdFailedRunnable(MainActivity6 obj) {
        this.adListener = obj;
    }

    public final void run() {
        this.adListener._lambda$onAdFailedToLoad$0$MainActivity6();
    }
}
