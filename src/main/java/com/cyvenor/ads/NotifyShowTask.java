package com.cyvenor.ads;

/**
 * Tells the spot's listener on the main thread.
 */
final class NotifyShowTask implements Runnable
{
    final AdSpotView2 view;
    
    NotifyShowTask(AdSpotView2 view)
    {
        this.view = view;
    }
    
    @Override
    public final void run()
    {
        this.view.listener.onShow();
    }
}
