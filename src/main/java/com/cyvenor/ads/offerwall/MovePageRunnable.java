package com.cyvenor.ads.offerwall;

import android.webkit.WebView;

/**
 * Runs on the UI thread, where the web view's methods must be called. It loads the page url.
 */
final class MovePageRunnable implements Runnable
{
    final WebView webView;
    final String url;
    
    MovePageRunnable(final WebView webView, final String url)
    {
        this.webView = webView;
        this.url = url;
    }
    
    @Override
    public final void run()
    {
        this.webView.loadUrl(this.url);
    }
}
