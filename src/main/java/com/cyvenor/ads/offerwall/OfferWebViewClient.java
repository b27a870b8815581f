/*
 * Tracks page loads in the offerwall WebView. onPageStarted marks the client as loading, shows a
 * progress indicator and starts a LoadTimeoutThread; onPageFinished hides the indicator, clears
 * the flag and interrupts that timer. Each page start interrupts the previous timer before
 * creating a new one. When an error arrives while the network is available, the page is replaced
 * by a short message. Without a network, URL navigation is blocked.
 */
package com.cyvenor.ads.offerwall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;

import com.cyvenor.common.ProgressIndicator;

final class OfferWebViewClient extends WebViewClient
{
    /**
     * Timer for the current page, replaced at each page start and interrupted when the page
     * finishes or loading is cancelled.
     */
    private Thread loadTimer;
    
    /**
     * Written and read under this object's monitor, so isLoading gives other threads a consistent
     * value.
     */
    private boolean loading;
    /**
     * Set when any resource other than the base URL loads, or when a page finishes; nothing in
     * this class resets it.
     */
    private boolean loaded;

    Activity activity;
    private String baseUrl;
    
    WebView webView;
    
    protected OfferWebViewClient(final Activity activity, final WebView webView)
    {
        this.loading = false;
        this.loaded = false;
        // Stays empty until setBaseUrl is called, so before then every resource URL differs from
        // it.
        this.baseUrl = "";

        this.activity = activity;
        this.webView = webView;
    }
    
    protected final void setBaseUrl(final String url)
    {
        this.baseUrl = url;
    }
    
    public final boolean isLoading()
    {
        synchronized (this)
        {
            return this.loading;
        }
    }
    
    /**
     * The timer is interrupted here, but the WebView work is posted as CancelLoadingRunnable
     * because WebView calls belong on the UI thread.
     */
    public final void cancelLoading()
    {
        try
        {
            if (this.loadTimer != null)
            {
                this.loadTimer.interrupt();
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        
        if (this.activity != null)
        {
            this.activity.runOnUiThread(new CancelLoadingRunnable(this));
        }
    }
    
    @Override
    public final void onLoadResource(final WebView view, final String url)
    {
        super.onLoadResource(view, url);
        if (!this.loaded && !url.equals(this.baseUrl))
        {
            this.loaded = true;
        }
    }
    
    @Override
    public final void onPageFinished(final WebView view, final String url)
    {
        // Hides the indicator shown by onPageStarted.
        ProgressIndicator.dismissProgress();
        this.loaded = true;
        
        synchronized (this)
        {
            this.loading = false;
        }
        
        try
        {
            if (this.loadTimer != null)
            {
                this.loadTimer.interrupt();
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon)
    {
        synchronized (this)
        {
            this.loading = true;
        }
        
        try
        {
            if (this.loadTimer != null)
            {
                this.loadTimer.interrupt();
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        
        // The indicator text comes from MessageMap's "loading_message" entry.
        ProgressIndicator.showProgress(this.activity, true, SettingsLoader.getMessage("loading_message"));

        this.loadTimer = new LoadTimeoutThread(this);
        this.loadTimer.start();
    }
    
    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
    {
        // With no network available nothing is shown here, and the failed page stays as it is.
        if (Factory.checkNetworkAvailable(this.activity))
        {
            try
            {
            	String message;
                // Codes of 500 or more choose the maintenance text; lower codes, including
                // WebView's negative error constants, choose the time-out text.
                if (500 <= errorCode)
                {
            		message = SettingsLoader.getMessage("webview_error_maintenance");
            		// Round-trips the text through UTF-8 bytes; the checked exception this can
            		// raise is handled below by posting EncodingErrorRunnable.
            		message =  new String(message.getBytes("UTF8"), "UTF8");
                }
                else
                {
            		message = SettingsLoader.getMessage("webview_error_time_out");
            		message =  new String(message.getBytes("UTF8"), "UTF8");
                }
                
                // A null MIME type makes the WebView treat the message as text/html.
                view.loadDataWithBaseURL(null, message, null, "utf-8", null);
            }
            catch (final UnsupportedEncodingException e)
            {
                if (this.activity != null)
                {
                    this.activity.runOnUiThread(new EncodingErrorRunnable(this));
                }
            }
            catch (final Exception e)
            {
                if (this.activity != null)
                {
                    this.activity.runOnUiThread(new ErrorMessageRunnable(this, e.getMessage()));
                }
            }
        }
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url)
    {
        // Returning true stops the WebView from loading the URL, so navigation is blocked only
        // when no network is available; otherwise the WebView loads it itself.
        return !Factory.checkNetworkAvailable(this.activity);
    }
}
