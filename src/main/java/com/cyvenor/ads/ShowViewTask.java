package com.cyvenor.ads;

import java.util.concurrent.CountDownLatch;

/**
 * Posted by show. An overlay goes to the activity's window; the view becomes visible once its ad
 * is rendered.
 */
final class ShowViewTask implements Runnable
{
    final BaseAdView view;
    final CountDownLatch latch;
    
    ShowViewTask(BaseAdView view, CountDownLatch latch)
    {
        this.view = view;
        this.latch = latch;
    }
    
    @Override
    public final void run()
    {
        BaseAdView.addToWindow(this.view);
        this.latch.countDown();
    }
}
