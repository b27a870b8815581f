package com.cyvenor.common;

/**
 * Sends what is pending, then, while some stays pending, waits and tries again. It holds the
 * queue's state lock while sending, so an add cannot be lost when the failures are saved.
 */
final class NotificationWorker extends Thread {

    final NotificationQueue queue;

    NotificationWorker(NotificationQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        try {
            while (true) {
                synchronized (queue.stateLock) {
                    NotificationQueue.sendPending(queue);
                    if (!queue.hasPending()) {
                        return;
                    }
                }
                // InitThread gives sleepMillis the sleep setting times 1000.
                Thread.sleep(queue.sleepMillis);
            }
        } catch (InterruptedException e) {
            SdkLog.log(NotificationQueue.class.toString(), "NotificationWorker has been interrupted");
        }
    }
}
