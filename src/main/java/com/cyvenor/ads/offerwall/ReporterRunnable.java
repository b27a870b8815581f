/*
 * Runs the shared HistoryStore reporter's postProcess step as a Runnable.
 */
package com.cyvenor.ads.offerwall;

final class ReporterRunnable implements Runnable
{
    ReporterRunnable()
    {
    }
    
    @Override
    public final void run()
    {
        HistoryStore.reporter.postProcess();
    }
}
