package com.cyvenor.ads;

/**
 * Tells the spot's listener on the main thread.
 */
final class NotifyShowNotPossibleTask implements Runnable
{
    final BaseAdView view;
    final int cause;
    
    NotifyShowNotPossibleTask(BaseAdView view, int cause)
    {
        this.view = view;
        this.cause = cause;
    }
    
    @Override
    public final void run()
    {
        this.view.listener.onShowNotPossible(this.cause);
    }
}
