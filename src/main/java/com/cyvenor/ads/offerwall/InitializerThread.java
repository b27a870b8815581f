/*
 * Runs SDK initialization on its own thread while holding Factory.initLock, which serializes it
 * with other holders of that lock such as InstallReportThread.
 */
package com.cyvenor.ads.offerwall;

import android.app.Activity;

import java.util.concurrent.CountDownLatch;

final class InitializerThread extends Thread
{
    final CountDownLatch latch;
    final Activity activity;
    final AdSpotOfferwallReceiver receiver;
    final String clientId;
    final int mode;

    InitializerThread(final CountDownLatch latch, final Activity activity, final AdSpotOfferwallReceiver receiver, final String clientId, final int mode)
    {
        super();
        this.latch = latch;
        this.activity = activity;
        this.receiver = receiver;
        this.clientId = clientId;
        this.mode = mode;
    }

    @Override
    public final void run()
    {
        // The latch is counted down before the lock is taken, so a caller waiting on it learns
        // only that this thread has started, not that initialization has finished.
        this.latch.countDown();
        synchronized (Factory.initLock)
        {
            Factory.processInitialize(this.activity, this.receiver, this.clientId, this.mode);
        }
    }
}
