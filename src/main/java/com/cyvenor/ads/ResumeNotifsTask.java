/*
 * Scheduled by InitThread five seconds after setup to resume the manager's notification queue;
 * notifStore must already be assigned.
 */
package com.cyvenor.ads;

final class ResumeNotifsTask implements Runnable
{
    final AdSpotManager manager;
    
    ResumeNotifsTask(AdSpotManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public final void run()
    {
        this.manager.notifStore.resume();
    }
}
