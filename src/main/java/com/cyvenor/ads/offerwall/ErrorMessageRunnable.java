package com.cyvenor.ads.offerwall;

import android.view.Gravity;
import android.widget.Toast;

/**
 * Runs on the UI thread. It shows the message in a long, centred toast on the client's activity.
 */
final class ErrorMessageRunnable implements Runnable
{
    final OfferWebViewClient client;
    final String message;
    
    ErrorMessageRunnable(final OfferWebViewClient client, final String message)
    {
        this.client = client;
        this.message = message;
    }
    
    @Override
    public final void run()
    {
        final Toast toast = Toast.makeText(this.client.activity, this.message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
