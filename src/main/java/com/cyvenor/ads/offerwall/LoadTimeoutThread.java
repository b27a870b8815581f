package com.cyvenor.ads.offerwall;

/**
 * Waits web_view_time_out ms for the page. Interrupted when the page finishes; otherwise it
 * cancels the load and shows the time_out message.
 */
final class LoadTimeoutThread extends Thread
{
    final OfferWebViewClient client;

    LoadTimeoutThread(final OfferWebViewClient client)
    {
        super();
        this.client = client;
    }

    @Override
    public final void run()
    {
        try
        {
            Thread.sleep(SettingsLoader.getLong(Const.webViewTimeOut));
        }
        catch (final InterruptedException e)
        {
            return;
        }
        this.client.cancelLoading();
        if (this.client.activity != null)
        {
            this.client.activity.runOnUiThread(new ErrorMessageRunnable(this.client, SettingsLoader.getMessage(Const.timeOut)));
        }
    }
}
