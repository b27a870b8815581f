/*
 * Background thread that runs queued tasks one at a time: each task gets a rising sequence number
 * on enqueue, and Task's ordering compares these numbers, so tasks run in the order they were
 * enqueued.
 */
package com.cyvenor.common;

import com.cyvenor.analytics.AnalyticsManager;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public final class EventDispatcher extends Thread {

	private AtomicLong sequenceCounter = new AtomicLong(0);
	
    private final PriorityBlockingQueue<Task> queue = new PriorityBlockingQueue<Task>();

    private volatile boolean stopRequested;

    public final boolean enqueue(Task task) {
    	task.setSequence(sequenceCounter.incrementAndGet());
    	return queue.add(task);
    }

    @Override
    public final void interrupt() {
    	// The flag is set before interrupting so that the run loop, woken by InterruptedException,
    	// sees it and exits; other interrupts only wake the loop, which then keeps waiting.
    	stopRequested = true;
    	super.interrupt();
    }

    @Override
    public final void run() {
        while (true) {
            try {
                queue.take().execute();
            } catch (InterruptedException e) {
            	SdkLog.log(AnalyticsManager.class.toString(), "EventDispatcher has been interrupted");
                if (stopRequested) {
                	SdkLog.log(AnalyticsManager.class.toString(), "EventDispatcher is requested to quit");
                	return;
                }
            }
        }
    }
}
