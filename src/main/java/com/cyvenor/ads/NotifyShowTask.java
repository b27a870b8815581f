package com.cyvenor.ads;

/**
 * Tells the spot's listener on the main thread.
 */
final class NotifyShowTask implements Runnable
{
    final BaseAdView view;
    
    NotifyShowTask(BaseAdView view)
    {
        this.view = view;
    }
    
    @Override
    public final void run()
    {
        this.view.listener.onShow();
    }
}
