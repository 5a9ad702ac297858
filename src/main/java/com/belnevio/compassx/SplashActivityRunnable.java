package com.belnevio.compassx;

/**
 * Runs the SplashActivity static callback against the captured activity.
 */
public final class SplashActivityRunnable implements Runnable {
    public final SplashActivity activity;

    public SplashActivityRunnable(SplashActivity obj) {
        this.activity = obj;
    }

    public final void run() {
        SplashActivity._lambda$B0Ypi0egXJKhPzS9qtdtQH0l5bc(this.activity);
    }
}
