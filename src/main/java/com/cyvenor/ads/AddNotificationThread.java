package com.cyvenor.ads;

import com.cyvenor.common.Notification;

/**
 * Adds a notification (an impression or a clicked ad) to the store without blocking the caller's
 * thread.
 */
final class AddNotificationThread extends Thread
{
    final AdSpotManager manager;
    final Notification request;
    
    AddNotificationThread(AdSpotManager manager, Notification request)
    {
        this.manager = manager;
        this.request = request;
    }
    
    @Override
    public final void run()
    {
        // Waits for InitThread to release configLock, so notifStore is non-null before add.
        synchronized (this.manager.configLock)
        {
        }
        this.manager.notifStore.add(this.request);
    }
}
