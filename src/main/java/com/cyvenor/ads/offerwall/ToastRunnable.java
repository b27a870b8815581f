/*
 * Shows a short toast centred on screen, using the static Factory.activity as its context.
 * Toast.makeText needs a thread with a Looper, which the UI thread provides.
 */
package com.cyvenor.ads.offerwall;

import android.view.Gravity;
import android.widget.Toast;

final class ToastRunnable implements Runnable
{
    final String messageStr;
    
    ToastRunnable(final String message)
    {
        this.messageStr = message;
    }
    
    @Override
    public final void run()
    {
        final Toast toast = Toast.makeText(Factory.activity, this.messageStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
