package com.cyvenor.ads;

import android.view.View;

import java.util.Timer;
import java.util.concurrent.CountDownLatch;

/**
 * Posted by dismiss. The view is hidden and taken out of the window, and it no longer refreshes.
 */
final class DismissViewTask implements Runnable
{
    final BaseAdView view;
    final CountDownLatch latch;
    
    DismissViewTask(BaseAdView view, CountDownLatch latch)
    {
        this.view = view;
        this.latch = latch;
    }
    
    @Override
    public final void run()
    {
        this.view.stop();
        Timer timer = this.view.refreshTimer;
        if (timer != null)
        {
            timer.cancel();
        }
        BaseAdView.clearRefreshTimer(this.view);
        this.view.setVisibility(View.GONE);
        BaseAdView.removeFromWindow(this.view);
        this.latch.countDown();
    }
}
