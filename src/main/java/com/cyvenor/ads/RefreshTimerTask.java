package com.cyvenor.ads;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs every refresh interval on the view's timer. While the app or the view is hidden it waits
 * for the next period; otherwise it ends the timer and requests the next ad, whose fetch arms a new
 * one.
 */
final class RefreshTimerTask extends TimerTask
{
    final BaseAdView view;
    
    RefreshTimerTask(BaseAdView view)
    {
        this.view = view;
    }
    
    @Override
    public final void run()
    {
        if (this.view.isAppVisible() && !this.view.shouldSkipShow())
        {
            Timer timer = this.view.refreshTimer;
            if (timer != null)
            {
                timer.cancel();
            }
            BaseAdView.clearRefreshTimer(this.view);
            this.view.requestNextAd();
        }
    }
}
