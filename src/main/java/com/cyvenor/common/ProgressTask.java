package com.cyvenor.common;

import android.app.Activity;

/**
 * Applies one ProgressIndicator call on the main thread. Without an activity it closes the dialog.
 */
final class ProgressTask implements Runnable {

    final Activity activity;
    final boolean dismissable;
    final String message;

    ProgressTask(Activity activity, boolean dismissable, String message) {
        this.activity = activity;
        this.dismissable = dismissable;
        this.message = message;
    }

    @Override
    public final void run() {
        ProgressIndicator.apply(activity, dismissable, message);
    }
}
