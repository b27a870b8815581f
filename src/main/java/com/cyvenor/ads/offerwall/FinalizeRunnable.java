/*
 * Asks the registered receiver to finalize an offer after an error and stores the boolean result
 * on the offer. Any exception is reported on the offer instead, and then notify() wakes one thread
 * waiting on this runnable.
 */
package com.cyvenor.ads.offerwall;

final class FinalizeRunnable implements Runnable
{
    final Offer offer;
    
    FinalizeRunnable(final Offer offer)
    {
        this.offer = offer;
    }
    
    @Override
    public final void run()
    {
        try
        {
            this.offer.finalizeSucceeded = Factory.getReceiver().finalizeOnError(this.offer);
        }
        catch (final Exception e)
        {
            this.offer.reportError("finalizeOnError", "End with error, Receiver.finalizeOnError throw exception. retry later. " + e.getMessage());
        }
        
        // A waiter must be synchronized on this same object while it waits; a notify sent before
        // anyone waits is lost.
        synchronized (this)
        {
            this.notify();
        }
    }
}
