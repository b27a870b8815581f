package com.cyvenor.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * One progress dialog over the activity in front. Every call may come from any thread: the work
 * is posted to the main thread.
 */
public final class ProgressIndicator {

    private static ProgressDialog dialog;

    public static void show(Activity activity, String message) {
        showProgress(activity, false, message);
    }

    /**
     * With dismissable, the back key dismisses the activity when it is Dismissible.
     */
    public static void showProgress(Activity activity, boolean dismissable, String message) {
        post(new ProgressTask(activity, dismissable, message));
    }

    public static void dismissProgress() {
        post(new ProgressTask(null, false, null));
    }

    public static void hide() {
        dismissProgress();
    }

    /**
     * Closes the dialog once its activity is no longer in front. Called on the main thread.
     */
    public static void update() {
        if (dialog != null && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity().isFinishing())) {
            apply(null, false, null);
        }
    }

    private static void post(ProgressTask task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static void apply(Activity activity, boolean dismissable, String message) {
        if (activity == null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.getOwnerActivity() != activity) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setCancelable(false);
        }
        dialog.setOnKeyListener(new BackKeyListener(dismissable, activity));
        dialog.setMessage(message);
        dialog.show();
    }
}
