/*
 * Asks the receiver to deliver the offer's reward and stores the boolean result on the offer. On
 * an exception it resets the offer's status, runs its error finalization and logs the message. In
 * every case it then notifies a thread waiting on this runnable.
 */
package com.cyvenor.ads.offerwall;

final class RetrieveRunnable implements Runnable
{
    final Offer offer;
    
    RetrieveRunnable(final Offer offer)
    {
        this.offer = offer;
    }
    
    @Override
    public final void run()
    {
        try
        {
            this.offer.callbackSucceeded = Factory.getReceiver().retrieve(this.offer.rewardForUser, this.offer);
        }
        catch (final Exception e)
        {
            this.offer.resetStatus();
            this.offer.finalizeOnError();
            
            this.offer.logEvent("doRetrieve", new StringBuffer("Exception=[").append(e.getMessage()).append("]").toString());
        }
        
        synchronized (this)
        {
            this.notify();
        }
    }
}
