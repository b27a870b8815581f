package com.cyvenor.ads.offerwall;

import android.view.Gravity;
import android.widget.Toast;

/**
 * Runs on the UI thread when the error text could not be encoded as UTF-8. It shows that in a
 * long, centred toast on the client's activity.
 */
final class EncodingErrorRunnable implements Runnable
{
    final OfferWebViewClient client;
    
    EncodingErrorRunnable(final OfferWebViewClient client)
    {
        this.client = client;
    }
    
    @Override
    public final void run()
    {
        final Toast toast = Toast.makeText(this.client.activity, "UTF8 encoding is not supported", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
