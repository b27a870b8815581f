/*
 * Checks that an EventDispatcher thread runs tasks queued before start in queue order, and that
 * interrupt ends the thread.
 */
package com.cyvenor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    @Test
    public void runsTasksInOrderAndStopsWhenInterrupted() throws Exception {
        final List<Integer> done = Collections.synchronizedList(new ArrayList<Integer>());
        EventDispatcher dispatcher = new EventDispatcher();
        for (int i = 1; i <= 3; i++) {
            // n copies the loop value, so each task records its own number.
            final int n = i;
            dispatcher.enqueue(new Task() {
                @Override
                public void execute() {
                    done.add(n);
                }
            });
        }
        dispatcher.start();
        // Waits up to 250 rounds of 20 ms for all three tasks.
        for (int i = 0; i < 250 && done.size() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(1, 2, 3), done);

        // After interrupt, the thread must end within the 5 s join.
        dispatcher.interrupt();
        dispatcher.join(5000);
        assertFalse(dispatcher.isAlive());
    }
}
