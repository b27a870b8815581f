package com.cyvenor.ads.offerwall;

import com.cyvenor.common.ProgressIndicator;

/**
 * Runs on the UI thread. It stops the WebView's load and closes the progress indicator.
 */
final class CancelLoadingRunnable implements Runnable
{
    final OfferWebViewClient client;
    
    CancelLoadingRunnable(final OfferWebViewClient client)
    {
        this.client = client;
    }
    
    @Override
    public final void run()
    {
        // The WebView reports the stopped load through onPageFinished, which clears loading.
        this.client.webView.stopLoading();
        ProgressIndicator.dismissProgress();
    }
}
