/*
 * Checks under Robolectric that ProgressIndicator's dialog calls the activity's dismiss() on the
 * back key only when it was shown as dismissable, and that dismissProgress() closes it.
 * showAndPressBack shows a dialog, runs the main looper so it appears, and sends a back key-down;
 * the test then reads how often DismissibleActivity's dismiss() ran.
 */
package com.cyvenor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressIndicatorTest {

    public static class DismissibleActivity extends Activity implements Dismissible {
        /**
         * Counts dismiss() calls, so the test can tell whether the back key reached the activity.
         */
        int dismissed;

        @Override
        public void dismiss() {
            dismissed++;
        }
    }

    private static Dialog showAndPressBack(DismissibleActivity activity, boolean dismissable) {
        ProgressIndicator.showProgress(activity, dismissable, "Loading");
        // Runs the posted main-looper work so the dialog is really showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return dialog;
    }

    @Test
    public void backKeyDismissesOnlyWhenAllowedAndTheDialogCloses() {
        DismissibleActivity activity = Robolectric.buildActivity(DismissibleActivity.class).setup().get();

        // Not dismissable: the count stays 0 and the dialog stays up.
        Dialog dialog = showAndPressBack(activity, false);
        assertEquals(0, activity.dismissed);
        assertTrue(dialog.isShowing());

        // A second dialog on the same activity, this time dismissable; the count going to exactly
        // 1 also shows the first press added nothing.
        dialog = showAndPressBack(activity, true);
        assertEquals(1, activity.dismissed);

        ProgressIndicator.dismissProgress();
        // Idles the main looper so any posted close has run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
