/*
 * Does the ad manager's setup on its own thread while holding configLock. It releases the
 * constructor's latch first, then builds the remote config and a notification queue for clicked
 * ads and impressions. The queue is kept in private shared preferences, and its sleep time comes
 * from the config in seconds. Threads that wait on configLock go on only after both fields are
 * set.
 */
package com.cyvenor.ads;

import android.content.Context;

import com.cyvenor.common.HttpClient;
import com.cyvenor.common.NotificationQueue;
import com.cyvenor.common.RemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class InitThread extends Thread
{
    final AdSpotManager manager;
    final CountDownLatch latch;
    final Context context;
    
    InitThread(AdSpotManager manager, CountDownLatch latch, Context context)
    {
        this.manager = manager;
        this.latch = latch;    
        this.context = context;
    }
    
    @Override
    public final void run()
    {
        synchronized (this.manager.configLock)
        {
            // Counting down inside the lock means the constructor returns only after this thread
            // owns configLock, so no reader can get in before setup ends.
            this.latch.countDown();
            this.manager.config = new RemoteConfig(new HttpClient(), 1);
        
            List notificationTypes = new ArrayList();
            notificationTypes.add(AdItem.class);
            notificationTypes.add(AdImpression.class);
            
            // Example: ads.notif.sleep 60 gives a sleep of 60000 ms.
            this.manager.notifStore = new NotificationQueue(notificationTypes, this.context.getSharedPreferences("mADS", Context.MODE_PRIVATE), "notifs.list", this.manager.config.getNumber("ads.notif.sleep") * 1000L);
            
            // Queued notifications are resumed 5 seconds after init.
            // The delayed task still runs after shutdown, and then the executor's thread ends.
            ScheduledExecutorService resumer = Executors.newSingleThreadScheduledExecutor();
            resumer.schedule(new ResumeNotifsTask(this.manager), 5L, TimeUnit.SECONDS);
            resumer.shutdown();
        }
    }
}
